/*
 * Loads the signed-in user's project assignment and writes it into the read-only detail fields of
 * this screen. initData reads the user name from SPUtil, and setContentView then sends the
 * project-info request, so the lateinit userName must be set first. On success the response's
 * general manager, sub manager, group, worker type and trade go straight into their TextViews.
 */
package com.zenbetec.laoyibao.module.activity

import android.widget.TextView

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.model.ProgramInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

class ProgramInfoActivity: BaseActivity() {
    override fun initData() {
        // Falls back to an empty string when no user name is stored, and the request is still sent
        // with that value.
        userName = SPUtil.get(this@ProgramInfoActivity, SPUtil.USER_NAME, "") as String
    }

    override fun setContentView() {
        getProgramInfo()
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_program_info
    }

    override fun setHeader() {
    }

    private lateinit var userName: String

    private fun getProgramInfo() {
        var mParams = MyJSONObject()
        mParams.put("userName", userName)
        var params = HeadInput.instance.encodeRequestToObj(mParams, REQUEST_URL.GET_PROJECT_INFO_REQ)
        NetApi.toSubscribe(RetrofitFactory.instance.API().getProjectInfoReq(params.toString()), object : BaseObserver<ReponseInfo<ProgramInfo>>(this@ProgramInfoActivity) {
            override fun onSuccees(info: ReponseInfo<ProgramInfo>) {
                // On an error code only the server message is toasted, and the fields keep their
                // layout defaults.
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@ProgramInfoActivity, info.body.errorMessage)
                    return
                }
                findViewById<TextView>(R.id.tv_all_class).text = info.body.generalMng
                findViewById<TextView>(R.id.tv_sub_class).text = info.body.subMng
                findViewById<TextView>(R.id.tv_class).text = info.body.groupName
                // Only 0 and 1 map to a label (the common_work and manager_work strings), so any
                // other value leaves tv_sex untouched.
                when (info.body.workerType) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_sex).setText(R.string.common_work)
                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_sex).setText(R.string.manager_work)
                    }
                }
                findViewById<TextView>(R.id.tv_work).text = info.body.typeOfWork
            }

            // Failures are not reported on this screen, and the fields stay as laid out.
            override fun onFailure(e: Throwable) {
            }

            override fun onDispose(d: Disposable) {
            }
        })
    }

}
