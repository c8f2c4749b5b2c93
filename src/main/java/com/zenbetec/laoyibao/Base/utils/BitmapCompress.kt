/*
 * Decodes an image file with a sample size that shrinks it toward a small fixed portrait size. The
 * first decode reads only the dimensions, and the second decodes the pixels using the ratio worked
 * out from them.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapCompress {

    private const val PIC_HEIGHT = 126f

    private const val PIC_WIDTH = 102f

    /**
     * 根据路径压缩图片到指定宽度高度
     */
    fun getFaceImage(srcPath: String, context: Context): Bitmap? {
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true// 设置为true后decodeFile只解析图片边沿，获取宽高
        // This bounds-only decode gives no pixels; bitmap is replaced by the real decode below.
        var bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
        newOpts.inJustDecodeBounds = false// 设置为false，接下来进行压缩
        val w = newOpts.outWidth
        val h = newOpts.outHeight

        var inSampleSize = 1
        // 目前的宽不小于高并且图片宽大于指定值
        if (w >= h && w > PIC_WIDTH) {
            // The longer side is measured against its own limit. For 1020x800, 1020/102 gives 10.
            inSampleSize = (newOpts.outWidth / PIC_WIDTH).toInt()
        } else if (w < h && h > PIC_HEIGHT) {
            // Portrait 500x1260 gives 1260/126 = 10.
            inSampleSize = (newOpts.outHeight / PIC_HEIGHT).toInt()
        }

        // Keeps the sample at least 1.
        if (inSampleSize <= 0) {
            inSampleSize = 1
        }
        newOpts.inSampleSize = inSampleSize
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts)
        // Null if the file can't be decoded.
        return bitmap

    }
}
