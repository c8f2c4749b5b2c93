/*
 * Shows one worker's details. It takes the worker id from the launching intent and the user name
 * from stored preferences, and sends both in a detail request. A success code fills every field
 * from the returned WorkDetailInfo; any other code shows the server's error message as a toast.
 * Tapping the face row opens UserPicActivity with the current photo URL, and an OK result puts the
 * returned URL on screen. photoUrl is written both by the detail response and by that result, so
 * each later tap passes the latest URL.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.text.TextUtils

import com.bumptech.glide.Glide
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.WorkDetailInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_work_detail_info.*

/**
 * @Description:员工详情
 */
class WorkDetailInfoActivity : BaseActivity() {
    // Request code for the picture screen. onActivityResult acts only on results that carry this
    // code.
    private val CHANGE_HEAD_IMAGE = 100
    private lateinit var workerId: String
    private lateinit var userName: String
    // Stays empty until the detail response or the picture screen sets it. A tap before then sends
    // an empty image URL.
    private var photoUrl: String = ""
    override fun getContentLayout(): Int = R.layout.activity_work_detail_info
    override fun setHeader() {
    }

    override fun initData() {
        // Both lateinit fields are set here. They must be set before getWorkerDetailInfo reads them, or
        // the read throws.
        workerId = intent.getStringExtra(BundleKeys.WORKER_ID)
        userName = SPUtil.get(this@WorkDetailInfoActivity, SPUtil.USER_NAME, "") as String
    }

    override fun setContentView() {
        // The request is sent before the listener is attached, and the reply comes back later, so
        // a tap can still arrive while photoUrl is empty.
        getWorkerDetailInfo()
        rl_show_face.setOnClickListener {
            startActivityForResult(Intent(this@WorkDetailInfoActivity, UserPicActivity::class.java)
                .putExtra(BundleKeys.IMAGE_URL, photoUrl)
                .putExtra(BundleKeys.TYPE, 2)
                .putExtra(BundleKeys.WORKER_ID, workerId), CHANGE_HEAD_IMAGE)
        }
    }

    private fun getWorkerDetailInfo() {
        val headInput = HeadInput.getInstance()
        val body = MyJSONObject()
        body.put("userName", userName)
        body.put("workerId", workerId)
        // Wraps the body with the shared header for the detail request type. The result is sent as
        // a string to the Retrofit call.
        val request = headInput.encodeRequestToObj(body, REQUEST_URL.GET_WORKER_DETAIL_INFO_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .getWorkerDetailInfoReq(request.toString()), object : BaseObserver<ReponseInfo<WorkDetailInfo>>(this@WorkDetailInfoActivity) {
            override fun onSuccees(info: ReponseInfo<WorkDetailInfo>) {
                // Only a success errorCode reaches setWorkerInfo. Other codes change no view and
                // only toast the server's message.
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@WorkDetailInfoActivity, info.body.errorMessage)
                } else {
                    setWorkerInfo(info.body)
                }
            }

            override fun onFailure(e: Throwable) {
            }

            override fun onDispose(d: Disposable) {
            }

        })

    }

    private fun setWorkerInfo(body: WorkDetailInfo) {
        tv_name.text = body.workerName
        tv_phone.text = body.phoneNumber
        // Codes 1, 2 and 3 map to man, woman and other. Any other value leaves tv_sex with its
        // layout text.
        when (body.sex) {
            1 -> tv_sex.setText(R.string.user_man)
            2 -> tv_sex.setText(R.string.user_woman)
            3 -> tv_sex.setText(R.string.user_other)
        }
        tv_birth_work.text = body.birth
        tv_age_work.text = getString(R.string.user_year, body.age)
        tv_nation_work.text = body.nation
        tv_identification_work.text = body.idcard
        tv_identification_address_work.text = body.cardAddress
        tv_police.text = body.issueUnit
        Glide.with(this@WorkDetailInfoActivity).load(body.avatarUrl).into(user_info_id)
        tv_belong.text = body.companyName
        // Only workerStatus 0 counts as on the job. Every other value, for example 1 or 2, shows
        // off the job.
        tv_style.text = if (body.workerStatus == 0) getString(R.string.on_job) else getString(R.string.off_job)
        tv_belong_class.text = body.teamName
        tv_work_type.text = body.workerType
        // TextUtils.isEmpty is true for null or zero length, so a missing userType keeps the
        // layout text.
        if (!TextUtils.isEmpty(body.userType)){
            tv_person_type.text=body.userType
        }
        // Only 0 and 1 are mapped. Other values leave the field unchanged.
        when (body.important) {
            0 -> tv_import_person.setText(R.string.no)
            1 -> tv_import_person.setText(R.string.yes)
        }
        tv_bank_name.text = body.openBank
        tv_bank_code.text = body.account
        tv_work_day.text = body.arrivalDate
        tv_relative.text = body.relativeName
        tv_now_address_work.text = body.address
        tv_contact.text = body.emergencyNumber
        // Saved so the face-row tap passes this URL to UserPicActivity.
        photoUrl = body.photoUrl
        Glide.with(this@WorkDetailInfoActivity).load(body.photoUrl).into(iv_show_face)
        tv_face_code.text = body.cardno
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must hold. A cancelled picture screen, or a result for another request code,
        // leaves the photo and photoUrl unchanged.
        if (RESULT_OK == resultCode && CHANGE_HEAD_IMAGE == requestCode) {
            val imageUrl = data!!.getStringExtra(BundleKeys.IMAGE_URL)
            photoUrl = imageUrl
            Glide.with(this@WorkDetailInfoActivity).load(imageUrl).into(iv_show_face)
        }
    }
}
