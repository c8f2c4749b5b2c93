/*
 * Shows the app's version name, opens the bundled user and privacy agreements, and checks for a
 * newer version. The version check first asks for storage read and write permission through
 * EasyPermissions with request code 1. Once the permission is granted, goUpdate runs and
 * getVersionInfo posts the stored user name, phone type 1 and the app's version code. The reply
 * ends in either a toast or a hand-off to VersionManager, which may report a message back.
 */
package com.zenbetec.laoyibao.module.activity

import android.Manifest
import android.content.Intent

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.update.VersionManager
import com.zenbetec.laoyibao.Base.utils.AppUtils
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.VersionInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_about_us.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class AboutUsActivity : BaseActivity() {
    /**
     * Set by initData and sent in the version request, so it must be assigned before
     * getVersionInfo runs or the lateinit access throws.
     */
    private lateinit var userName: String

    override fun getContentLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun setHeader() {

    }

    override fun initData() {
        // Falls back to an empty string when no user name is saved.
        userName = SPUtil[this, SPUtil.USER_NAME, ""] as String
    }

    override fun setContentView() {
        about_us_tv.text= AppUtils.getVerName(this)
        // The button does not fetch anything itself; it only requests permissions, and the check
        // goes on through goUpdate once they are granted.
        check_version.setOnClickListener {
            requestPermission()
        }
        rl_user.setOnClickListener {
            // Both agreement rows open the same WebViewActivity, passing a local asset page as the
            // URL and a string resource as the title.
            startActivity(Intent(this,WebViewActivity::class.java).putExtra(BundleKeys.URL,"file:///android_asset/userAgreement.html")
                    .putExtra(BundleKeys.NAME,getString(R.string.user_agreement)))
        }

        rl_hide.setOnClickListener {
            startActivity(Intent(this,WebViewActivity::class.java).putExtra(BundleKeys.URL,"file:///android_asset/privacyAgreement.html")
                    .putExtra(BundleKeys.NAME,getString(R.string.hide_agreement)))
        }
    }

    fun requestPermission(){
        // The rationale text and the confirm and cancel labels are used by the dialog
        // EasyPermissions may show; request code 1 ties the result to goUpdate.
        EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).setRationale(getString(R.string.need_permission))
            .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build())
    }

    // Invoked by EasyPermissions once the storage permissions (request code 1) are granted
    @AfterPermissionGranted(1)
    private fun goUpdate() {
        getVersionInfo()
    }

    private fun getVersionInfo() {
        // HeadInput wraps the fields with the GET_VERSION_INFO_REQ code, and the result is sent as
        // a string.
        val body = HeadInput.getInstance().encodeRequestToObj(MyJSONObject().apply {
            put("userName", userName)
            put("phoneType", 1)
            put("clientType", AppUtils.getVersionCode(this@AboutUsActivity))
        }, REQUEST_URL.GET_VERSION_INFO_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getVersionInfoReq(body.toString()), object : BaseObserver<ReponseInfo<VersionInfo>>(this, false, false, false) {
            override fun onSuccees(info: ReponseInfo<VersionInfo>) {
                if (info.body.errorCode == ResponseCode.SUCCESS){
                    // A verNum of 0 leads only to a toast of verDisplayName; any other value hands
                    // the whole body to VersionManager.
                    if (info.body.verNum==0){
                        ToastUtils.showShort(this@AboutUsActivity, info.body.verDisplayName)
                    }else {
                        VersionManager(this@AboutUsActivity,object : VersionManager.UpdateClickBack{
                            override fun back(message: String) {
                                // An empty message from VersionManager is ignored, so only
                                // non-empty messages are shown.
                                if (message!=""){
                                    ToastUtils.showShort(this@AboutUsActivity, message)
                                }
                            }
                        }).update(info.body)
                    }
                }else{
                    ToastUtils.showShort(this@AboutUsActivity, info.body.errorMessage)
                }

            }

            override fun onFailure(e: Throwable) {

            }

            override fun onDispose(d: Disposable) {

            }
        })
    }
}
