/*
 * Collects a worker's ID card details and saves them. The user scans the front and back of the
 * card through CaptureActivity, and onActivityResult fills the form from the OCR result and stores
 * the local image paths. The delete buttons remove those files and restore the placeholders. Each
 * scan or delete sets the confirm button's enabled state to isFrontOk && isBackOk. saveWorker
 * checks every field, uploads the three images through QiNiuUtil, and then chains the save-worker
 * request. That request is built from the form and the returned links. On success the local files
 * are deleted and a popup finishes the activity.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.Base.utils.CalendarUtil
import com.zenbetec.laoyibao.Base.utils.DateUtils
import com.zenbetec.laoyibao.Base.utils.FileUtils
import com.zenbetec.laoyibao.Base.utils.QiNiuUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.CircleLineView
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.OutAttendanceSuccessPopwindow
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory
import com.zenbetec.lib_ocr.activity.CaptureActivity
import com.zenbetec.lib_ocr.activity.OcrActivity

import exocr.exocrengine.EXOCRDict
import exocr.exocrengine.EXOCRModel
import exocr.view.StatuBarCompat

import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Calendar

/**
 * 此类是身份证识别界面，其中显示身份证照片，
 * 以及从身份证照片中检测出的人脸头像。
 */
class IdcardActivity : OcrActivity() {

    /**
     * Local paths of the front card image and its detected face, set by the front scan in
     * onActivityResult. They stay empty until that scan and are passed to the upload in
     * saveWorker.
     */
    private var frontFace: String = ""
    /**
     * Local path of the back card image, set by the back scan. It is uploaded with the other two
     * and deleted after a successful save or by the back delete button.
     */
    private var backFace: String = ""
    private var headFace: String = ""
    /**
     * Bounds for the birth date picker, assigned in onCreate before any click listener can call
     * showYMD.
     */
    private lateinit var startDate: Calendar
    private lateinit var endDate: Calendar
    /**
     * Group and company ids from the launching intent, sent unchanged as groupId and unitId in the
     * save request.
     */
    private lateinit var mCompanyId: String
    private lateinit var mGrapeId: String
    /**
     * Read with a default of 0 when the intent has no PROJECT_ID extra, and sent as projectId.
     */
    private var mProjectId: Int = 0
    /**
     * Each flag becomes true after a scan of the correct side and false after that side is
     * deleted. The confirm button is enabled from the two flags together.
     */
    private var isFrontOk: Boolean=false
    private var isBackOk: Boolean=false

    /**
     * Request codes matched in onActivityResult to tell the two scans apart. The private setters
     * keep other classes from changing them.
     */
    companion object {
        var REQUEST_CODE_FRONT = 1000
            private set
        var REQUEST_CODE_BACK = 1001
            private set
    }

