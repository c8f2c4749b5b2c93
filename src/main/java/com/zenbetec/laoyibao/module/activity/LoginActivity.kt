/*
 * Collects an account and a password. The login button is enabled only when the account is
 * non-empty and the password has at least six characters, and the pair is then sent as an encoded
 * login request. On success it stores the project name and id, the user name, the worker name and
 * a logged-in flag in SPUtil, then replaces itself with MainActivity. The two TextWatchers share
 * isPhoneOk and isPwdOk, so either field can be filled first. A server error only shows its
 * message.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.utils.ViewUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.model.LoginInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    //是否电话号码验证通过
    private var isPhoneOk = false
    //是否密码验证通过
    private var isPwdOk = false

    override fun setHeader() {
    }

    override fun setContentView() {
        login_layout_eyes.setOnClickListener {
            // Flips the eye icon's selected state and passes the new state and the current text to
            // ViewUtils.changeStatus for et_password.
            login_layout_eyes.isSelected = !login_layout_eyes.isSelected
            ViewUtils.changeStatus(et_password, login_layout_eyes.isSelected, et_password.text.toString())
        }
        tv_forget.setOnClickListener { startActivity(Intent(this@LoginActivity, ForgetPasswordActivity::class.java)) }
        //清空输入框
        delete.setOnClickListener { et_password.setText(null) }

        tv_login.setOnClickListener { loginIn() }
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-empty account counts as valid, and no phone format is checked. The
                // button is enabled only if the password watcher has already set isPwdOk.
                if (s.toString() != "") {
                    if (isPwdOk) {
                        tv_login.isEnabled = true

                    }
                    isPhoneOk = true

                } else {
                    // Clearing the account always disables login, whatever the password holds.
                    if (tv_login.isEnabled) {
                        tv_login.isEnabled = false
                    }
                    isPhoneOk = false
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // While the account is empty, password edits only keep isPwdOk up to date, so the
                // button turns on once an account is entered.
                if (et_account.text.toString() != "") {
                    // Example: with an account entered, typing "12345" keeps isPwdOk false. The
                    // sixth character sets it true and enables the button if isPhoneOk is true.
                    if (s.toString() != "" && s!!.length >= 6) {
                        if (isPhoneOk) {
                            tv_login.isEnabled = true
                        }
                        isPwdOk = true

                    } else {
                        if (tv_login.isEnabled) {
                            tv_login.isEnabled = false
                        }
                        isPwdOk = false
                    }

                } else {
                    // Example: entering "123456" before any account sets isPwdOk true without
                    // touching the button. Typing the first account character then enables the
                    // button through the account watcher.
                    isPwdOk = s.toString() != "" && s!!.length >= 6
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun initData() {

    }

    private fun loginIn() {
        // Only emptiness is checked here. The six-character rule lives only in the password
        // watcher's control of the button.
        if (et_account.text.toString() == "") {
            ToastUtils.showShort(this@LoginActivity, R.string.please_input_phone)
            return
        }
        if (et_password.text.toString() == "") {
            ToastUtils.showShort(this@LoginActivity, R.string.please_input_password)
            return
        }
        MyJSONObject().apply {
            HeadInput.getInstance().apply {
                put("userName", et_account.text)
                put("password", et_password.text)
            }.run {
                // this@apply names the outer MyJSONObject, since the HeadInput apply block has
                // already closed. HeadInput is the receiver that encodes it for LOGIN_APP_REQ.
                encodeRequestToObj(this@apply, REQUEST_URL.LOGIN_APP_REQ)
            }.run {
                RetrofitFactory.getInstance().API().loginAppReq(this.toString())
            }.run {
                NetApi.toSubscribe(this, object : BaseObserver<ReponseInfo<LoginInfo>>(this@LoginActivity) {
                    override fun onSuccees(info: ReponseInfo<LoginInfo>) {
                        if (info.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(this@LoginActivity, info.body.errorMessage)
                        } else {
                            // HomePageActivity later reads PROJECT_NAME and USER_NAME from these
                            // entries for its title and its version request.
                            SPUtil.put(this@LoginActivity, SPUtil.PROJECT_NAME, info.body.projectName)
                            SPUtil.put(this@LoginActivity, SPUtil.PROJECT_ID, info.body.projectId)
                            SPUtil.put(this@LoginActivity, SPUtil.USER_NAME, et_account.text)
                            SPUtil.put(this@LoginActivity, SPUtil.WORKER_NAME, info.body.workerName)
                            SPUtil.put(this@LoginActivity, SPUtil.IS_LOGIN, true)
                            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                            // finish removes the login screen from the back stack, so pressing
                            // back from MainActivity does not return here.
                            finish()
                        }
                    }

                    // Failures and disposal are left empty here.
                    override fun onFailure(e: Throwable) {
                    }

                    override fun onDispose(d: Disposable) {
                    }
                })
            }
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_login
    }
}
