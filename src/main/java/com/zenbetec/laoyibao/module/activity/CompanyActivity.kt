/*
 * Shows one company as a two-tab pager of worker lists, and lets the user request personnel
 * permissions for it. initData reads the company name and id from the launching intent, and the
 * project id and user name from SPUtil. It then builds two WorkFragment instances that differ only
 * in their STATE argument. setContentView hands them to the pager adapter, whose tabs take their
 * titles from the titles array by the same index. The title bar's right action sends the
 * permission request, and a SUCCESS reply opens ChooseClassActivity with the same company name and
 * id.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import com.zenbetec.laoyibao.Base.view.MyTitleBar
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.module.fragment.WorkFragment
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.NetApi
import com.zenbetec.laoyibao.network.REQUEST_URL
import com.zenbetec.laoyibao.network.ResponseCode
import com.zenbetec.laoyibao.network.RetrofitFactory
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_company.*

class CompanyActivity : BaseActivity() {
    // Assigned in initData from the intent and read by setHeader, so initData has to run first or
    // the lateinit access throws.
    private lateinit var companyName: String
    private lateinit var companyId: String
    private var projectId: Int = 0
    private lateinit var userName: String
    // Indexed in step with fragmentList: position 0 is the on-job tab and position 1 the off-job
    // tab, so both must keep the same length.
    private var titles =arrayOfNulls<String>(2)
    private var fragmentList = mutableListOf<Fragment>()
    override fun getContentLayout(): Int =R.layout.activity_company

    override fun setHeader() {
        titlebar.setTitle(companyName)
        titlebar.setTitleClick(object : MyTitleBar.TitleClick {
            override fun backClick() {

            }

            override fun rightClick() {
                addPersonnelPermissionsReq()
            }

            override fun rightIcon() {
            }
        })
    }

    override fun initData() {
        companyName = intent.getStringExtra(BundleKeys.COMPANY_NAME)
        companyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        // Falls back to 0 and to an empty user name when nothing is stored; the as casts throw if
        // a different type was saved under these keys.
        projectId = SPUtil[this, SPUtil.PROJECT_ID,0] as Int
        userName = SPUtil[this, SPUtil.USER_NAME,""] as String
        titles[0]=getString(R.string.on_job)
        titles[1]=getString(R.string.off_job)
        val fragment1= WorkFragment()
        val bundle1=Bundle()
        bundle1.putString(BundleKeys.COMPANY_ID,companyId)
        // STATE 0 pairs with titles[0], and STATE 1 below pairs with titles[1], so the order of
        // adding to fragmentList decides which list each tab shows.
        bundle1.putInt(BundleKeys.STATE,0)
        fragment1.arguments = bundle1
        val fragment2= WorkFragment()
        val bundle2=Bundle()
        bundle2.putString(BundleKeys.COMPANY_ID,companyId)
        bundle2.putInt(BundleKeys.STATE,1)
        fragment2.arguments = bundle2
        fragmentList.add(fragment1)
        fragmentList.add(fragment2)
    }

    override fun setContentView() {
        company_viewpager.adapter=fragmentPagerAdapter
        company_tablayout.setupWithViewPager(company_viewpager)
    }
    // Created with the activity, but it reads fragmentList and titles only when the pager asks, so
    // the entries filled in by initData are seen as long as initData runs before setContentView.
    var fragmentPagerAdapter:FragmentPagerAdapter=object : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
/**
 * 申请人员权限，成功后进入选班页面
 */
private fun addPersonnelPermissionsReq() {
    // Sends userName and projectId, wrapped by HeadInput with the request URL constant, and
    // navigates only when the reply's errorCode equals SUCCESS; any other code shows the server's
    // errorMessage as a toast.
    val jsonObject = MyJSONObject()
    jsonObject.put("userName", userName)
    jsonObject.put("projectId", projectId)
    val obj = HeadInput.instance.encodeRequestToObj(
        jsonObject, REQUEST_URL.ADD_PERSONNEL_PERMISSIONS_REQ
    )
    NetApi.toSubscribe(RetrofitFactory.instance.API().addPersonnelPermissionsReq(obj.toString())
        , object : BaseObserver<ReponseInfo<ResultCode>>(this,false,false,false) {
            override fun onSuccees(info: ReponseInfo<ResultCode>) {
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@CompanyActivity, info.body.errorMessage)
                } else {
                    startActivity(Intent(this@CompanyActivity, ChooseClassActivity::class.java).putExtra(BundleKeys.COMPANY_NAME, companyName)
                            .putExtra(BundleKeys.COMPANY_ID,companyId))
                }
            }
            override fun onDispose(d: Disposable) {
            }

            override fun onFailure(e: Throwable) {
            }
        })
}
}
