/*
 * Shows a paged list of a company's workers, loaded from a server into a RecyclerView inside a
 * pull-to-refresh layout. setContentView wires the adapter and listeners, and it needs setHeader
 * to have bound the views first. A refresh resets paging to the first page, and a load-more moves
 * it forward. Each one calls the plain request or, once a group has been picked in
 * ChooseGroupActivity, the group request. Both requests fill mData, which the adapter shares: the
 * first page replaces the list, later pages are appended, and a failure rolls back the paging
 * counters.
 */
package com.zenbetec.laoyibao.module.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenbetec.laoyibao.Base.ui.BaseFragment
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.WorkerListInfo
import com.zenbetec.laoyibao.model.WorkerListInfo.WorkerInfo
import com.zenbetec.laoyibao.module.activity.ChooseGroupActivity
import com.zenbetec.laoyibao.module.activity.SearchWorkerActivity
import com.zenbetec.laoyibao.module.activity.WorkDetailInfoActivity
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory
import io.reactivex.disposables.Disposable

class WorkFragment : BaseFragment() {

    /**
     * One-based page number sent to the server and compared with the response's totalPage to
     * decide whether more pages exist.
     */
    private var pageNo: Int = 1
    /**
     * One-based offset of the page's first record, moved in steps of pageNum, so page n starts at
     * 1 + (n - 1) * 20; page 3 gives 41.
     */
    private var startIndex: Int = 1
    /**
     * Set after every successful response and read by the load-more listener to choose between
     * requesting another page or showing no more data.
     */
    private var isHasNextPage: Boolean = true
    private val pageNum = 20
    /**
     * The same list instance is handed to WorkAdapter and never reassigned, so clearing or
     * appending here and then calling notifyDataSetChanged updates the rows.
     */
    private var mData: MutableList<WorkerInfo> = mutableListOf()
    /**
     * Comes from the fragment arguments and is forwarded unchanged to both requests and to
     * SearchWorkerActivity.
     */
    private var dataState: Int = 0
    /**
     * Assigned only in onActivityResult; it is read only after isFromChoose is true, and the &&
     * short-circuits, so it is never read before it is set.
     */
    private lateinit var groupId: String
    private lateinit var userName: String
    /**
     * Becomes true once a group is chosen and stays true, switching every later refresh and
     * load-more to the group request.
     */
    private var isFromChoose = false
    private lateinit var companyId: String
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: WorkAdapter
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var tv_count: TextView
    private lateinit var tv_choose: TextView
    private lateinit var iv_search: ImageView

    override fun getContentLayout(): Int {
        return R.layout.fragment_work
    }

    override fun refreshData() {

    }

    /**
     * Fills the request parameters from the arguments and the stored user name; it must run before
     * any request is built, since those fields are lateinit or feed the request body.
     */
    override fun initData(arguments: Bundle) {
        companyId = arguments.getString(BundleKeys.COMPANY_ID)
        dataState = arguments.getInt(BundleKeys.STATE)
        userName = SPUtil.get(context!!, SPUtil.USER_NAME, "") as String
    }

    override fun setHeader() {
        recyclerView = mRootView!!.findViewById(R.id.work_manager)
        smartRefreshLayout = mRootView!!.findViewById(R.id.refreshLayout)
        tv_count = mRootView!!.findViewById(R.id.tv_count)
        tv_choose = mRootView!!.findViewById(R.id.tv_choose)
        iv_search = mRootView!!.findViewById(R.id.person_search)
    }

