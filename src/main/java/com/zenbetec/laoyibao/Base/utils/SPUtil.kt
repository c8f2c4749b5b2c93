/*
 * Every key lives in one private preferences file. put picks the editor method from the value's
 * runtime type, and get picks the reader from the default's type. A key must therefore be read
 * with a default of the type it was written with, otherwise SharedPreferences throws
 * ClassCastException.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's saved values (one SharedPreferences file), stored and read by the value's type. */
object SPUtil {
    const val IS_LOGIN = "isLogin"
    const val PROJECT_NAME = "projectName"
    const val PROJECT_ID = "projectId"
    const val USER_NAME = "userName"
    const val WORKER_NAME = "workerName"
    private const val FILE_NAME = "app_config"

    private fun sp(context: Context): SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any?) {
        val editor = sp(context).edit()
        // Any other type is stored as its toString text; a null value passes null to putString,
        // which removes the key.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply makes the value readable at once from memory, while the disk write happens in the
        // background.
        editor.apply()
    }

    operator fun get(context: Context, key: String, defaultValue: Any): Any? {
        val sp = sp(context)
        // A default of any other type is read back as a String, so such a value never comes back
        // as its original type.
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            else -> sp.getString(key, defaultValue.toString())
        }
    }
}
