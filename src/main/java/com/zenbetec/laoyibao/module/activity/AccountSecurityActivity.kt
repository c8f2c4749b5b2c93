/*
 * Shows the account security screen, where the change-password row opens ChangePasswordActivity;
 * the header and data hooks do nothing here.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.R

import kotlinx.android.synthetic.main.activity_account_security.*

class AccountSecurityActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_account_security
    }

    override fun setHeader() {

    }

    // No data is loaded for this screen.
    override fun initData() {
    }

    override fun setContentView() {
        rl_change_password.setOnClickListener {
            startActivity(Intent(this,ChangePasswordActivity::class.java))
        }
    }
}
