/*
 * A launch screen that waits two seconds before opening MainActivity when the stored IS_LOGIN flag
 * is true and LoginActivity otherwise. initData reads the flag before setContentView schedules the
 * delayed task, so the task always sees the stored value.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.R

import exocr.view.StatuBarCompat

import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    private var isLogin = false
    /**
     * One Timer per screen, whose background thread runs the task. After onDestroy cancels it, it
     * cannot accept new tasks.
     */
    private val timer = Timer()

    override fun getContentLayout(): Int {
        return R.layout.activity_splash
    }

    override fun setHeader() {
        StatuBarCompat.setImmersiveStatusBarWithView(true, this)
    }

    override fun initData() {
        // Defaults to false when the key is absent, so a first launch goes to login.
        isLogin = SPUtil[this, SPUtil.IS_LOGIN, false] as Boolean
    }

    override fun setContentView() {
        delayOpen()
    }

    fun delayOpen() {
        // run executes on the Timer thread after 2000 ms and picks the screen from the flag read
        // in initData; leaving the screen first cancels it.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (isLogin)
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                else startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
        }, 2000L)
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
