/*
 * Lists the labour companies for the stored project. It reads the project id and user name from
 * preferences, posts a company-list request, and on a success code appends the returned companies
 * to mData and refreshes the list. A non-success code shows the server's error message as a toast.
 * Each row shows the company's total, on-job, off-job and agreement counts with the leader's name.
 * Tapping a row opens CompanyActivity for that company.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.CompanyListInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_work_manager.*

/**
 * @Description:劳务管理界面
 */
class WorkManagerActivity : BaseActivity() {
    // Defaults to 0 when no project id is stored. The 0 is then sent as-is in the request.
    private var projectId: Int = 0
    private lateinit var mAdapter: CompanyAdapter
    private lateinit var userName: String
    // This list is passed to the adapter, so rows come from it. The response must be added into
    // this same instance, because assigning a new list would not reach the adapter.
    private var mData = mutableListOf<CompanyListInfo.CompanyInfo>()
    override fun getContentLayout(): Int = R.layout.activity_work_manager
    override fun setHeader() {
    }
    override fun initData() {
        projectId = SPUtil.get(this@WorkManagerActivity, SPUtil.PROJECT_ID, 0) as Int
        userName = SPUtil.get(this@WorkManagerActivity, SPUtil.USER_NAME, "") as String
    }

    override fun setContentView() {
        // mAdapter has to be built before getCompanyList runs, because the success callback calls
        // notifyDataSetChanged on it.
        mAdapter = CompanyAdapter(R.layout.item_work_company, mData)
        company_content.adapter = mAdapter
        getCompanyList()
    }

    private fun getCompanyList() {
        val headInput = HeadInput.getInstance()
        val body = MyJSONObject()
        body.put("projectId", projectId)
        body.put("userName", userName)
        val request = headInput.encodeRequestToObj(body, REQUEST_URL.GET_COMPANY_INFO_LIST_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API()
                .getCompanyInfoListReq(request.toString()), object : BaseObserver<ReponseInfo<CompanyListInfo>>(this@WorkManagerActivity) {
            override fun onSuccees(info: ReponseInfo<CompanyListInfo>) {
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@WorkManagerActivity, info.body.errorMessage)
                } else {
                    // Appends without clearing. Calling getCompanyList a second time would list
                    // each company twice.
                    mData.addAll(info.body.companyInfoList)
                    mAdapter.notifyDataSetChanged()
                }
            }
            override fun onFailure(e: Throwable) {
            }

            override fun onDispose(d: Disposable) {
            }
        })
    }

    // A nested class with no reference to the activity. It uses the adapter's mContext for strings
    // and navigation.
    class CompanyAdapter(layoutResId: Int, data: MutableList<CompanyListInfo.CompanyInfo>)
        : BaseQuickAdapter<CompanyListInfo.CompanyInfo, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: CompanyListInfo.CompanyInfo) {
            helper.getView<TextView>(R.id.tv_company_name).text = item.companyName
            // Each count is the format argument of R.string.person. For example, totalNumber 12 is
            // formatted into that string.
            helper.getView<TextView>(R.id.tv_total_num).text = mContext.getString(R.string.person, item.totalNumber)
            helper.getView<TextView>(R.id.tv_job_num).text = mContext.getString(R.string.person, item.onJobNumber)
            helper.getView<TextView>(R.id.tv_off_job_num).text = mContext.getString(R.string.person, item.offJobNumber)
            helper.getView<TextView>(R.id.tv_agree_num).text = mContext.getString(R.string.person, item.effectiveAgreementNumber)
            // The leader label and name are joined with a full-width colon.
            helper.getView<TextView>(R.id.tv_leader_name).text = mContext.getString(R.string.leader_name) + "：" + item.leaderName
            // The listener is set again on every bind. It captures the item for this position, so
            // a recycled row opens the company it currently shows.
            helper.getView<LinearLayout>(R.id.ll_content).setOnClickListener {
                mContext.startActivity(Intent(mContext, CompanyActivity::class.java)
                    .putExtra(BundleKeys.COMPANY_NAME, item.companyName)
                    .putExtra(BundleKeys.COMPANY_ID, item.companyId))
            }
        }
    }
}
