/*
 * Shows an update prompt for a VersionInfo and, when the user confirms, either installs an APK
 * already cached at FileUtils.getApkFile() or downloads a new one. A forced update downloads in
 * the foreground under a progress dialog, while an optional one hands the URL to UpdateService.
 * Results go back through UpdateClickBack.back: an error text, or an empty string when the user
 * dismisses. The context is held weakly and dereferenced with !!, so the manager must be built
 * with the two-argument constructor and used while that context is alive.
 */
package com.zenbetec.laoyibao.Base.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zenbetec.laoyibao.Base.utils.DialogUtils
import com.zenbetec.laoyibao.Base.utils.DownloadUtil
import com.zenbetec.laoyibao.Base.utils.FileUtils
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.VersionInfo
import com.zenbetec.laoyibao.module.impl.DownloadListener
import com.zenbetec.laoyibao.module.impl.NegativeButtonCallBack
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack
import java.io.File
import java.lang.ref.WeakReference

/**
 * 版本更新
 */
class VersionManager {

    /**
     * Assigned only by the two-argument constructor, so calling update on an instance from the
     * no-argument constructor throws UninitializedPropertyAccessException.
     */
    private lateinit var updateClickBack :UpdateClickBack
    /**
     * Held weakly so this manager does not keep the screen alive; each use dereferences with !!
     * and ContextDownload also casts it to Activity, so it must be an Activity that has not been
     * collected.
     */
    private lateinit var context :WeakReference<Context>
    constructor()
    constructor(context: Context,updateClickBack: UpdateClickBack) : this(){
        this.context = WeakReference(context)
        this.updateClickBack = updateClickBack
    }

    /**
     * updateStrategy 1 shows a forced dialog and 0 an optional one; any other value shows nothing
     * and never invokes the callback.
     */
    fun update(info:VersionInfo){
        if(info?.updateStrategy==1){//强制更新
            showUpdateInfo(true,info)
        }else if(info?.updateStrategy==0){//提示更新
            showUpdateInfo(false,info)
        }
    }
    private fun showUpdateInfo( force:Boolean,versionInfo: VersionInfo){

        var btns: Array<String>
        // A forced update passes an empty string as the second label instead of the cancel text.
        if(force){
           btns = arrayOf(context.get()!!.getString(R.string.go_update), "")
        }else{
            btns = arrayOf(context.get()!!.getString(R.string.go_update), context.get()!!.getString(R.string.cancel))
        }

        DialogUtils.getInstance()
                .force(force)
                .alert(context.get()!!, context.get()!!.getString(R.string.pop_title), context.get()!!.getString(R.string.version_content, versionInfo.verNumStr), object :SingleButtonCallBack{
                    override fun onPositive() {
                        var url = versionInfo.downloadLink
                        var last = url.lastIndexOf(".")
                        var lastStr = url.substring(last, url.length)
                        if(!".apk".equals(lastStr)){
                            //下载地址不是 apk
                            updateClickBack?.back(context.get()!!.getString(R.string.version_update_error_url))
                            return
                        }
                        //检测 本地 apk
                        var localVersion:String
                        var localName :String
                        // If the cached APK cannot be read, its version counts as "-1" and the
                        // file is deleted, which sends control to the download branch below.
                        try {
                            localVersion = checkLocal()
                        }catch (e:Exception){
                            localVersion = "-1"
                            FileUtils.getApkFile()?.delete()
                        }

                        // The cached APK's versionName is compared with verNum, not the verNumStr
                        // shown in the dialog. A match with the expected package name reuses the
                        // file; a wrong or empty package name deletes it and downloads again.
                        if(localVersion.equals(versionInfo.verNum)){//本地有新版本
                            try {
                                localName = checkLocalPackageName()
                                if(null==localName||"".equals(localName)||!"com.zenbetec.laoyibao".equals(localName)){
                                    FileUtils.getApkFile()?.delete()
                                    if(force){
                                        ContextDownload(url)
                                    }else{
                                        serviceDownload(url)
                                    }

                                }else {
                                    toInstall()
                                }
                            }catch (e:Exception){
                            }

                        }else{//本地无   下载新的apk
                            // A failure to delete the old file is ignored so the download still
                            // starts.
                            try {
                                FileUtils.getApkFile()?.delete()
                            }catch (e:Exception){

                            }


                            if(force){
                                ContextDownload(url)
                            }else{
                                serviceDownload(url)
                            }

                        }

                    }

                },object : NegativeButtonCallBack {
                    // An empty message tells the caller the prompt was dismissed without updating.
                    override fun onPositive() {
                        updateClickBack?.back("")
                    }
                },btns)


    }

