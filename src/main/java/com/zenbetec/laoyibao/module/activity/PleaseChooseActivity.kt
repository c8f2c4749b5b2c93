/*
 * Shows a single-choice list of units or groups and hands the tapped entry back to the caller as
 * an activity result. The TYPE extra in the launch intent picks the source. Type 2 takes a
 * parcelable list passed in under INFO. Type 1 fetches the unit list from the worker-config
 * request, using the user name and project id read from SPUtil. Both paths fill the shared mData
 * list that ChooseAdapter renders, so initData must run before setContentView, which touches the
 * adapter and may start the request.
 */
package com.zenbetec.laoyibao.module.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.GroupListInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.WorkerConfigInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

class PleaseChooseActivity : BaseActivity() {
    private var mType = 0
    override fun initData() {
        // A type other than 1 or 2 leaves the list empty, because neither branch fills mData.
        mType = intent.getIntExtra(BundleKeys.TYPE, 0)
        if (mType == 2) {
            // Items arrive as raw Parcelable, and only UnitInfo or GroupInfo entries are labelled
            // by the adapter or returned by the click handler.
            mData.addAll(intent.getParcelableArrayListExtra<Parcelable>(BundleKeys.INFO))
        }
        userName = SPUtil.get(this@PleaseChooseActivity, SPUtil.USER_NAME, "") as String
        projectId = SPUtil.get(this@PleaseChooseActivity, SPUtil.PROJECT_ID, 0) as Int
        // The adapter holds this same mData instance, so later edits to mData appear after a
        // notifyDataSetChanged call.
        mChooseAdapter = ChooseAdapter(R.layout.item_choose_company, mData)
        findViewById<RecyclerView>(R.id.rv_company).adapter = mChooseAdapter
    }

    override fun setHeader() {
    }

    override fun setContentView() {
        if (mType == 1) {
            loadWorkerConfig()
        }
        // Tapping any row ends the screen with RESULT_OK, and the chosen item travels back under
        // BundleKeys.INFO.
        mChooseAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                var intent = Intent()
                val info = mData[position]
                // An item of any other type yields an intent with no INFO extra, but the result
                // code is still RESULT_OK.
                if (info is WorkerConfigInfo.UnitInfo) {
                    intent.putExtra(BundleKeys.INFO, info)
                } else if (info is GroupListInfo.GroupInfo) {
                    intent.putExtra(BundleKeys.INFO, info)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Mixed list of UnitInfo and GroupInfo entries, shared by reference with ChooseAdapter.
     */
    private var mData: MutableList<Any> = ArrayList()
    private lateinit var mChooseAdapter: ChooseAdapter
    private lateinit var userName: String
    private var projectId: Int = 0

    /**
     * 获取添加工人配置请求
     */
    private fun loadWorkerConfig() {
        // The body carries the user and project read in initData, and HeadInput wraps it with the
        // request code before it is sent.
        val mParams = MyJSONObject()
        mParams.put("userName", userName)
        mParams.put("projectId", projectId)
        val params = HeadInput.instance.encodeRequestToObj(mParams, REQUEST_URL.GET_ADD_WORKER_CONFIG_REQ)
        NetApi.toSubscribe(RetrofitFactory.instance.API().getAddWorkerConfigReq(params.toString()), object : BaseObserver<ReponseInfo<WorkerConfigInfo>>(this@PleaseChooseActivity) {
            override fun onSuccees(info: ReponseInfo<WorkerConfigInfo>) {
                // A non-success error code only toasts the server message and keeps the current
                // list.
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@PleaseChooseActivity, info.body.errorMessage)
                    return
                }
                // Clearing first means a repeated response replaces the entries instead of
                // appending duplicates.
                mData.clear()
                if (mType == 1)
                    mData.addAll(info.body.unitInfoList)
                else
                    mData.addAll(info.body.groupList)
                mChooseAdapter.notifyDataSetChanged()
            }

            // Network failures are ignored, so the list stays as it was.
            override fun onFailure(e: Throwable) {

            }

            override fun onDispose(d: Disposable) {

            }
        })
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_please_choose
    }

    class ChooseAdapter(layoutResId: Int, data: MutableList<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(layoutResId, data) {

        /**
         * Rows bind by runtime type, using unitName for units and groupName for groups. Any other
         * item leaves tv_company with whatever the recycled view last held.
         */
        override fun convert(helper: BaseViewHolder, item: Any) {
            if (item is WorkerConfigInfo.UnitInfo) {
                helper.getView<TextView>(R.id.tv_company).text = item.unitName
            } else if (item is GroupListInfo.GroupInfo) {
                helper.getView<TextView>(R.id.tv_company).text = item.groupName
            }
        }
    }
}
