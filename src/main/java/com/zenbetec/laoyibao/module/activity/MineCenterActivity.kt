/*
 * A personal-center screen that loads the stored user name, then fetches the user's profile on
 * every resume and on every pull-to-refresh. Each reply sets the role and name label and the round
 * avatar, and keeps the profile in mInfo. Tapping the person row passes mInfo to UserInfoActivity
 * as a for-result launch. A returned image URL updates the avatar and mInfo without a new fetch.
 * initData must run before getPersonInfo, because userName is lateinit and would throw
 * UninitializedPropertyAccessException if read unset.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.MyTitleBar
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

class MineCenterActivity : BaseActivity(), OnRefreshListener {
    private lateinit var userName: String
    /**
     * This is null until the first successful fetch, and the person row ignores taps while it is
     * null.
     */
    private var mInfo: UserInfo? = null
    /**
     * This request code links the UserInfoActivity launch to the branch in onActivityResult.
     */
    private val CHANGE_HEAD_IMAGE = 100
    override fun getContentLayout(): Int {
        return R.layout.activity_mine_center
    }

    override fun setHeader() {
        findViewById<MyTitleBar>(R.id.titlebar).setShowBack(false)
    }

    override fun initData() {
        userName = SPUtil.get(this, SPUtil.USER_NAME, "") as String
    }

    override fun setContentView() {
        // The activity is its own refresh listener, so pulling down calls onRefresh, which
        // refetches.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<RelativeLayout>(R.id.rl_person).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if (mInfo == null) {
                    return
                }
                // The current profile travels as the INFO extra, so UserInfoActivity starts from
                // the last fetched data.
                startActivityForResult(
                    Intent(this@MineCenterActivity, UserInfoActivity::class.java).putExtra(
                        BundleKeys.INFO,
                        mInfo
                    )
                , CHANGE_HEAD_IMAGE)
            }

        })
        findViewById<RelativeLayout>(R.id.rl_program).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MineCenterActivity, ProgramInfoActivity::class.java))
            }
        })
        findViewById<RelativeLayout>(R.id.rl_setting).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MineCenterActivity, SettingActivity::class.java))
            }
        })

    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        getPersonInfo()
    }

    /**
     * Refetching here means that returning from any child screen, such as settings or program
     * info, reloads the profile.
     */
    override fun onResume() {
        super.onResume()
        getPersonInfo()
    }

    /**
     * 获取人员信息
     */
    private fun getPersonInfo() {
        var headInput = HeadInput.getInstance()
        var work = MyJSONObject()
        work.put("userName", userName)
        var data = headInput.encodeRequestToObj(work, REQUEST_URL.GET_PERSONAL_INFO_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getPersonalInfoReq(data.toString()),
            object : BaseObserver<ReponseInfo<UserInfo>>(this, false, false, false) {
                override fun onSuccees(info: ReponseInfo<UserInfo>) {
                    // Every path, including error, success, failure and dispose, calls
                    // finishRefresh so the pull-to-refresh spinner always stops.
                    if (info.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@MineCenterActivity, info.body.errorMessage)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    } else {
                        mInfo = info.body
                        // For example, roleName "Leader" and name "Sam" show as "Leader-Sam"; a
                        // null part appears as the text "null".
                        findViewById<TextView>(R.id.tv_lead).text = info.body.roleName + "-" + info.body.name
                        // An empty or null link skips loading, so the previous avatar stays shown.
                        if (!TextUtils.isEmpty(info.body.headIconLinkAddress)) {
                            Glide.with(this@MineCenterActivity)
                                .load(
                                    info.body.headIconLinkAddress
                                )
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .into(findViewById<ImageView>(R.id.iv_head))
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    }
                }

                override fun onFailure(e: Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }

                override fun onDispose(d: Disposable) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as the user backing out, leaves the avatar unchanged.
        if (RESULT_OK==resultCode){
            if (CHANGE_HEAD_IMAGE==requestCode) {
                // This assumes UserInfoActivity returns an Intent with RESULT_OK; a null data
                // would throw NullPointerException here.
                val linkAddress = data!!.getStringExtra(BundleKeys.IMAGE_URL)
                Glide.with(this@MineCenterActivity)
                    .load(
                        linkAddress
                    )
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById<ImageView>(R.id.iv_head))
                // Updating mInfo keeps the next UserInfoActivity launch in step with the new
                // avatar; mInfo is non-null here because the launch only happens after a fetch has
                // set it.
                mInfo!!.headIconLinkAddress=linkAddress
            }
        }
    }
}
