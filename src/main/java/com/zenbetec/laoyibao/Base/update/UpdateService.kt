/*
 * Downloads an app update from a URL passed to this started service and shows its progress in a
 * single notification. onStartCommand sets up the notification manager and a shared builder before
 * it starts the download. The download listener's callbacks reuse that same builder and manager to
 * re-post the notification under one ID. On success the downloaded file is handed to the APK
 * installer; on error a restart message is shown. In both cases the service stops itself.
 */
package com.zenbetec.laoyibao.Base.update

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.zenbetec.laoyibao.Base.utils.AppUtils
import com.zenbetec.laoyibao.Base.utils.DownloadUtil
import com.zenbetec.laoyibao.Base.utils.FileUtils
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.impl.DownloadListener
import java.io.File

class UpdateService : Service() {
    //通知渠道NAME
    internal val CHANNEL_NAME = "laoyibao"
    //通知管理器
    private var notificationManager: NotificationManager? = null
    //设置更新通知
    internal lateinit var builder: Notification.Builder
    private var notification: Notification? = null
    //通知ID
    private val NOTIFI_ID = 124
    private var url: String? = null

    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        url = intent?.getStringExtra(BundleKeys.URL)
        Log.e(TAG, "onStartCommand: $url")
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //判断是不是Android8，8以上的处理方式不一样
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //渠道ID使用版本名
            val channel = NotificationChannel(AppUtils.getVerName(this), CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationManager!!.createNotificationChannel(channel)
            builder = Notification.Builder(this, AppUtils.getVerName(this))
        } else {
            builder = Notification.Builder(this)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(this.getString(R.string.version_update_title))
        builder.setContentText(this.getString(R.string.version_update_prepare))
        builder.setAutoCancel(true)
        notification = builder.build()
        notificationManager!!.notify(NOTIFI_ID, notification)
        //开始下载
        url?.run { downLoad(this) }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun downLoad(url: String) {
        DownloadUtil().downloadFile(url, object : DownloadListener {
            override fun onStart() {
            }

            override fun onProgress(progress: Int) {
                Log.e(TAG, "onProgress: $progress")
                // Any other value, for example 42, shows "正在下载:42%".
                if (progress == 100) {
                    builder.setContentText(this@UpdateService.getString(R.string.version_update_end))
                } else {
                    builder.setContentText("正在下载:$progress%")
                }
                notification = builder.build()
                notificationManager!!.notify(NOTIFI_ID, notification)
            }

            override fun onSuccess(file: File) {
                FileUtils.installApk(file, this@UpdateService)
                // The service stops right after handing the file to the installer.
                stopSelf()
            }

            override fun onError(error: String) {
                builder.setContentText(this@UpdateService.getString(R.string.version_update_error_restart))
                notification = builder.build()
                notificationManager!!.notify(NOTIFI_ID, notification)
                // Stopping the service does not cancel the notification, so the error text stays
                // visible.
                stopSelf()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    companion object {
        private var TAG = "UpdateService"
    }
}