    /**
     * Cancel and install are hidden, so the user stays in this dialog until the download ends or
     * fails.
     */
    private fun ContextDownload(url: String) {
        //显示 apk 下载进度
        var view = DialogUtils.getInstance().alertNumberProgress(context.get()!!)
        var progress = view.findViewById(R.id.progress) as ProgressBar
        var tvInstall = view.findViewById(R.id.tvInstall) as TextView
        var tvTitle = view.findViewById(R.id.tvTitle) as TextView
        var tvCancel= view.findViewById(R.id.tvcancle) as TextView
        tvCancel.visibility = View.INVISIBLE
            tvInstall.visibility = View.INVISIBLE

        DownloadUtil().downloadFile(url,object :DownloadListener{
            override fun onStart() {

            }

            // Each value is written straight into the ProgressBar on the UI thread.
            override fun onProgress(current: Int) {
                (context.get() as Activity).runOnUiThread(object :Runnable{
                    override fun run() {
                       progress.progress = current
                    }

                });
            }

            // The installer launches at once with the downloaded file. The now-visible install
            // button reinstalls from getApkFile(), so installation can be started again from the
            // dialog.
            override fun onSuccess(file: File) {
                (context.get() as Activity).runOnUiThread(object :Runnable{
                    override fun run() {
                        tvInstall.visibility = View.VISIBLE
                        tvInstall.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                FileUtils.installApk(FileUtils.getApkFile()!!, context.get()!!)
                            }
                        })
                        tvTitle.text = context.get()!!.getString(R.string.version_update_end)
                        tvInstall.visibility = View.VISIBLE
                        FileUtils.installApk(file, context.get()!!)
                    }
                });
            }

            // The error goes to the callback on the UI thread, and the progress dialog is left as
            // it is.
            override fun onError(error: String) {
                (context.get() as Activity).runOnUiThread { updateClickBack?.back(error) }
            }

        })
    }

    /**
     * The optional path shows no progress here and passes the URL to UpdateService under
     * BundleKeys.URL.
     */
    private fun serviceDownload(url: String) {
        context.get()!!.startService(Intent(context.get(), UpdateService::class.java).putExtra(BundleKeys.URL, url))
    }

    /**
     *检查本地 版本
     */
    private fun checkLocal():String{
        // getApkFile() must not be null, and reading versionName throws if the archive cannot be
        // parsed. The caller catches either case.
        var absPath = FileUtils.getApkFile()!!.getAbsolutePath();
        //这里获得的就是Apk的版本信息
        var packageInfo = context.get()!!.packageManager.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);

        return packageInfo.versionName
    }

    /**
     *检查本地 apk 包名
     */
    private fun checkLocalPackageName():String{
        // Fails the same way as checkLocal, and the caller's try block wraps this call.
        var absPath = FileUtils.getApkFile()!!.getAbsolutePath();
        //这里获得的就是Apk的包信息
        var packageInfo = context.get()!!.packageManager.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);

        return packageInfo.packageName
    }


    /**
     * Reuses the progress dialog layout at 100% to offer installing the cached APK without
     * downloading it again; cancel reports an empty message and hides the alert.
     */
    private fun toInstall() {
        //安装提示
        var view = DialogUtils.getInstance().alertNumberProgress(context.get()!!)
        var progress = view.findViewById(R.id.progress) as ProgressBar
        var tvInstall = view.findViewById(R.id.tvInstall) as TextView
        var tvTitle = view.findViewById(R.id.tvTitle) as TextView
        var tvcancle= view.findViewById(R.id.tvcancle) as TextView
        tvTitle.text = context.get()!!.getString(R.string.version_update_end)
        progress.progress = 100
        tvInstall.setVisibility(View.VISIBLE);
        tvInstall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                FileUtils.installApk(FileUtils.getApkFile()!!, context.get()!!)
            }
        })

        tvcancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                updateClickBack?.back("")
                DialogUtils.getInstance().hideAlert()
            }
        })


    }
    /**
     * Receives either an error text to show or an empty string meaning the user closed the prompt.
     */
    interface UpdateClickBack {

        fun back(message:String)

    }

}
