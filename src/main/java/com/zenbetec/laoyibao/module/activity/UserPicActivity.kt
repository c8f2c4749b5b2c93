/*
 * Shows the user's head picture and lets the user replace it with a gallery or camera image,
 * upload it and report the new address back to the caller. A tap on iv_right opens a popup, and
 * the chosen source first asks for permissions and then hands off to UcropUtil. The picked image
 * comes back in onActivityResult, is shown at once, and goes to the QiNiu upload, whose returned
 * URL feeds one of two server requests chosen by mType. Only a successful server reply updates
 * photoUrl and changeFace, and both back paths read these to decide whether to set a result.
 */
package com.zenbetec.laoyibao.module.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.zenbetec.laoyibao.Base.intentioc.NotProguard
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.QiNiuUtil
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.utils.UcropUtil
import com.zenbetec.laoyibao.Base.utils.ViewUtils
import com.zenbetec.laoyibao.Base.view.ChoosePhotoPopwindow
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
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.io.FileInputStream
import kotlinx.android.synthetic.main.activity_user_pic.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class UserPicActivity : BaseActivity() {
    /**
     * Picture URL that is shown and returned to the caller. It starts as the IMAGE_URL extra and
     * is overwritten only after the server accepts an upload.
     */
    private var photoUrl: String? = null
    /** The uploaded picture's URL while the server has not yet accepted it. */
    private var newUrl: String? = null
    private lateinit var photoPopwindow: ChoosePhotoPopwindow
    /**
     * A value of 1 sends uploads through setWorkFaceImag and any other value through
     * setInfoFaceImag. A value of 2 also makes initData load projectId and mWorkId.
     */
    private var mType: Int = 0
    private var projectId: Int = 0
    private lateinit var userName: String
    /**
     * Becomes true after the first accepted upload and never goes back to false, so from then on
     * both back paths send photoUrl back with RESULT_OK.
     */
    private var changeFace: Boolean = false
    /**
     * Assigned only when mType is 2, and read only by setInfoFaceImag.
     */
    private lateinit var mWorkId: String


    @SuppressLint("ResourceAsColor")
    override fun setHeader() {
        // The status bar spacer is sized to the bar height only on Lollipop and later; older
        // versions keep the size from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.height = StatuBarCompat.getStateBarHeight(this)
            status_view.setLayoutParams(params)
        }
        StatuBarCompat.setColor(this, resources.getColor(R.color.color_101010), 50)
        //点击拍照上传头像
        iv_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                choosePic();
            }
        })
        //点击回调给上个页面需要更新的值
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without an accepted upload no result is set, so the caller gets the activity's
                // default canceled result.
                if (changeFace) {
                    val intent: Intent = Intent()
                    intent.putExtra(BundleKeys.IMAGE_URL, photoUrl)
                    setResult(RESULT_OK, intent)
                }
                finish()
            }
        });
    }

    override fun initData() {
        //获取需要显示的信息
        userName = SPUtil[this, SPUtil.USER_NAME, ""] as String;
        // May be null when the caller passed no IMAGE_URL extra.
        photoUrl = getIntent().getStringExtra(BundleKeys.IMAGE_URL)
        mType = getIntent().getIntExtra(BundleKeys.TYPE, 0);
        // Project and worker id are only needed by the face-info request; for other types
        // projectId stays 0.
        if (mType == 2) {
            projectId = SPUtil[this, SPUtil.PROJECT_ID, 0] as Int;
            mWorkId = getIntent().getStringExtra(BundleKeys.WORKER_ID);
        }

    }

    override fun setContentView() {
        // Reads photoUrl, so initData must already have run.
        Glide.with(this).load(photoUrl).into(user_info_head_pic);
    }

    fun choosePic() {
        // A new popup is built on every tap and replaces the one held in photoPopwindow.
        photoPopwindow = ChoosePhotoPopwindow(this);
        photoPopwindow.setClickBack(object : ChoosePhotoPopwindow.ClickBack {
                                        override fun click(type: Int) {
                                            photoPopwindow.dismiss();
                                            // Type 1 means gallery; every other value falls
                                            // through to the camera.
                                            if (type == 1) {
                                                openGallery()
                                            } else {
                                                openCamera();
                                            }
                                        }
                                    }
        )
        photoPopwindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
                                                override fun onDismiss() {
                                                    ViewUtils.lightOff(this@UserPicActivity);
                                                }
                                            }
        )
        // lightUp runs just before the popup appears and the dismiss listener calls lightOff, so
        // the two calls stay paired however the popup closes.
        ViewUtils.lightUp(this);
        photoPopwindow.showAtLocation(user_info_head_pic, Gravity.BOTTOM, 0, 0);
    }

    override fun getContentLayout(): Int = R.layout.activity_user_pic;


    private fun openGallery() {
        // Request code 1 ties this request to openGalleryFinally, which EasyPermissions runs once
        // all listed permissions are held. A rationale dialog with confirm and cancel buttons is
        // shown when needed.
        EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 1, *arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ).setRationale(getString(R.string.need_permission))
            .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build())

    }


    private fun openCamera() {
        // Asks for the same storage permissions plus CAMERA, under code 2, so that
        // openCameraFinally runs once they are granted.
        EasyPermissions.requestPermissions(PermissionRequest.Builder(this, 2, *arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ).setRationale(getString(R.string.need_permission_camera))
            .setPositiveButtonText(R.string.confirm).setNegativeButtonText(R.string.cancel).build())

    }

    @AfterPermissionGranted(1)
    private fun openGalleryFinally() {
        UcropUtil.openGallery(this, 1);
    }


    @AfterPermissionGranted(2)
    @NotProguard
    private fun openCameraFinally() {
        UcropUtil.openCamera(this);
    }

    /**
     * Decodes the file at the given path; use closes the stream even if decoding throws.
     */
    fun getLocalBitmap(url: String): Bitmap {
        return FileInputStream(url).use { fis -> BitmapFactory.decodeStream(fis) }  ///把流转化为Bitmap图片
    }

    fun setInfoFaceImag(image: String) {
        // The QiNiu observable uploads the local file and emits its stored URL. concatMap waits
        // for that URL before it builds the server request, so the request is sent only after the
        // upload has finished.
        NetApi.toSubscribe(QiNiuUtil.newInstance().getObservable(image))
            .concatMap(object : Function<String, Observable<ReponseInfo<ResultCode>>> {
                override fun apply(imageUrl: String): Observable<ReponseInfo<ResultCode>> {
                    val json = MyJSONObject();
                    json.put("userName", userName);
                    json.put("workerId", mWorkId);
                    json.put("projectId", projectId);
                    // photoUrl holds the picture the server last accepted and is sent as the old
                    // address; it is replaced only once the server accepts the new one.
                    json.put("oldHeadIconLinkOnMachineAddress", photoUrl);
                    json.put("headIconLinkOnMachineAddress", imageUrl);
                    // Kept aside so that onSuccees can adopt it. photoUrl must not change yet,
                    // because it was just sent as the old address.
                    newUrl = imageUrl;
                    val request = HeadInput.getInstance().encodeRequestToObj(json, REQUEST_URL.MODIFY_FACE_INFO_REQ);
                    return NetApi.toSubscribe(
                        RetrofitFactory.getInstance().API().modifyFaceInfoReq(request.toString())
                    );

                }
            }).subscribe(object : BaseObserver<ReponseInfo<ResultCode>>(this) {
                override fun onDispose(d: Disposable) {
                }

                override fun onSuccees(info: ReponseInfo<ResultCode>) {
                    // On a server error code the message is toasted and photoUrl keeps the earlier
                    // picture, even though the view already shows the new local file.
                    if (info.body.errorCode != ResponseCode.SUCCESS) {
                        ToastUtils.showShort(this@UserPicActivity, info.body.errorMessage);
                        return;
                    }
                    photoUrl = newUrl;
                    changeFace = true;
                }

                // Nothing here changes, so photoUrl and changeFace keep their earlier values.
                override fun onFailure(e: Throwable) {
                }
            })
    }


    /**
     * Worker version of the upload. Once the file is uploaded it sends only the user name and the
     * new address to the worker-info request, and it handles success the same way as
     * setInfoFaceImag.
     */
    fun setWorkFaceImag(image: String) {
        NetApi.toSubscribe(QiNiuUtil.newInstance().getObservable(image)).concatMap(object : Function<String, Observable<ReponseInfo<ResultCode>>> {
            override fun apply(imageUrl: String): Observable<ReponseInfo<ResultCode>> {
                newUrl = imageUrl
                val json = MyJSONObject()
                json.put("userName", userName);
                json.put("headIconLinkAddress", imageUrl);
                val request = HeadInput.getInstance().encodeRequestToObj(json, REQUEST_URL.MODIFY_WORKER_INFO_REQ);
                return NetApi.toSubscribe(RetrofitFactory.getInstance().API().modifyWorkerInfoReq(request.toString()));

            }
        }).subscribe(object : BaseObserver<ReponseInfo<ResultCode>>(this) {
            override fun onDispose(d: Disposable) {
            }

            override fun onSuccees(info: ReponseInfo<ResultCode>) {
                if (info.body.errorCode != ResponseCode.SUCCESS) {
                    ToastUtils.showShort(this@UserPicActivity, info.body.errorMessage);
                    return;
                }
                photoUrl = newUrl;
                changeFace = true;
            }

            override fun onFailure(e: Throwable) {
            }
        })
    }

    /**
     * The hardware back key mirrors the back button. The result must be set before super finishes
     * the activity, or it would not reach the caller.
     */
    override fun onBackPressed() {
        if (changeFace) {
            val intent: Intent = Intent();
            intent.putExtra(BundleKeys.IMAGE_URL, photoUrl);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picture-selector results are handled; cancelled picks and other request codes are
        // ignored.
        if (resultCode == RESULT_OK) {           // 结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    var selectList = PictureSelector.obtainMultipleResult(data);
                    // Takes the compressed path of the first selected item, so the selector has to
                    // return at least one item with compression on.
                    val url = selectList.get(0).compressPath
                    // The local file is shown right away, before the upload finishes.
                    Glide.with(this).load(getLocalBitmap(url)).into(user_info_head_pic);
                    // Type 1 updates the worker record; every other type goes to the face-info
                    // request.
                    if (mType == 1)
                        setWorkFaceImag(url);
                    else
                        setInfoFaceImag(url);
                }
            }
        }


    }
}