    /**
     * Wires the form: it reads the ids, sets the placeholders, computes the birth date range and
     * initialises the OCR dictionary. Only then does it attach the scan, birth, confirm and delete
     * listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zenbetec.laoyibao.R.layout.activity_idcard)
        //处理沉浸式的问题
        StatuBarCompat.setImmersiveStatusBar(true, this)
        StatuBarCompat.setColor(this, resources.getColor(com.zenbetec.laoyibao.R.color.color_FFFFFF), 0)
        // The unit, group and project ids only travel into the save request built in saveWorker.
        mCompanyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        mGrapeId = intent.getStringExtra(BundleKeys.GRAPE_ID)
        mProjectId = intent.getIntExtra(BundleKeys.PROJECT_ID, 0)
        //设置默认图片
        findViewById<ImageView>(com.zenbetec.laoyibao.R.id.card_self).setImageResource(com.zenbetec.laoyibao.R.mipmap.icon_identify_front)
        findViewById<ImageView>(com.zenbetec.laoyibao.R.id.card_country).setImageResource(com.zenbetec.laoyibao.R.mipmap.icon_identify_back)
        //设置CircleLineView的类型
        findViewById<CircleLineView>(com.zenbetec.laoyibao.R.id.mCircleLineView).setType(2)
        //计算出生日期能选范围：从100年前到当前日期
        val today = CalendarUtil.getCurrentDate()
        // startDate keeps today's month and day but sets the year to 100 less, for example year Y
        // becomes Y - 100. endDate is today, so the picker cannot go past the current date.
        startDate = Calendar.getInstance()
        endDate = Calendar.getInstance()
        startDate.set(today[0] - 100, today[1], today[2])
        endDate.set(today[0], today[1], today[2])
        //初始化本地字典库：
        val dictReady = EXOCRDict.InitDict(this@IdcardActivity)
        // If the dictionary fails to load, onCreate returns before any listener is attached. The
        // scan, birth, confirm and delete controls then do nothing.
        if (!dictReady) {
            return
        }
        //扫描身份证正面
        findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_front).setOnClickListener {
            // The "ShouldFront" extra tells the capture screen which side to expect. The matching
            // request code lets onActivityResult route the result.
            val intent = Intent(applicationContext, CaptureActivity::class.java)
            intent.putExtra("ShouldFront", true)
            startActivityForResult(intent, REQUEST_CODE_FRONT)
        }

        //扫描身份证反面
        findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_back).setOnClickListener {
            val intent = Intent(applicationContext, CaptureActivity::class.java)
            intent.putExtra("ShouldFront", false)
            startActivityForResult(intent, REQUEST_CODE_BACK)
        }

        //选择出生年月
        findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_birth).setOnClickListener { showYMD() }
        findViewById<TextView>(com.zenbetec.laoyibao.R.id.tv_confirm).setOnClickListener { saveWorker() }
        //删除正面照片
        findViewById<ImageView>(com.zenbetec.laoyibao.R.id.front_delete).setOnClickListener {
            // The front scan yields both the card image and the face image, so deleting the front
            // removes both files. The front scan must then be done again before confirm is
            // enabled.
            Log.e("faceFile", frontFace)
            Log.e("faceFile", headFace)
            FileUtils.deleteFile(frontFace)
            FileUtils.deleteFile(headFace)
            findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_front).visibility = View.VISIBLE
            findViewById<ImageView>(com.zenbetec.laoyibao.R.id.front_delete).visibility = View.INVISIBLE
            findViewById<ImageView>(com.zenbetec.laoyibao.R.id.card_self).setImageResource(com.zenbetec.laoyibao.R.mipmap.icon_identify_front)
            isFrontOk=false
            findViewById<TextView>(com.zenbetec.laoyibao.R.id.tv_confirm).isEnabled=isFrontOk&&isBackOk
        }
        //删除反面照片
        findViewById<ImageView>(com.zenbetec.laoyibao.R.id.back_delete).setOnClickListener {
            // Deleting the back removes only its image file and clears isBackOk. The form text
            // filled from the back scan stays in place.
            FileUtils.deleteFile(backFace)
            findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_back).visibility = View.VISIBLE
            findViewById<ImageView>(com.zenbetec.laoyibao.R.id.back_delete).visibility = View.INVISIBLE
            findViewById<ImageView>(com.zenbetec.laoyibao.R.id.card_country).setImageResource(com.zenbetec.laoyibao.R.mipmap.icon_identify_back)
            isBackOk=false
            findViewById<TextView>(com.zenbetec.laoyibao.R.id.tv_confirm).isEnabled=isFrontOk&&isBackOk
        }
    }

    /**
     * 展示出生年月
     */
    private fun showYMD() {
        // The date is written with the year, month and day labels, cut just after the day label,
        // then the year and month labels become "-" and the day label is dropped: "Y-M-D".
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { pick, v ->
            val date = android.text.format.DateFormat.format("yyyy${getString(R.string.year)}MM${getString(R.string.month)}dd${getString(R.string.day)}", pick)
            // The cut keeps the text up to and including the first day label. If the day label
            // were missing, indexOf would return -1, substring(0, 0) would give an empty string,
            // and the birth field would be cleared.
            val birth = date.toString().substring(0, date.toString().indexOf(getString(com.zenbetec.laoyibao.R.string.day)) + 1)
                    .replace(getString(com.zenbetec.laoyibao.R.string.year), "-")
                    .replace(getString(com.zenbetec.laoyibao.R.string.month), "-")
                    .replace(getString(com.zenbetec.laoyibao.R.string.day), "")
            findViewById<TextView>(R.id.card_birth).text = birth
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .setRangDate(startDate, endDate)
                .setLabel(getString(com.zenbetec.laoyibao.R.string.year),
                        getString(com.zenbetec.laoyibao.R.string.month),
                        getString(com.zenbetec.laoyibao.R.string.day), "", "", "")
                .setDate(DateUtils.changeDate(this, findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_birth).text.toString()))
                .build()
        pvTime.show()
    }

