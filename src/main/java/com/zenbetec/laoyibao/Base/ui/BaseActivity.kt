/*
 * Gives activities a fixed creation order: onCreate inflates the layout, styles the status bar,
 * then runs initData, setHeader and the no-argument setContentView. Resume and pause are reported
 * to the analytics agent. Loading-dialog and toast helpers are shared. Permission results go
 * through EasyPermissions and come back to the denied and granted callbacks below.
 */
package com.zenbetec.laoyibao.Base.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.umeng.analytics.MobclickAgent
import com.zenbetec.laoyibao.Base.view.CommonLoadingDialog
import com.zenbetec.laoyibao.R
import exocr.view.StatuBarCompat
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    /**
     * 设置header
     */
    protected abstract fun setHeader()

    /**
     * 设置初始化的参数
     */
    protected abstract fun setContentView()

    protected abstract fun getContentLayout(): Int

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This resolves to the framework overload that takes an Int, not the abstract hook. It
        // runs first so that the hooks below can find views in the layout.
        setContentView(getContentLayout())
        val dark = isDark()
        // isDark is final and returns true, so the immersive status bar always gets the dark flag.
        // The bar colour is then set to white.
        StatuBarCompat.setImmersiveStatusBar(dark, this)
        StatuBarCompat.setColor(this, resources.getColor(R.color.color_FFFFFF), 0)
        initData()
        setHeader()
        setContentView()

        // This runs after all the hooks, but its body is empty and it is not open, so it adds
        // nothing.
        initCustomData(savedInstanceState)
    }

    fun isDark(): Boolean = true

    protected fun initCustomData(savedInstanceState: Bundle?) {
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // 显示等待对话框
    fun showProgressDialog() {
        // Both helpers go through CommonLoadingDialog.getInstance(), so pair each show with a
        // dismiss.
        CommonLoadingDialog.getInstance().show(this)
    }

    // 关闭等待对话框
    fun dismissProgressDialog() {
        CommonLoadingDialog.getInstance().dismiss()
    }

    fun toast(stringid: Int) {
        Toast.makeText(applicationContext, stringid, Toast.LENGTH_SHORT).show()
    }

    fun toast(stringid: Int, gravity: Int) {
        Toast.makeText(applicationContext, stringid, Toast.LENGTH_SHORT).apply {
            setGravity(gravity,0,0)
        }.show()
    }

    //-----------------------------------动态权限获取----------------------------------------------//

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults:
        IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into a call to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val buffer = StringBuffer()
        for (i in perms) {
            buffer.append(i)
            buffer.append("\n")
        }
        // Removes the newline after the last name. For example, CAMERA and RECORD_AUDIO end up one
        // per line with no blank line after.
        buffer.replace(buffer.length - 1, buffer.length, "")
        // The settings dialog, which shows the joined names through permission_content, opens only
        // when a permission is permanently denied. Any other denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                this,
                perms
            )
        ) {
            AppSettingsDialog.Builder(this)
                .setRationale(getString(R.string.permission_content, buffer))
                .setPositiveButton(getString(R.string.news_ok))
                .setNegativeButton(getString(R.string.no_ok))
                .build()
                .show()
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    //-----------------------------------动态权限获取----------------------------------------------//

}