    override fun setContentView() {
        mAdapter = WorkAdapter(R.layout.item_company_work, mData)
        recyclerView?.adapter = mAdapter
        smartRefreshLayout.autoRefresh()
        smartRefreshLayout.setOnRefreshListener {
            // Clears the no-more-data state set by finishLoadmoreWithNoMoreData, so loading more
            // works again after a refresh.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.resetNoMoreData()
            pageNo = 1
            startIndex = 1
            if (isFromChoose && !TextUtils.isEmpty(groupId)) {
                reqWorkerListByGroup()
            } else {
                reqWorkerList()
            }
        }
        smartRefreshLayout.setOnLoadmoreListener {
            if (isHasNextPage) {
                // Both counters move together; from page 1 and startIndex 1, one load-more gives
                // page 2 and startIndex 21.
                pageNo++
                startIndex += pageNum
                if (isFromChoose && !TextUtils.isEmpty(groupId)) {
                    reqWorkerListByGroup()
                } else {
                    reqWorkerList()
                }
            } else {
                // Ends the load-more spinner and marks the list as complete without sending a
                // request.
                smartRefreshLayout.finishLoadmoreWithNoMoreData()
            }

        }
        // The position indexes mData directly, which matches the rows because the adapter holds
        // this same list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, WorkDetailInfoActivity::class.java).putExtra(BundleKeys.WORKER_ID, mData[position].workerId))
        }
        tv_choose.setOnClickListener {
            // Request code 101 is sent here, but onActivityResult checks only the result code.
            startActivityForResult(Intent(context, ChooseGroupActivity::class.java).putExtra(BundleKeys.COMPANY_ID, companyId), 101)
        }
        iv_search.setOnClickListener {
            startActivity(Intent(context, SearchWorkerActivity::class.java).putExtra(BundleKeys.COMPANY_ID, companyId).putExtra(BundleKeys.STATE, dataState))
        }
    }

    //创建请求
    private fun reqWorkerList() {
        val myJSONObject = MyJSONObject()
        myJSONObject.put("userName", userName)
        myJSONObject.put("companyId", companyId)
        myJSONObject.put("pageNo", pageNo)
        myJSONObject.put("startIndex", startIndex)
        myJSONObject.put("pageNum", pageNum)
        myJSONObject.put("dataState", dataState)
        // The plain JSON body is wrapped by HeadInput together with the request URL constant, and
        // its string form is what the API call receives.
        val request = HeadInput.getInstance().encodeRequestToObj(myJSONObject, REQUEST_URL.GET_WORKER_INFO_LIST_REQ)

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getWorkerInfoListReq(request.toString()),
                object : BaseObserver<ReponseInfo<WorkerListInfo>>(context!!, false, false, false) {
                    override fun onDispose(d: Disposable) {
                        setDismiss()
                    }

                    override fun onSuccees(t: ReponseInfo<WorkerListInfo>) {
                        // A non-success error code is shown as a toast and then routed through
                        // onFailure, so the counters roll back and both spinners stop just as on a
                        // network error.
                        if (t.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(context!!, t.body.errorMessage)
                            onFailure(Throwable(t.body.errorMessage))
                            return
                        }
                        // With totalPage 3, pages 1 and 2 leave more to load, and page 3 sets this
                        // to false.
                        isHasNextPage = pageNo < t.body.totalPage

                        // Only the first page resets the list and updates the total count label;
                        // later pages only append.
                        if (pageNo == 1) {
                            tv_count.text = getString(R.string.total_number_agree, t.body.dataTotal)
                            mData.clear()
                        }
                        mData.addAll(t.body.workerInfoList)
                        mAdapter.notifyDataSetChanged()
                        // Both finish calls are made because the same callback serves a refresh
                        // and a load-more.
                        smartRefreshLayout!!.finishRefresh()
                        smartRefreshLayout!!.finishLoadmore()
                    }

                    // A failure on page 1 leaves the counters unchanged, so the next refresh asks
                    // for page 1 again.
                    override fun onFailure(e: Throwable) {
                        // A failed load-more asks for the same page again next time.
                        if (pageNo > 1) { pageNo--; startIndex -= pageNum }
                        smartRefreshLayout!!.finishRefresh()
                        smartRefreshLayout!!.finishLoadmore()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful choice resets paging and sets the group mode, and autoRefresh then fires
        // the refresh listener, which takes the group branch.
        if (resultCode == Activity.RESULT_OK) {
            mData.clear()
            pageNo = 1
            startIndex = 1
            isFromChoose = true
            // The chosen group id comes back in the result extra under BundleKeys.TYPE.
            groupId = data!!.getStringExtra(BundleKeys.TYPE)
            smartRefreshLayout!!.autoRefresh()
        }
    }

    /**
     * Sends the same fields as reqWorkerList plus groupId to the group endpoint, and it handles
     * success and failure the same way, except that it finds the refresh layout through view
     * instead of the field.
     */
    private fun reqWorkerListByGroup() {
        val myJSONObject = MyJSONObject()
        myJSONObject.put("userName", userName)
        myJSONObject.put("companyId", companyId)
        myJSONObject.put("pageNo", pageNo)
        myJSONObject.put("startIndex", startIndex)
        myJSONObject.put("dataState", dataState)
        myJSONObject.put("groupId", groupId)
        myJSONObject.put("pageNum", pageNum)
        val request = HeadInput.getInstance().encodeRequestToObj(myJSONObject, REQUEST_URL.GET_WORKER_INFO_LIST_BY_GROUP_REQ)

        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getWorkerInfoListByGroupReq(request.toString()),
                object : BaseObserver<ReponseInfo<WorkerListInfo>>(context!!, false, false, false) {
                    override fun onDispose(d: Disposable) {
                        setDismiss()
                    }

                    override fun onSuccees(t: ReponseInfo<WorkerListInfo>) {
                        if (t.body.errorCode != ResponseCode.SUCCESS) {
                            ToastUtils.showShort(context!!, t.body.errorMessage)
                            onFailure(Throwable(t.body.errorMessage))
                            return
                        }
                        isHasNextPage = pageNo < t.body.totalPage
                        if (pageNo == 1) {
                            tv_count.text = getString(R.string.total_number_agree, t.body.dataTotal)
                            mData.clear()
                        }
                        mData.addAll(t.body.workerInfoList)
                        mAdapter.notifyDataSetChanged()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadmore()
                    }

                    override fun onFailure(e: Throwable) {
                        if (pageNo > 1) { pageNo--; startIndex -= pageNum }
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadmore()
                    }
                })
    }

    /**
     * Binds each row's name and group name, and hides tv_agree on every row.
     */
    class WorkAdapter(layoutResId: Int, data: MutableList<WorkerInfo>) : BaseQuickAdapter<WorkerInfo, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: WorkerInfo) {
            val tvName = helper.getView<TextView>(R.id.tv_name)
            tvName.text = item!!.name
            val tvAgree = helper.getView<TextView>(R.id.tv_agree)
            tvAgree.visibility = View.GONE
            val tvStyle = helper.getView<TextView>(R.id.tv_style)
            tvStyle.text = item!!.groupName
        }
    }
}
