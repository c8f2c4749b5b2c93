/*
 * Reads this app's version name and version code from the package manager. It also decides whether
 * an online version string is newer than the local one by comparing the first three dot-separated
 * numbers in order.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

class AppUtils {
    companion object {
        fun getVerName(context: Context): String {
            // Stays empty when the package lookup fails.
            var verName = ""
            try {
                verName = context.packageManager
                        .getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("msg", e.message)

            }

            return verName
        }

        fun getVersionCode(context: Context): Int {
            // Stays 0 if the lookup throws anything.
            var versionCode = 0
            try {
                versionCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return versionCode
        }

        /**
         * A null on either side means no update.
         */
        fun needUpdateV2(local: String?, online: String?): Boolean {
            local ?: return false
            online ?: return false

            // Appending ".0.0" ensures indices 0 to 2 exist. "1.3" becomes [1,3,0,0] and "1.2.3"
            // becomes [1,2,3,0,0]; parts past the third are ignored, and a non-numeric part makes
            // toInt throw.
            val onlineArr = "$online.0.0".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val localArr = "$local.0.0".split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (onlineArr[0].toInt() > localArr[0].toInt()) {
                return true
            } else if (onlineArr[0].toInt() == localArr[0].toInt()) {
                // Minor numbers decide only when the major numbers tie. For example, online "1.3"
                // against local "1.2.3" is true because 3 > 2.
                if (onlineArr[1].toInt() > localArr[1].toInt()) {
                    return true
                } else if (onlineArr[1].toInt() == localArr[1].toInt()) {
                    if (onlineArr[2].toInt() > localArr[2].toInt()) {
                        return true
                    }
                }
            }
            // Equal versions, or an online version that is older at the first differing part, give
            // false.
            return false
        }
    }
}
