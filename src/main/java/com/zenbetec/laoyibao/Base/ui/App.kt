/*
 * Stores the running Application in a companion field when it is created, then starts the
 * analytics SDK for phone devices with logging enabled.
 */
package com.zenbetec.laoyibao.Base.ui

import android.app.Application
import com.umeng.commonsdk.UMConfigure

class App : Application() {

    companion object {
        lateinit var myApplication:App
        /**
         * Reading this before onCreate has run throws, because the lateinit field is still unset.
         */
        @JvmName("application") fun getMyApplication() = myApplication
    }

    override fun onCreate() {
        super.onCreate()
        myApplication = this
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(true)

    }
}
