/*
 * File helpers that treat a null or missing path as failure instead of throwing, plus handing a
 * downloaded APK to the installer. createOrExistsFile calls createOrExistsDir on the parent first,
 * so the whole folder chain exists before the file is made. Each method reports its result as a
 * Boolean rather than an exception.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

object FileUtils {
    fun createOrExistsDir(path: String?): Boolean {
        if (path == null) return false
        val dir = File(path)
        // An existing path counts only if it is a directory, so a plain file with that name gives
        // false instead of reaching mkdirs.
        return if (dir.exists()) dir.isDirectory else dir.mkdirs()
    }

    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return file.isFile
        // For a bare name such as "a.txt", file.parent is null, and createOrExistsDir turns that
        // into false.
        if (!createOrExistsDir(file.parent)) return false
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            // A failed create, for example in a folder that cannot be written, gives false instead
            // of the IOException.
            false
        }
    }

    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // A missing path counts as deleted, while an existing directory gives false, since only
        // files are removed.
        return !file.exists() || file.isFile && file.delete()
    }

    /** The APK that DownloadUtil writes, or null while there is none. */
    fun getApkFile(): File? = File(Environment.getExternalStorageDirectory().toString() + "/mgj/mgj.apk").takeIf { it.exists() }

    /** Hands [file] to the system's package installer. */
    fun installApk(file: File, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets it
        // open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = FileProvider.getUriForFile(context, "com.zenbetec.laoyibao.fileprovider", file)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
