/*
 * Searches one company's workers by a typed key and shows the matches in a paged list with
 * pull-to-refresh and load-more. initData takes the company id and data state from the Intent and
 * the user name from preferences. setContentView puts the adapter over the shared mData list and
 * registers the listeners. The search action and refresh both restart at page 1, and load-more
 * moves to the next page. Every path goes through reqWorkerList, whose observer either replaces or
 * appends to mData and then stops the refresh indicators. Emptying the text box clears the list
 * locally without sending a request.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.KeyboardUtils
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.WorkerListInfo
import com.zenbetec.laoyibao.module.fragment.WorkFragment
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory

import exocr.view.StatuBarCompat

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_search_worker.*

class SearchWorkerActivity : BaseActivity() {

    private lateinit var userName: String
    // The 1-based page number sent to the server. Search and refresh reset it to 1, load-more
    // increments it, and onFailure steps it back when a later page fails.
    private var pageNo = 1
    // Gates load-more. It is recomputed from each successful response by comparing pageNo with the
    // server's reported page count.
    private var isHasNextPage = true
    private lateinit var companyId: String
    // The step added to startIndex on each load-more, so pages 1, 2 and 3 send startIndex 1, 11
    // and 21.
    private val pageNum = 10
    // The adapter holds this same list object. It must therefore be changed in place with clear
    // and addAll, followed by notifyDataSetChanged, and never reassigned.
    private var mData: MutableList<WorkerListInfo.WorkerInfo> = ArrayList()
    private lateinit var mAdapter: WorkFragment.WorkAdapter
    private var startIndex = 1
    // Read from the Intent with a default of 0 and forwarded unchanged in every request.
    private var dataState = 0
    override fun getContentLayout() = R.layout.activity_search_worker

    override fun setHeader() {
        // On Lollipop and above, the status_view placeholder is given the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val llp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            llp.height = StatuBarCompat.getStateBarHeight(this)
            val mChildView = findViewById<View>(R.id.status_view)
            mChildView.layoutParams = llp
        }

        tvApprovalSearchClose.setOnClickListener {
            // Closing resets paging and empties the list before finishing the screen.
            pageNo = 1
            mData.clear()
            finish()
        }
    }

    override fun initData() {
        companyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        dataState = intent.getIntExtra(BundleKeys.STATE,0)
        // The empty-string default is used when no user name has been stored.
        userName = SPUtil[this, SPUtil.USER_NAME, ""] as String
    }

    override fun setContentView() {
        mAdapter = WorkFragment.WorkAdapter(R.layout.item_company_work, mData)
        rv_search.adapter = mAdapter
        // 注册刷新监听器
        refreshLayout.setOnRefreshListener {
            //刷新操作
            refreshLayout.resetNoMoreData()
            // Resetting both counters makes the next response replace mData instead of appending
            // to it.
            pageNo = 1
            startIndex = 1
            reqWorkerList()
        }

        // 注册上拉分页监听器
        refreshLayout.setOnLoadmoreListener {

            if (isHasNextPage) { //判断加载下一页的条件,一般是count
                // pageNo and startIndex advance together here, and onFailure reverses both
                // together.
                pageNo++
                startIndex += pageNum
                reqWorkerList()
            } else {
                refreshLayout.finishLoadmoreWithNoMoreData() //没有啦
            }

        }
        // position indexes mData directly, which works because the adapter shows that same list.
        mAdapter.setOnItemClickListener { _, _, position ->

            startActivity(Intent(this@SearchWorkerActivity, WorkDetailInfoActivity::class.java)
                .putExtra(BundleKeys.WORKER_ID, mData[position].workerId))
        }
        // On the keyboard's search action, the search restarts from page 1 and the keyboard is
        // hidden. Returning false leaves the action unconsumed.
        et_search.setOnEditorActionListener { p0, actionId, p2 ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNo =1
                startIndex = 1
                reqWorkerList()
                KeyboardUtils.hideSoftInput(this@SearchWorkerActivity)
            }
            false
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Once the text becomes empty, the results are dropped so that stale matches are
                // not shown for an empty key.
                if (TextUtils.isEmpty(editable)) {
                    pageNo = 1
                    mData.clear()
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun reqWorkerList() {
        // With an empty key, no request is sent. Both indicators are still stopped so that a pull
        // or load-more spinner does not keep running.
        if (TextUtils.isEmpty(et_search.text.toString())) {
            ToastUtils.showShort(this@SearchWorkerActivity, R.string.please_name_search)
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadmore()
            return
        }
        // The body carries the user, company, key, paging values and dataState. HeadInput encodes
        // it with the endpoint constant, and it is sent as a string.
        val request = HeadInput.getInstance()
            .encodeRequestToObj(MyJSONObject()
                .put("userName", userName)
                .put("companyId", companyId)
                .put("searchKey", et_search.text.toString())
                .put("pageNo", pageNo)
                .put("startIndex", startIndex)
                .put("dataState", dataState)
                , REQUEST_URL.GET_SEARCH_RESULT_LIST_REQ)

        NetApi.toSubscribe(
            RetrofitFactory.instance.API().getSearchResultListReq(request.toString()), object :
                BaseObserver<ReponseInfo<WorkerListInfo>>(this@SearchWorkerActivity) {
                override fun onSuccees(response: ReponseInfo<WorkerListInfo>) {
                    // A nonzero errorCode shows the server message and is then handled as a failure;
                    // the list stays as it was.
                    if (response.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@SearchWorkerActivity, response.body.errorMessage)
                        onFailure(Throwable(response.body.errorMessage))
                        return
                    }
                    // For example, if pageNo is 2 and the server reports 3, more pages remain. If
                    // the server reports 2, the next load-more shows no more data.
                    isHasNextPage = pageNo < response.body.pageNo
                    // Page 1 replaces the list, and any later page is appended to it.
                    if (pageNo == 1) mData.clear()
                    mData.addAll(response.body.workerInfoList)
                    // The hint shows only when the list is still empty after this response.
                    tv_hint.visibility = if (mData.size == 0) View.VISIBLE else View.GONE
                    mAdapter.notifyDataSetChanged()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadmore()
                }

                // On failure the indicators stop, a load-more's page is asked again next time, and
                // the list is left unchanged.
                override fun onFailure(t: Throwable) {
                    // For example, if a load-more for page 3 (startIndex 21) fails, the counters
                    // return to page 2 and startIndex 11.
                    if (pageNo > 1) { pageNo--; startIndex -= pageNum }
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadmore()
                }

                // When the subscription is disposed, it calls the base activity's setDismiss.
                override fun onDispose(d: Disposable) {
                    setDismiss()
                }
            })
    }
}
