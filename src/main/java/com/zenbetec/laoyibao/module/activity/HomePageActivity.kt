/*
 * Serves as the home screen: it titles the bar with the stored project name, opens
 * WorkManagerActivity from the work-manager row, and asks for storage permissions. Once
 * EasyPermissions reports request code 1 granted, goUpdate runs getVersionInfo, which sends the
 * stored user name and app version code and passes the reply to VersionManager when its verNum is
 * non-zero. setHeader sets userName and getVersionInfo reads it, so setHeader must run before
 * permission is granted.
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
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.VersionInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_home_page.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class HomePageActivity : BaseActivity() {

    /**
     * lateinit, so reading it in getVersionInfo before setHeader has set it throws.
     */
    private lateinit var userName: String

    override fun setHeader() {
        val projectName = SPUtil.get(this, SPUtil.PROJECT_NAME, "") as String
        // Both values are saved by LoginActivity after a successful login.
        userName = SPUtil.get(this, SPUtil.USER_NAME, "") as String
        titlebar.setShowBack(false)
        titlebar.setTitle(projectName)
    }

    override fun setContentView() {
        requestPermission()
        ll_work_manager.setOnClickListener {
            startActivity(Intent(this, WorkManagerActivity::class.java))
        }
    }

    override fun initData() {

    }

    //申请存储权限的操作
    fun requestPermission() {
        // Request code 1 ties this request to the @AfterPermissionGranted(1) method below, and the
        // rationale dialog uses the given strings.
        EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 1,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE).setRationale(getString(R.string.need_permission))
            .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build())
    }

    /**
     * EasyPermissions calls this once every permission for request code 1 is held, and at once if
     * they already were, so the version check only starts after storage access is granted.
     */
    @AfterPermissionGranted(1)
    private fun goUpdate() {
        getVersionInfo()
    }

    private fun getVersionInfo() {
        MyJSONObject().apply {
            put("userName", userName)
            put("phoneType", 1)
            put("clientType", AppUtils.getVersionCode(this@HomePageActivity))
        }.run {
            // HeadInput wraps the JSON body for GET_VERSION_INFO_REQ, and the result's toString()
            // becomes the Retrofit request string.
            HeadInput.getInstance().encodeRequestToObj(this, REQUEST_URL.GET_VERSION_INFO_REQ)
        }.run {
            RetrofitFactory.getInstance().API().getVersionInfoReq(this.toString())
        }.run {
            NetApi.toSubscribe(this, object : BaseObserver<ReponseInfo<VersionInfo>>(this@HomePageActivity, false, false, false) {
                override fun onSuccees(info: ReponseInfo<VersionInfo>) {
                    // Error replies only toast the server message. A verNum of 0 only shows
                    // verDisplayName, and any other value hands the whole body to
                    // VersionManager.update.
                    if (info.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@HomePageActivity, info.body.errorMessage)
                    } else {
                        if (info.body.verNum == 0) {
                            ToastUtils.showShort(this@HomePageActivity, info.body.verDisplayName)
                        } else {
                            VersionManager(this@HomePageActivity, object : VersionManager.UpdateClickBack {
                                override fun back(message: String) {
                                    // Empty messages from VersionManager are skipped, so no blank
                                    // toast appears.
                                    if (message != "") {
                                        ToastUtils.showShort(this@HomePageActivity, message)
                                    }
                                }

                            }).update(info.body)
                        }
                    }
                }

                // Failures and disposal are left empty here, so a failed check shows nothing on
                // this screen.
                override fun onFailure(e: Throwable) {
                }

                override fun onDispose(d: Disposable) {
                }

            })
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_home_page
    }

}
