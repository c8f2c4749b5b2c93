/*
 * A settings screen that links to the account security and about pages and offers logout. Logout
 * goes through a confirmation popup, and only its positive button acts. That button clears the
 * stored IS_LOGIN flag, which SplashActivity reads on the next launch, then opens LoginActivity
 * and finishes this screen.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.view.Gravity

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.view.OutAttendancePopwindow
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_setting
    }

    override fun setHeader() {
    }

    override fun initData() {
    }

    override fun setContentView() {

        account_security_layout.setOnClickListener { startActivity(Intent(this,AccountSecurityActivity::class.java)) }
        about_us_layout.setOnClickListener { startActivity(Intent(this,AboutUsActivity::class.java)) }
        setting_exit.setOnClickListener { showPopWindow() }
    }
    // The popup text comes from string resources, and the popup is centred in the window
    // containing setting_exit. Only onPositive is supplied, so any other choice leaves the login
    // state unchanged.
    private fun showPopWindow() {
        val popwindow = OutAttendancePopwindow(this)
        val title = getString(R.string.pop_title)
        val content = getString(R.string.you_should_exit)
        val confirmText = getString(R.string.confirm)
        val cancelText = getString(R.string.cancel)
        popwindow.setText(title, content, confirmText, cancelText)
        popwindow.setSingleButtonCallBack(object : SingleButtonCallBack {
                override fun onPositive() {
                    // The flag is cleared before navigating, so a later launch opens login rather
                    // than the main screen.
                    SPUtil.put(this@SettingActivity,SPUtil.IS_LOGIN,false)
                    startActivity(Intent(this@SettingActivity,LoginActivity::class.java))
                    finish()
                }
            })
        popwindow.showAtLocation(setting_exit, Gravity.CENTER, 0, 0)
    }
}
