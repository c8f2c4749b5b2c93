/*
 * Resets a user's password with a phone verification code. initData reads the stored user name and
 * creates the countdown, and setContentView then registers callbacks on that countdown, so
 * initData has to run first or the lateinit access fails. Two text watchers keep isPasswordOk and
 * isCodeOk current and turn tv_save on or off from them. The send-code button posts the user name
 * and phone, and only a successful reply starts the countdown. The save button checks the fields
 * again, posts the phone, code, password and user name, and closes the screen when the server
 * reports success.
 */
package com.zenbetec.laoyibao.module.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.RegexUtils
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.SixtySecondCountDown
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.module.impl.SixtySecontCountDownImpl
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {

    // Drives the send-code label. It is started only after a successful send request and cancelled
    // in onDestroy.
    private lateinit var countDown: SixtySecondCountDown

    // Each watcher reads the other field's flag, so neither has to re-check the other field's
    // rules before deciding about tv_save.
    private var isPasswordOk = false
    private var isCodeOk = false
    // Comes from SPUtil with an empty-string default, so a user who was never stored yields ""
    // rather than null.
    private lateinit var userName :String

    override fun initData() {
        // The cast throws ClassCastException if the stored value under USER_NAME is not a String.
        userName = SPUtil.get(this@ChangePasswordActivity, SPUtil.USER_NAME, "") as String
        countDown = SixtySecondCountDown()
    }

    override fun setHeader() {

    }

    override fun getContentLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun setContentView() {
        // Save is enabled only once a code is entered and the password has at least 6 characters
        et_set_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // While the code field is empty only isPasswordOk is kept up to date, so a password
                // typed before the code counts once the code is entered.
                if (et_code.text.toString() == ""){
                    // Example: typing "abc123" gives length 6, so isPasswordOk becomes true, while
                    // tv_save is left as it is.
                    isPasswordOk = !TextUtils.isEmpty(p0.toString()) && p0!!.length >= 6
                    return
                }
                if (!TextUtils.isEmpty(p0.toString()) && p0!!.length >= 6) {
                    if (isCodeOk) {
                        tv_save.isEnabled = true
                    }
                    isPasswordOk = true
                } else {
                    // Example: deleting one character from "abc123" leaves 5, which disables save
                    // whatever the code field holds.
                    if (tv_save.isEnabled) {
                        tv_save.isEnabled = false
                    }
                    isPasswordOk = false
                }
            }
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Any non-empty code counts as valid. Its length and format are not checked.
                if (!TextUtils.isEmpty(p0.toString())) {
                    if (isPasswordOk) {
                        tv_save.isEnabled = true
                    }
                    isCodeOk = true
                } else {
                    if (tv_save.isEnabled) {
                        tv_save.isEnabled = false
                    }
                    isCodeOk = false
                }
            }
        })
        send_code.setOnClickListener {
            sendPhoneMsg()
        }
        tv_save.setOnClickListener {
            changePassword()
        }

        countDown.setSixtySecontCountDown(object : SixtySecontCountDownImpl {
            override fun onTick(millisUntilFinished: Long) {

                // Integer division truncates, so 59500 ms shows as "59s".
                send_code.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                // Re-enables the button that onSuccees disabled after a successful send, and shows
                // it with the resend label.
                send_code.isEnabled = true
                send_code.text = resources.getText(R.string.re_send_code)
                send_code.setTextColor(resources.getColor(R.color.color_8B8A95))
            }
        })
    }

    private fun sendPhoneMsg() {
        // Empty and malformed numbers get different toasts, and no request is sent in either case.
        val phone = et_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(act = this, stringId = R.string.please_input_phone)
            return
        }
        if (!RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort(act = this, stringId = R.string.please_input_phone_error)
            return
        }

        val myJson = MyJSONObject().apply {
            put("userName", userName)
            put("phoneNumber", phone)
        }
        // The fields are wrapped by HeadInput together with the request type, and the result is
        // sent as its string form.
        val request = HeadInput.getInstance().encodeRequestToObj(myJson, REQUEST_URL.SEND_PHONE_MSG_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance()
                .API()
                .sendPhoneMsgReq(request.toString()),
                object : BaseObserver<ReponseInfo<ResultCode>>(this) {
                    override fun onDispose(d: Disposable) {

                    }

                    // No handling is added here, so send_code stays enabled and the countdown does
                    // not start.
                    override fun onFailure(e: Throwable) {

                    }

                    override fun onSuccees(t: ReponseInfo<ResultCode>) {
                        // A server error shows the server's message and leaves the button enabled,
                        // so the user can retry at once.
                        if (t.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(act = this@ChangePasswordActivity, msg = t.body.errorMessage)
                            return
                        }

                        countDown.start()
                        // The button is disabled and recoloured only after the countdown starts,
                        // and stays disabled until onFinish.
                        send_code.isEnabled = false
                        send_code.setTextColor(resources.getColor(R.color.color_3C62D0))
                    }
                })
    }

    // The phone is not part of the tv_save gate, so it is validated here. Empty and malformed
    // numbers share one message. Password length is not checked again; the watchers enforce the
    // 6-character minimum.
    private fun changePassword() {
        val phone = et_phone.text.toString()
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
            ToastUtils.showShort(act = this, stringId = R.string.please_input_phone)
            return
        }
        val code = et_code.text.toString()
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(act = this, stringId = R.string.please_input_code)
            return
        }

        val password = et_set_password.text.toString()
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(act = this, stringId = R.string.please_input_password)
            return
        }

        val myJson = MyJSONObject().apply {
            put("phoneNumber", phone)
            put("code", code)
            put("password", password)
            put("userName", userName)
        }
        // Unlike the send request, this one also carries the code and the new password.
        val request = HeadInput.getInstance().encodeRequestToObj(myJson, REQUEST_URL.MODIFY_PASSWORD_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance()
                .API()
                .modifyPasswordReq(request.toString()),
                object : BaseObserver<ReponseInfo<ResultCode>>(this) {
                    override fun onDispose(d: Disposable) {

                    }

                    override fun onFailure(e: Throwable) {

                    }

                    override fun onSuccees(t: ReponseInfo<ResultCode>) {
                        if (t.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(act = this@ChangePasswordActivity, msg = t.body.errorMessage)
                            return
                        }
                        // The screen closes only when errorCode equals SUCCESS. Otherwise it stays
                        // open and shows the server message.
                        this@ChangePasswordActivity.finish()
                    }
                })


    }

    override fun onDestroy() {
        // Stops the countdown before teardown so its callbacks, which write to send_code, are not
        // left running.
        countDown.cancel()
        super.onDestroy()
    }
}
