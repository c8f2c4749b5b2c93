/*
 * A tab container that reads the stored user name and project id, then builds a tab host with two
 * indicator tabs, each running another activity inside it. Separately, the large center icon does
 * not switch tabs: clicking it sends a permission request built from the stored user name and
 * project id. A successful reply opens ChooseClassActivity, and an error reply shows the server's
 * message as a toast. The stored values must be loaded in onCreate before the center icon can be
 * used, because the request reads them.
 */
package com.zenbetec.laoyibao.module.activity

import android.app.TabActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TabHost
import android.widget.TextView

import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import exocr.view.StatuBarCompat

import io.reactivex.disposables.Disposable

class MainActivity : TabActivity() {

    /**
     * These indices become the tab tags through toString(), so the home tab's tag is "0" and the
     * mine tab's tag is "2".
     */
    val TABHOME = 0

    val TABADD = 1

    val TABMINE = 2

    private var mBackground: LinearLayout? = null

    private lateinit var mLargeIcon: ImageView
    private lateinit var mText: TextView
    private lateinit var userName: String
    /**
     * This stays 0 when no project id has been stored, because 0 is the default passed to
     * SPUtil.get.
     */
    private var projectId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        StatuBarCompat.setColor(this, resources.getColor(R.color.color_FFFFFF), 0)//状态栏
        // The cast to String assumes the stored value has that type; any other stored type throws
        // ClassCastException here.
        userName = SPUtil.get(this, SPUtil.USER_NAME, "") as String
        projectId = SPUtil.get(this, SPUtil.PROJECT_ID, 0) as Int
        // This must run after setContentView, because it looks up views in activity_main.
        initTabWidget()
    }


    private fun initTabWidget() {
        // These views come from the activity layout, not from the inflated indicators, so the
        // tab-change listener recolors this one shared label.
        mLargeIcon = findViewById(R.id.large_tab_icon_imv)
        mText = findViewById(R.id.tab_text_tv)
        val tabhost: TabHost = tabHost
        // Setting this to null removes the dividers drawn between tab indicators.
        tabhost.tabWidget.dividerDrawable = null

        //先将两个布局转换为 View对象
        var homeIndicator = LayoutInflater.from(applicationContext).inflate(R.layout.tab_indicator_statistics, null)
        homeIndicator.findViewById<ImageView>(R.id.tab_icon_imv).setBackgroundResource(R.drawable.tab_home)
        val homeText = homeIndicator.findViewById<TextView>(R.id.tab_text_tv)
        homeText.text = getString(R.string.home)
        // Each tab hosts a whole activity launched from the Intent given to setContent.
        tabhost.addTab(
            tabhost.newTabSpec(TABHOME.toString())
                .setIndicator(homeIndicator)
                .setContent(Intent(this, HomePageActivity::class.java))
        )


        // The mine tab uses the right-hand indicator layout but the same child view ids as the
        // home tab.
        var mineIndicator = LayoutInflater.from(
            applicationContext
        ).inflate(R.layout.tab_indicator_statistics_right, null)
        mineIndicator.findViewById<ImageView>(R.id.tab_icon_imv).setBackgroundResource(R.drawable.tab_mine)
        val mineText = mineIndicator.findViewById<TextView>(R.id.tab_text_tv)
        mineText.text = getString(R.string.mine)
        tabhost.addTab(
            tabhost.newTabSpec(TABMINE.toString())
                .setIndicator(mineIndicator)
                .setContent(Intent(this, MineCenterActivity::class.java))
        )

        /**
         * 选项卡状态改变监听器
         */
        tabhost.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            // This colors the center label blue when the new tag is "1" and gray for any other
            // tag, including "0" and "2".
            override fun onTabChanged(s: String?) {
                if (TABADD.toString() == s) {
                    mText.setTextColor(resources.getColor(R.color.color_3C62D0))
                } else {
                    mText.setTextColor(resources.getColor(R.color.color_999999))
                }
            }
        })



        findViewById<LinearLayout>(R.id.center_large_icon).setOnClickListener {
            addPersonnelPermissionsReq()
        }
    }

    /**
     * 领导申请权限
     */
    private fun addPersonnelPermissionsReq() {
        // The payload has two fields, userName and projectId; HeadInput then wraps it with the
        // request id, and the result is sent as a string.
        var work = MyJSONObject()
        val headInput = HeadInput.getInstance()

        work.put("userName", userName)
        work.put("projectId", projectId)

        var data = headInput.encodeRequestToObj(work, REQUEST_URL.ADD_PERSONNEL_PERMISSIONS_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().addPersonnelPermissionsReq(data.toString()),
            object : BaseObserver<ReponseInfo<ResultCode>>(this, false, false, false) {
                override fun onSuccees(info: ReponseInfo<ResultCode>) {
                    // Any error code other than SUCCESS only shows errorMessage and does not
                    // navigate.
                    if (info.body.errorCode != ResponseCode.SUCCESS){
                        ToastUtils.showShort(this@MainActivity,info.body.errorMessage)
                    }else{
                        // Empty strings are passed as the company name and id extras.
                        startActivity(
                            Intent(
                                this@MainActivity,
                                ChooseClassActivity::class.java
                            ).putExtra(
                                BundleKeys.COMPANY_NAME,
                                ""
                            )
                                .putExtra(
                                    BundleKeys.COMPANY_ID,
                                    ""
                                )
                        )
                    }

                }

                // Network failure and disposal are ignored, so the user gets no feedback in either
                // case.
                override fun onFailure(e: Throwable) {
                }

                override fun onDispose(d: Disposable) {
                }
            })
    }

}
