/*
 * Resets a worker's password in two server calls: sendPhoneMsg asks for an SMS code for the
 * account and phone number, and changePassword submits that code with the new password. A
 * successful code request starts the SixtySecondCountDown, whose callbacks show the remaining
 * seconds on tv_send_code and re-enable it when the count ends. Two text watchers keep isCodeOk
 * and isPasswordOk up to date and enable the submit view tv_login_password only while both are
 * true. countDown is created in initData and used from setContentView onward, so that order is
 * required, and onDestroy cancels it.
 */
package com.zenbetec.laoyibao.module.activity

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.RegexUtils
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
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseActivity() {
    private lateinit var countDown: SixtySecondCountDown
    // Each flag is written only by its own watcher and read by the other, so the button turns on
    // from whichever field becomes valid second.
    private var isCodeOk = false
    private var isPasswordOk = false
    override fun getContentLayout(): Int =R.layout.activity_forget_password
    override fun setHeader() {

    }

    override fun initData() {
        countDown = SixtySecondCountDown()
    }

    override fun setContentView() {
        countDown.setSixtySecontCountDown(object : SixtySecontCountDownImpl {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 45300 ms left shows as "45s".
                tv_send_code.text = ((millisUntilFinished / 1000).toString() + "s")
            }

            override fun onFinish() {
                tv_send_code.isEnabled = true
                tv_send_code.text=resources.getText(R.string.re_send_code)
                // Restores the idle colour that sendPhoneMsg replaced when it disabled the view.
                tv_send_code.setTextColor(resources.getColor(R.color.color_8B8A95))
            }
        })
        tv_send_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sendPhoneMsg()
            }
        })
        tv_finish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Any non-empty text counts as a valid code; clearing the field disables the submit
            // view even while the password is valid.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString() != "") {
                    if (isPasswordOk) {
                        tv_login_password.isEnabled = true
                    }
                    isCodeOk=true
                } else {
                    if (tv_login_password.isEnabled) {
                        tv_login_password.isEnabled = false
                    }
                    isCodeOk=false
                }
            }
        })
        et_new_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A password needs at least six characters: "abc12" (length 5) leaves isPasswordOk
                // false and the button disabled, while "abc123" sets it true and enables the
                // button only if a code is already entered.
                if (s.toString() != "" && s!!.length>=6) {
                    if (isCodeOk) {
                        tv_login_password.isEnabled = true
                    }
                    isPasswordOk=true
                } else {
                    if (tv_login_password.isEnabled) {
                        tv_login_password.isEnabled = false
                    }
                    isPasswordOk=false
                }
            }
        })
        tv_login_password.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                changePassword()
            }

        })
    }
    /**
     * 修改密码
     */
    private fun changePassword() {
        //手机号
        val peoPhone=et_phone.text.toString()
        // The phone check guards everything else: an empty or non-matching number skips the code
        // and password checks and shows only the phone toast from the else branch.
        if(!TextUtils.isEmpty(peoPhone)&&RegexUtils.isMobileExact(peoPhone)){
            //验证码
            val code=et_code.text.toString()
            if(TextUtils.isEmpty(code)){
                ToastUtils.showShort(this,R.string.please_input_code)
                return
            }
            //密码
            val password=et_new_password.text.toString()
            // Only emptiness is tested here; the six-character minimum is enforced only by the
            // watcher keeping the button disabled.
            if(TextUtils.isEmpty(password)){
                ToastUtils.showShort(this,R.string.please_input_password)
                return
            }
            val jsonObject = MyJSONObject()
            jsonObject.put("phoneNumber",peoPhone)
            jsonObject.put("userName",et_account.text)
            jsonObject.put("msgCode",code)
            jsonObject.put("newPwd",password)
            // The payload is wrapped by HeadInput with the MODIFY_WORKER_INFO_REQ URL constant;
            // only an errorCode of SUCCESS closes the screen, and any other code toasts the
            // server's errorMessage.
            val obj = HeadInput.instance.encodeRequestToObj(jsonObject, REQUEST_URL.MODIFY_WORKER_INFO_REQ)
            NetApi.toSubscribe(RetrofitFactory.instance.API().modifyWorkerInfoReq(obj.toString()),
                object : BaseObserver<ReponseInfo<ResultCode>>(this) {
                    override fun onSuccees(info: ReponseInfo<ResultCode>) {
                        if (info.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(this@ForgetPasswordActivity, info.body.errorMessage)
                        } else {
                            finish()
                        }
                    }

                    override fun onDispose(d: Disposable) {

                    }

                    override fun onFailure(e: Throwable) {

                    }
                })
        }else{
            ToastUtils.showShort(this,R.string.please_input_phone)
        }

    }

    /**
     * 发送手机验证码
     */
    private fun sendPhoneMsg() {
        // The account must be non-empty before the phone is checked, since both are sent with the
        // code request.
        if(TextUtils.isEmpty(et_account.text.toString())){
            ToastUtils.showShort(this,R.string.please_input_account)
            return
        }
        //手机号
        val peoPhone=et_phone.text.toString()
        if(!TextUtils.isEmpty(peoPhone)&&RegexUtils.isMobileExact(peoPhone)){
            val jsonObject = MyJSONObject()
            jsonObject.put("userName",et_account.text)
            jsonObject.put("phoneNumber",peoPhone)
            val obj = HeadInput.instance.encodeRequestToObj(jsonObject, REQUEST_URL.SEND_PHONE_MSG_REQ)
            NetApi.toSubscribe(RetrofitFactory.instance.API().sendPhoneMsgReq(obj.toString()),
                object : BaseObserver<ReponseInfo<ResultCode>>(this) {
                    override fun onSuccees(info: ReponseInfo<ResultCode>) {
                        if (info.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(this@ForgetPasswordActivity, info.body.errorMessage)
                        } else {
                            // The countdown starts and the view is disabled only after the server
                            // confirms, so after a rejected request the user can tap again at
                            // once.
                            countDown.start()
                            tv_send_code.isEnabled=false
                            tv_send_code.setTextColor(resources.getColor(R.color.color_3C62D0))
                        }
                    }

                    override fun onDispose(d: Disposable) {

                    }

                    override fun onFailure(e: Throwable) {

                    }
                })
        }else{
            ToastUtils.showShort(this,R.string.please_input_phone)
        }
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no further tick or finish callback writes to
        // tv_send_code once the screen is gone.
        countDown.cancel()
        super.onDestroy()
    }
}
