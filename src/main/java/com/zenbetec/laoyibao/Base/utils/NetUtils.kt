/*
 * Reports whether there is an active network that is connected; with no active network the answer
 * is false.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    fun isNetConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