    /**
     * 保存
     */
    private fun saveWorker() {
        // The fields are checked in a fixed order. The first empty one shows its own prompt and
        // stops the save, so nothing is uploaded until every field is filled.
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_name).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_name)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_sex).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_sex)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_nation).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_nation)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_number).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_code)
            return
        }
        // Birth is checked against the please_choose placeholder text, not for emptiness, because
        // the field shows that text until a date is picked or scanned.
        if (getString(com.zenbetec.laoyibao.R.string.please_choose) == findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_birth).text.toString()) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.choose_id_birthday)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_local).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_address)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_office).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, com.zenbetec.laoyibao.R.string.input_id_office)
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.card_effective).text.toString())) {
            ToastUtils.showShort(this@IdcardActivity, R.string.input_effective_time)
            return
        }
        // The order here does not matter for the request. Each returned link is matched to its
        // field by a substring of its name, not by its position.
        val files = ArrayList<String>()
        files.add(frontFace)
        files.add(headFace)
        files.add(backFace)
        // concatMap issues the save request only after the upload observable emits its link list.
        // A failed upload therefore never reaches the save call.
        NetApi.toSubscribe(QiNiuUtil.newInstance()
                .getObservable(files)).concatMap { list ->
            //向七牛云上传数据成功，执行后续步骤
            // 保存工人接口
            val headInput = HeadInput.getInstance()
            val json = MyJSONObject()
            json.put("name", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_name).text.toString())//姓名
            // The sex text maps to 1 when it equals user_man, 2 when it equals user_woman, and 3
            // for any other value, such as a mistyped edit.
            if (findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_sex).text.toString() == getString(com.zenbetec.laoyibao.R.string.user_man)) {
                json.put("sex", 1)//性别
            } else if (findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_sex).text.toString() == getString(com.zenbetec.laoyibao.R.string.user_woman)) {
                json.put("sex", 2)//性别
            } else {
                json.put("sex", 3)//性别
            }
            json.put("nation", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_nation).text.toString())//民族
            json.put("birth", findViewById<TextView>(com.zenbetec.laoyibao.R.id.card_birth).text.toString())//出生日期
            json.put("id", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_number).text.toString())//身份证号
            json.put("address", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_local).text.toString())//地址
            json.put("issuingOrg", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_office).text.toString())//签发机关
            // A link containing none of "card_front", "card_head" or "card_back" is skipped, and
            // the matching JSON key is left unset.
            for (s in list) {
                if (s.contains("card_front")) {
                    json.put("frontFaceImgLinkAddress", s)
                } else if (s.contains("card_head")) {
                    json.put("headIconLinkAddress", s)
                } else if (s.contains("card_back")) {
                    json.put("backFaceImgLinkAddress", s)
                }
            }
            json.put("validityPeriod", findViewById<EditText>(com.zenbetec.laoyibao.R.id.card_effective).text.toString())//有效期限
            json.put("unitId", mCompanyId)
            json.put("groupId", mGrapeId)
            json.put("projectId", mProjectId)
            json.put("sendType", 2)
            // The form JSON is wrapped by HeadInput together with the SAVE_WORKER_INFO_REQ url
            // constant. The result is sent as a string to saveWorkerInfoReq.
            val request = headInput.encodeRequestToObj(json, REQUEST_URL.SAVE_WORKER_INFO_REQ)
            NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                    .saveWorkerInfoReq(request.toString()))
        }.subscribe(object : BaseObserver<ReponseInfo<ResultCode>>(this@IdcardActivity) {
            override fun onSuccees(t: ReponseInfo<ResultCode>) {
                // When the server returns an error code, its message is shown and the local images
                // are kept, so the user can press confirm again and re-upload.
                if (t.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@IdcardActivity, t.body.errorMessage)
                    return
                }
                // The local images are deleted only after the server confirms the save.
                FileUtils.deleteFile(frontFace)
                FileUtils.deleteFile(headFace)
                FileUtils.deleteFile(backFace)
                showPopWindow()//弹出提示框
            }

            // setDismiss is inherited from the base activity and runs when the observer's
            // subscription is disposed.
            override fun onDispose(d: Disposable) {
                setDismiss()
            }

            override fun onFailure(e: Throwable) {
            }
        })
    }

    /**
     * 弹出成功框
     */
    private fun showPopWindow() {
        // The popup's single button closes this activity, so a successful save always ends on this
        // screen closing.
        val popwindow = OutAttendanceSuccessPopwindow(this)
        popwindow.setSingleButtonCallBack(object : SingleButtonCallBack {
            override fun onPositive() {
                this@IdcardActivity.finish()
            }
        })
        popwindow.showAtLocation(findViewById<ScrollView>(com.zenbetec.laoyibao.R.id.IDCardScrollView), Gravity.CENTER, 0, 0)
    }

    /**
     * Only results with code 2001 and non-null data are handled. Any other result leaves the form
     * and flags as they were.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_FRONT && resultCode == 2001 && null != data) {
            val extras = data.extras
            // The !! operators throw if the capture result has no extras or no parcelable under
            // this key. A front scan reporting type 2 is refused with a toast, and no field or
            // flag changes.
            val ocrModel: EXOCRModel = extras!!.getParcelable<EXOCRModel>("exocr.idcard.scanResult")!!
            if (ocrModel.type == 2) {
                ToastUtils.showShort(this@IdcardActivity, R.string.please_upload_front)
                return
            }
            findViewById<TextView>(R.id.card_front).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.front_delete).visibility = View.VISIBLE
            // 姓名
            findViewById<EditText>(R.id.card_name).setText(ocrModel.name)
            // 性别
            findViewById<EditText>(R.id.card_sex).setText(ocrModel.sex)
            // 民族
            findViewById<EditText>(R.id.card_nation).setText(ocrModel.nation)
            // 出生年月
            findViewById<TextView>(R.id.card_birth).setText(ocrModel.birth)
            // 地址
            findViewById<EditText>(R.id.card_local).setText(ocrModel.address)
            // 身份证号
            findViewById<EditText>(R.id.card_number).setText(ocrModel.cardnum)
            // 显示身份证照片
            findViewById<ImageView>(R.id.card_self).setImageBitmap(BitmapFactory.decodeFile(ocrModel.bitmapPath))
            // 显示Face从身份证上检测出的人脸
            findViewById<ImageView>(R.id.card_head).setImageBitmap(BitmapFactory.decodeFile(ocrModel.facePath))
            // These paths are kept so the upload in saveWorker and the delete buttons can reach
            // the same files that are shown here.
            frontFace = ocrModel.bitmapPath
            headFace = ocrModel.facePath
            isFrontOk=true
            findViewById<TextView>(R.id.tv_confirm).isEnabled=isFrontOk&&isBackOk
        } else if (requestCode == REQUEST_CODE_BACK && resultCode == 2001 && null != data) {
            val extras = data.extras
            val ocrModel = extras!!.getParcelable<EXOCRModel>("exocr.idcard.scanResult")
            // A back scan reporting type 1 is refused with a toast, leaving the back image, the
            // back fields and isBackOk unchanged.
            if (ocrModel!!.type == 1) {
                ToastUtils.showShort(this@IdcardActivity, R.string.please_upload_back)
                return
            }
            findViewById<TextView>(R.id.card_back).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.back_delete).visibility = View.VISIBLE
            // 签发机关
            findViewById<EditText>(R.id.card_office).setText(ocrModel.office)
            // When DateUtils.getValDate yields at least two parts, the first two are formatted
            // into the id_card_date template. Otherwise, including a null result, the raw OCR text
            // is shown as it is.
            val arr = DateUtils.getValDate(ocrModel.validdate)
            if (arr != null && arr.size > 1) {
                findViewById<EditText>(R.id.card_effective).setText(getString(R.string.id_card_date,
                        DateUtils.getDate(arr[0]), DateUtils.getDate(arr[1])))
            } else {
                findViewById<EditText>(R.id.card_effective).setText(ocrModel.validdate)
            }
            findViewById<ImageView>(R.id.card_country).setImageBitmap(BitmapFactory.decodeFile(ocrModel.bitmapPath))
            // The back image path is recorded for the upload. Setting isBackOk may enable confirm
            // if the front is already done.
            backFace = ocrModel.bitmapPath
            isBackOk=true
            findViewById<TextView>(R.id.tv_confirm).isEnabled=isFrontOk&&isBackOk
        }
    }
}
