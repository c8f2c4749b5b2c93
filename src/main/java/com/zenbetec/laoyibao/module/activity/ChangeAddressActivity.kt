/*
 * Lets the user edit their present address and saves it to the server. Typing updates a character
 * counter, and tapping the title bar's right action sends the text with the MODIFY_WORKER_INFO_REQ
 * code. On a success code the activity finishes with RESULT_OK and returns the new address in its
 * intent under BundleKeys.NAME. On an error code it stays open and shows the server's message.
 */
package com.zenbetec.laoyibao.module.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.MyTitleBar
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_change_address.*

class ChangeAddressActivity : BaseActivity() {
    override fun getContentLayout(): Int {
        return R.layout.activity_change_address
    }

    override fun setHeader() {
        // Only the right action does anything; the back and right-icon callbacks are empty.
        title_bar.setTitleClick(object : MyTitleBar.TitleClick{
            override fun rightClick() {
                setWorkAddress()
            }

            override fun rightIcon() {

            }

            override fun backClick() {
            }

        })
    }

    private lateinit var mAddress: String

    override fun initData() {
        // Holds the address the caller passed in under BundleKeys.NAME.
        mAddress = intent.getStringExtra(BundleKeys.NAME)
    }

    override fun setContentView() {
        et_address.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 200, so 12 typed characters display "12/200";
                // this code does not enforce the limit.
                tv_count.text="${s.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    fun setWorkAddress() {
        val jsonObject = MyJSONObject().apply {
            // Sends only presentAddress, read from the field at the moment of tapping, even when
            // it is empty.
            put("presentAddress", et_address.text.toString())

        }
        val body = HeadInput.getInstance().encodeRequestToObj(jsonObject, REQUEST_URL.MODIFY_WORKER_INFO_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().modifyWorkerInfoReq(body.toString()), object : BaseObserver<ReponseInfo<ResultCode>>(this) {
            override fun onSuccees(info: ReponseInfo<ResultCode>) {
                if (info.body.errorCode == ResponseCode.SUCCESS) {
                    // Reuses the incoming intent as the result data, so the caller gets the saved
                    // text back under the same key it used to pass the old address.
                    setResult(Activity.RESULT_OK,intent.putExtra(BundleKeys.NAME,et_address.text.toString()))
                    finish()
                }else{
                    ToastUtils.showShort(this@ChangeAddressActivity,info.body.errorMessage)
                }
            }

            // On a network failure nothing happens here and the screen stays open.
            override fun onFailure(e: Throwable) {

            }

            override fun onDispose(d: Disposable) {

            }
        })

    }
}
