/*
 * Callbacks for a download's start, progress, resulting file, or error message.
 */
package com.zenbetec.laoyibao.module.impl

import java.io.File

interface DownloadListener {

    fun onStart()

    fun onProgress(current: Int)

    fun onSuccess(file: File)

    fun onError(error: String)
}
