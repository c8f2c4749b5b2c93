/*
 * Downloads a file through a Retrofit call into a fixed apk file under external storage and
 * reports start, progress, success and errors to a DownloadListener. downloadFile picks the target
 * path and calls onSuccess at once when that file already exists; otherwise it enqueues the
 * request. A successful response is handed to writeFile2Disk on a new thread, so progress, success
 * and error callbacks from writing arrive on that worker thread. A failed or partial download
 * deletes the file, since the next call takes any existing file as finished.
 */
package com.zenbetec.laoyibao.Base.utils

import android.os.Environment
import android.text.TextUtils
import com.zenbetec.laoyibao.common.Constant
import com.zenbetec.laoyibao.module.impl.DownloadListener
import com.zenbetec.laoyibao.network.APIFunction
import com.zenbetec.laoyibao.network.ApiHelper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadUtil {
    private lateinit var mCall: Call<ResponseBody>
    private var mApkPath: String? = null
    private var mFile: File? = null
    private lateinit var mThread: Thread
    protected var mApi: APIFunction? = null

    init {
        // The base address is chosen by Constant.isOnline and passed through Constant.url; the
        // service is built once per instance.
        if (mApi == null) {
            mApi = ApiHelper.instance.buildRetrofit(Constant.url(if (Constant.isOnline) "http://app-online.example/app/" else "http://203.0.113.10:8025/")).createService(APIFunction::class.java)
        }
    }

    fun downloadFile(url: String, downloadListener: DownloadListener) {
        // The target name is fixed and does not depend on url, which only has to contain a slash.
        // Otherwise mApkPath keeps its earlier value, null on a fresh instance, and the method
        // returns before onStart.
        if (FileUtils.createOrExistsDir(APK_DIR) && url.lastIndexOf('/') != -1) {
            mApkPath = "$APK_DIR/mgj.apk"
        }
        if (TextUtils.isEmpty(mApkPath)) {
            return
        }
        downloadListener.onStart()
        mFile = File(mApkPath!!)
        if (!FileUtils.isFileExists(mFile) && FileUtils.createOrExistsFile(mFile)) {
            val api = mApi ?: return
            mCall = api.downloadFile(url)
            mCall.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A missing body goes through onFailure, so the empty file created above is
                    // deleted and the listener gets an error such as HTTP 404.
                    if (response.body() == null) return onFailure(call, IOException("HTTP ${response.code()}"))
                    mThread = object : Thread() {
                        override fun run() {
                            super.run()
                            writeFile2Disk(response, mFile!!, downloadListener)
                        }
                    }
                    mThread.start()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    mFile!!.delete()
                    downloadListener.onError(t.message ?: t.toString())
                }
            })
        } else {
            downloadListener.onSuccess(mFile!!)
        }
    }

    fun writeFile2Disk(response: Response<ResponseBody>, file: File, downloadListener: DownloadListener) {
        var currentLength: Long = 0
        var os: OutputStream? = null
        val inputStream = response.body()!!.byteStream()
        val totalLength = response.body()!!.contentLength()
        try {
            os = FileOutputStream(file)
            val data = ByteArray(1024)
            var len: Int
            var progress = 0
            var cacheProgress = 0
            while (true) {
                len = inputStream.read(data)
                if (len==-1) {
                    break
                }
                os!!.write(data, 0, len)
                currentLength += len.toLong()
                // For example 1024 of 2000 bytes gives 100*1024/2000 = 51; without a content
                // length the percent stays 0.
                val currentProgress = if (totalLength > 0) (100 * currentLength / totalLength).toInt() else 0
                // report progress only every other percent
                if (progress != currentProgress) {
                    // Reports only when currentProgress/2 changes, so starting from zero the
                    // reported values are 2, 4, 6 and so on, and odd percents are skipped.
                    if (cacheProgress!=currentProgress / 2) {
                        cacheProgress = currentProgress / 2
                        downloadListener.onProgress(currentProgress)
                    }
                    progress = currentProgress
                }
                // Reaches 100 only once currentLength reaches totalLength, so with a known length
                // success is reported on the last chunk, before the stream ends.
                if (currentProgress==100) {
                    downloadListener.onSuccess(file)
                }
            }
            // 没有长度时读完才算成功
            if (totalLength <= 0) downloadListener.onSuccess(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // Deleting the partial file keeps the next downloadFile from taking it as complete.
            file.delete()
            downloadListener.onError(e.toString())
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
            downloadListener.onError(e.toString())
        } finally {
            // Close failures are only printed, so they never add a second callback after onSuccess
            // or onError.
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        private val APK_DIR = Environment.getExternalStorageDirectory().toString() + "/mgj"
    }

}
