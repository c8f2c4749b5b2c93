/*
 * Gives FragmentActivity screens the same creation order as BaseActivity: inflate the layout, set
 * the immersive status bar, then call initData, setHeader and the no-argument setContentView.
 * Unlike BaseActivity, it does not set the status bar colour and does not report resume or pause
 * to analytics. It shares the loading-dialog and toast helpers, and it hands permission results to
 * EasyPermissions.
 */
package com.zenbetec.laoyibao.Base.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.zenbetec.laoyibao.Base.view.CommonLoadingDialog
import com.zenbetec.laoyibao.R
import exocr.view.StatuBarCompat
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

@SuppressLint("Registered")
abstract class BaseFragmentActivity : FragmentActivity(), EasyPermissions.PermissionCallbacks {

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This calls the framework Int overload. The layout must exist before the abstract hooks
        // look up views.
        setContentView(getContentLayout())
        // isDark cannot be overridden and returns true, so the dark flag is always passed.
        StatuBarCompat.setImmersiveStatusBar(isDark(),this)
        initData()
        setHeader()
        setContentView()
        // This is the last step of onCreate. It currently does nothing, because its body is empty
        // and subclasses cannot override it.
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
    }



    // 显示等待对话框
    fun showProgressDialog() {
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
        // The gravity argument takes Gravity constants; the x and y offsets stay at zero.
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
        // EasyPermissions then calls back onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val buffer = StringBuffer()
        for (i in perms) {
            buffer.append(i)
            buffer.append("\n")
        }
        // Cuts the final newline, so a list such as CAMERA and RECORD_AUDIO reads as two lines.
        buffer.replace(buffer.length - 1, buffer.length, "")
        // The settings dialog appears only if a permission was denied permanently. Temporary
        // denials are ignored.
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

    /**
     * Nothing happens when permissions are granted, so subclasses must override this to react.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    //-----------------------------------动态权限获取----------------------------------------------//

}
