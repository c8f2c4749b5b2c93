/*
 * Shows the groups of one company as a selectable list and returns the ticked group ids as one
 * comma-separated string. The list is loaded from the group-info request in reqGroupList, with an
 * "all" row that has an empty id put first. The adapter reports each change in the selection
 * through a callback that replaces selectData. Tapping the title bar's right action joins
 * selectData into the result and closes the screen with RESULT_OK.
 */
package com.zenbetec.laoyibao.module.activity

import android.app.Activity
import android.content.Intent

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.MyTitleBar
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ApprovalSelectInfo
import com.zenbetec.laoyibao.model.GroupListInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.module.adapter.ApprovalSelectPopAdapter
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_choose_group.*

class ChooseGroupActivity:BaseActivity() {
    // Starts empty, so confirming without ticking anything returns "", the same as choosing "all".
    private var selectData:List<String> = ArrayList()
    private lateinit var chooseAdapter: ApprovalSelectPopAdapter
    // After loading, index 0 is the "all" row with an empty id and the company's groups follow.
    private var mChooseData: MutableList<ApprovalSelectInfo> = ArrayList()
    private lateinit var companyId:String
    private lateinit var userName:String

    override fun getContentLayout(): Int = R.layout.activity_choose_group

    override fun setHeader() {
        title_bar.setTitleClick(object :MyTitleBar.TitleClick{
            override fun rightIcon() {}

            override fun backClick() {}

            override fun rightClick() {
                var groupIds:String = ""
                // An empty string in the selection is treated as "all" and yields an empty
                // groupIds; otherwise the values are joined with commas.
                if (!selectData.contains("")){
                    val buffer:StringBuffer = StringBuffer()
                    for (data in selectData){
                        buffer.append(data).append(",")
                    }
                    // The guard is for an empty selection, where there is no trailing comma to
                    // remove; ["g1","g2"] builds "g1,g2," and becomes "g1,g2".
                    if (buffer.isNotEmpty()){
                        buffer.deleteCharAt(buffer.length-1)
                    }
                    groupIds = buffer.toString()
                }

                // The id string goes under the TYPE key, so the caller has to read it from there.
                setResult(Activity.RESULT_OK,Intent().putExtra(BundleKeys.TYPE,groupIds))
                finish()
            }
        })
    }

    override fun initData() {
        // The company id from the caller limits the group request to that company.
        companyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        userName = SPUtil.get(this,SPUtil.USER_NAME,"") as String
    }

    override fun setContentView() {
        chooseAdapter = ApprovalSelectPopAdapter(R.layout.item_select_type,mChooseData)
        rv_content.adapter = chooseAdapter
        reqGroupList()
        chooseAdapter.setApprovalSelectCallback(object :ApprovalSelectPopAdapter.ApprovalSelectCallBack{
            override fun approvalSelectCallback(select: List<String>) {
                selectData = select
            }
        })
    }



    /**
     * 拉取分组信息
     */
    private fun reqGroupList(){
        val headInput = HeadInput.getInstance()
        val params: MyJSONObject = MyJSONObject()
        params.put("userName",userName)
        params.put("companyId",companyId)
        val jsonParam = headInput.encodeRequestToObj(params, REQUEST_URL.GET_GROUP_INFO_LIST_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getGroupInfoListReq(jsonParam.toString()),
            object : BaseObserver<ReponseInfo<GroupListInfo>>(this){
                override fun onSuccees(info: ReponseInfo<GroupListInfo>) {
                    if (info.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@ChooseGroupActivity,info.body.errorMessage)
                        return
                    }
                    // The "all" row is added only after a successful response; its empty id is the
                    // value rightClick treats as "all".
                    val all = getString(R.string.all)
                    val workInfo = ApprovalSelectInfo("",all)
                    // Rows are appended, not replaced, so each extra call to reqGroupList would
                    // add duplicate rows.
                    mChooseData.add(workInfo)

                    /**
                     * 给分组初始化默认数据
                     */
                    for (group in info.body.groupInfoList){
                        mChooseData.add(ApprovalSelectInfo(group.groupId, group.groupName))
                    }

                    // mChooseData was handed to the adapter before it was filled, so the adapter
                    // has to be told to redraw.
                    chooseAdapter.notifyDataSetChanged() //更新数据

                }

                override fun onDispose(d: Disposable) {
                }

                // On a failure the list stays empty, and confirming then returns "".
                override fun onFailure(e: Throwable) {
                }
            })
    }
}
