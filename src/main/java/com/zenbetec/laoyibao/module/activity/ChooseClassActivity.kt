/*
 * Lets the user pick a company and then one of its groups, and after the camera and storage
 * permissions are granted opens the ID-card flow with the chosen ids. Both choices are made in
 * PleaseChooseActivity, and their results come back through onActivityResult, which updates the
 * labels and the ids. The group list comes from one of two places: the groupList of a picked
 * company, or a worker-config request made on the first group click when the caller passed a
 * company name. openCamera leads, through EasyPermissions, to openCameraFinally and then to
 * nextStep, which checks both ids before moving on.
 */
package com.zenbetec.laoyibao.module.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.zenbetec.laoyibao.Base.intentioc.NotProguard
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

import kotlinx.android.synthetic.main.activity_choose_class.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class ChooseClassActivity : BaseActivity() {

    /**
     * Request codes that tell the two PleaseChooseActivity picks apart in onActivityResult; the
     * TYPE extra sent with them is 1 for a company and 2 for a group.
     */
    private val IS_COMPANY_TYPE = 1001
    private val IS_GRAPE_TYPE = 1002
    /**
     * An empty string means nothing has been chosen yet, which is what nextStep checks.
     */
    private var mCompanyId: String = ""
    private var mGrapeId: String = ""
    private var projectId = 0
    /**
     * Candidate groups for the current company, passed to the group picker; they are filled either
     * from a picked company's groupList or by loadWorkerConfig.
     */
    private var mGrapeInfo: ArrayList<GroupListInfo.GroupInfo> = arrayListOf() //分组信息
    /**
     * Holds the name passed in by the caller, but loadWorkerConfig blanks it after its first
     * fetch, so it also acts as a "still needs fetching" flag.
     */
    private lateinit var companyName: String //单位名字
    private lateinit var userName:String

    override fun getContentLayout(): Int = R.layout.activity_choose_class

    override fun setHeader() {}

    override fun initData() {
        // Falls back to 0 when no project id is stored.
        projectId = SPUtil.get(this,SPUtil.PROJECT_ID,0) as Int
        userName = SPUtil.get(this,SPUtil.USER_NAME,"") as String
        companyName = intent.getStringExtra(BundleKeys.COMPANY_NAME)
        mCompanyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        mCircleLineView.setType(1)
    }

    override fun setContentView() {
        // This reads companyName, so initData must already have set it.
        if(!TextUtils.isEmpty(companyName)){
            tv_company.text = companyName
        }

        //选择单位
        rl_choose_company.setOnClickListener {
            startActivityForResult(
                Intent(this, PleaseChooseActivity::class.java)
                    .putExtra(BundleKeys.TYPE, 1),
                IS_COMPANY_TYPE
            )
        }

        //选择分组
        rl_choose_grape.setOnClickListener {
            if (TextUtils.isEmpty(mCompanyId)){
                ToastUtils.showShort(this,R.string.please_chose_company)
                return@setOnClickListener
            }
            //重新选择代表重新拉取数据
            if (TextUtils.isEmpty(companyName)){
                startActivityForResult(
                        Intent(this, PleaseChooseActivity::class.java)
                                .putExtra(BundleKeys.TYPE, 2)
                                .putParcelableArrayListExtra(BundleKeys.INFO,mGrapeInfo),
                        IS_GRAPE_TYPE
                )
            }else{
                loadWorkerConfig()
            }
        }

        //下一步
        tv_next_step.setOnClickListener {
            openCamera()
        }
    }

    //拉取分组信息
    private fun loadWorkerConfig(){
        // The request carries only userName and projectId; the response lists every unit, and the
        // groups are then narrowed down by mCompanyId.
        val param = MyJSONObject()
        val headInput = HeadInput.getInstance()
        param.put("userName",userName)
        param.put("projectId",projectId)
        val jsonParam = headInput.encodeRequestToObj(param,REQUEST_URL.GET_ADD_WORKER_CONFIG_REQ)
        NetApi.toSubscribe(RetrofitFactory.getInstance().API().getAddWorkerConfigReq(jsonParam.toString()), object : BaseObserver<ReponseInfo<WorkerConfigInfo>>(this){
            override fun onSuccees(info: ReponseInfo<WorkerConfigInfo>) {
                // On an error code the message is shown and the picker is not opened.
                if (info.body.errorCode != ResponseCode.SUCCESS){
                    ToastUtils.showShort(this@ChooseClassActivity,info.body.errorMessage)
                    return
                }

                companyName = ""
                mGrapeInfo.clear()
                // If no unit matches mCompanyId, the picker opens with an empty list.
                for (unit in info.body.unitInfoList){
                    if(unit.unitId == mCompanyId){
                        mGrapeInfo.addAll(unit.groupList)
                    }
                }

                startActivityForResult(
                        Intent(this@ChooseClassActivity, PleaseChooseActivity::class.java)
                                .putExtra(BundleKeys.TYPE, 2)
                                .putParcelableArrayListExtra(BundleKeys.INFO,mGrapeInfo),
                        IS_GRAPE_TYPE
                )
            }

            override fun onDispose(d: Disposable) {
            }

            // Failures are not handled here, so the group picker just doesn't open.
            override fun onFailure(e: Throwable) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier selection as it was.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == IS_COMPANY_TYPE){
                // Changing the company swaps in that company's groups and clears the chosen group,
                // so a group from the previous company can't go on to nextStep.
                mGrapeInfo.clear()
                val companyInfo = data!!.getParcelableExtra(BundleKeys.INFO) as WorkerConfigInfo.UnitInfo
                tv_company.text = companyInfo.unitName
                mCompanyId = companyInfo.unitId
                mGrapeInfo.addAll(companyInfo.groupList)
                tv_grape.text = null //选择分组置空
                mGrapeId = ""
            }else if (requestCode == IS_GRAPE_TYPE ){
                val grapeInfo = data!!.getParcelableExtra(BundleKeys.INFO) as GroupListInfo.GroupInfo
                tv_grape.text = grapeInfo.groupName
                mGrapeId = grapeInfo.groupId
            }
        }
    }

    /**
     * 打开相机
     */
    private fun openCamera(){
        // Request code 2 matches @AfterPermissionGranted(2) on openCameraFinally; EasyPermissions
        // calls that method once all three permissions are granted, including when they already
        // were, and otherwise shows the rationale dialog.
        EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA).setRationale(getString(R.string.need_permission_camera))
            .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build())
    }

    /**
     * 打开相机(授权)
     */
    @AfterPermissionGranted(2)
    @NotProguard
    private fun openCameraFinally(){
        // EasyPermissions calls this by reflection through the annotation, so it has no direct
        // caller in this class.
        nextStep()
    }

    /**
     * 下一步
     */
    private fun nextStep(){
        // These checks run only after the permissions are granted, so a missing selection is
        // reported after the permission prompt.
        if (mCompanyId == ""){
            ToastUtils.showShort(this,R.string.please_chose_company)
            return
        }

        if (mGrapeId == ""){
            ToastUtils.showShort(this,R.string.please_chose_grape)
            return
        }

        // With "IdHint" false, which is the default, the hint screen is shown first; with true the
        // flow goes straight to IdcardActivity, and only that path carries PROJECT_ID.
        val skipHint = SPUtil.get(this, "IdHint",false) as Boolean
        startActivity(if (skipHint)
            Intent(this, IdcardActivity::class.java)
                .putExtra(BundleKeys.COMPANY_ID, mCompanyId)
                .putExtra(BundleKeys.GRAPE_ID, mGrapeId)
                .putExtra(BundleKeys.PROJECT_ID, projectId)
        else
            Intent(this, IndentifyHintActivity::class.java)
                .putExtra(BundleKeys.COMPANY_ID, mCompanyId)
                .putExtra(BundleKeys.GRAPE_ID, mGrapeId))
    }
}
