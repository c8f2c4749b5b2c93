package com.zenbetec.laoyibao.Base.utils

import android.app.Activity

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Opens the picture selector on the gallery or the camera; the picked pictures come back to [Activity.onActivityResult]
 * under request code 188 (PictureConfig.CHOOSE_REQUEST), read with PictureSelector.obtainMultipleResult.
 */
object UcropUtil {

    fun openGallery(activity: Activity, count: Int) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(count)
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun openCamera(activity: Activity) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }
}
