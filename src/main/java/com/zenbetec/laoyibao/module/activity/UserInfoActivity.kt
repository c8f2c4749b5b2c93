/*
 * Shows a user's avatar, name and phone number, taken from a UserInfo passed in the launching
 * Intent or, when none is passed, fetched from the server by the stored user name. Tapping the
 * avatar row opens UserPicActivity for a result. A successful result updates the cached info,
 * redraws the avatar and marks the picture as changed. On back press, that new URL is handed back
 * to the caller as this activity's result. mInfo, photoUrl and changeFace are the state shared
 * between the fetch, the result callback and the back handler.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.UserInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

class UserInfoActivity : BaseActivity() {
    /**
     * onActivityResult matches this request code to recognise the avatar picker's result; the
     * address screen's result uses 1001 and is not matched there.
     */
    private val CHANGE_HEAD_IMAGE = 100
    private var photoUrl = ""
    private var mInfo: UserInfo? = null
    /**
     * Declared lateinit, so initData must run before getPersonInfo reads it, or the access throws.
     */
    private lateinit var userName: String

    override fun initData() {
        mInfo = intent.getParcelableExtra<UserInfo>(BundleKeys.INFO)
        userName = SPUtil.get(this, SPUtil.USER_NAME, "") as String
    }

    override fun setContentView() {
        findViewById<RelativeLayout>(R.id.user_pic_layout).setOnClickListener {
            startActivityForResult(Intent(this, UserPicActivity::class.java)
                .putExtra(BundleKeys.IMAGE_URL, mInfo?.headIconLinkAddress)
                .putExtra(BundleKeys.TYPE, 1), CHANGE_HEAD_IMAGE)
        }

        findViewById<RelativeLayout>(R.id.rl_now_address).setOnClickListener {
            startActivityForResult(Intent(this, ChangeAddressActivity::class.java)
                .putExtra(BundleKeys.NAME, ""), 1001)
        }


        // Only a missing extra triggers the network call; a UserInfo that was passed in is shown
        // as it is.
        if (mInfo == null) {
            getPersonInfo()
        } else {
            setUserInfo(mInfo!!)
        }
    }


    private fun getPersonInfo() {
        // The user name is wrapped in a JSON object and encoded together with the request URL
        // constant, and the request is sent as that object's string form.
        val request = HeadInput.getInstance().encodeRequestToObj(MyJSONObject().apply { put("userName", userName) }, REQUEST_URL.GET_PERSONAL_INFO_REQ)
        NetApi.toSubscribe(
            RetrofitFactory.getInstance().API().getPersonalInfoReq(request.toString()), object : BaseObserver<ReponseInfo<UserInfo>>(this@UserInfoActivity) {

                override fun onSuccees(info: ReponseInfo<UserInfo>) {
                    // Any error code other than SUCCESS shows the server's message and leaves
                    // mInfo unchanged.
                    if (info.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@UserInfoActivity, info.body.errorMessage)
                    } else {
                        mInfo = info.body
                        setUserInfo(info.body)
                    }
                }

                override fun onFailure(e: Throwable) {

                }

                override fun onDispose(d: Disposable) {

                }
            })
    }

    private fun setUserInfo(info: UserInfo) {
        // An empty or null avatar address skips the image load and leaves the view as laid out,
        // while the name and phone are still set.
        if (!TextUtils.isEmpty(info.headIconLinkAddress))
            Glide.with(this)
                .load(info.headIconLinkAddress)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<ImageView>(R.id.user_info_pic))
        findViewById<TextView>(R.id.tv_name).text = info.name
        findViewById<TextView>(R.id.tv_phone).text = info.phoneNumber
    }

    private var changeFace = false

    override fun onBackPressed() {
        // With no changed avatar, no result is set before finishing.
        if (changeFace)
            setResult(RESULT_OK, Intent().putExtra(BundleKeys.IMAGE_URL, photoUrl))
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for the avatar request code is handled; every other result is ignored
        // here.
        if (RESULT_OK == resultCode && CHANGE_HEAD_IMAGE == requestCode) {
            photoUrl = data!!.getStringExtra(BundleKeys.IMAGE_URL)
            // When mInfo is null, only photoUrl and the displayed image change.
            mInfo?.headIconLinkAddress = photoUrl
            Glide.with(this)
                .load(photoUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById<ImageView>(R.id.user_info_pic))
            changeFace = true
        }
    }


    override fun getContentLayout(): Int {
        return R.layout.activity_user_info
    }

    override fun setHeader() {

    }
}
