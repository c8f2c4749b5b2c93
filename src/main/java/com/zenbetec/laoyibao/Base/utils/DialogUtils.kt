/*
 * Shows confirmation and message dialogs and toasts through a shared instance from getInstance.
 * The alert methods build an AlertDialog with the app's dialog style and keep it in the dialog
 * field so hideAlert can close it later. They also read the cancelable flag that force sets, so
 * that flag must be set before the alert call and stays in effect for every later dialog from the
 * same instance. The companion keeps a single reusable Toast for showToast.
 */
package com.zenbetec.laoyibao.Base.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.module.impl.NegativeButtonCallBack
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack

class DialogUtils {
    var dialog: AlertDialog? = null
    var dialog1: Dialog? = null
    private var cancelable = true
    private var title = ""

    /**
     * Inverted into cancelable: force(true) makes later dialogs ignore the back button and outside
     * touches. Returns this so calls can be chained, as in getInstance().force(true).alert(...).
     */
    fun force(forces: Boolean): DialogUtils {
        cancelable = !forces
        return this
    }

    fun setTitle(title: String): DialogUtils {
        this.title = title
        return this
    }

    fun toast(context: Context, textId: Int) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show()
    }

    fun getBuilder(context: Context): AlertDialog.Builder {
        return AlertDialog.Builder(context, R.style.AlertDialogStyle)
    }

    /**
     * @param callback 回调结果，确定回调SingleButtonCallBack  onPositive();
     */
    fun alert(context: Context, text: String, callback: SingleButtonCallBack?) {
        val builder = getBuilder(context)
        builder.setMessage(text)
        builder.setTitle("提示！")
        // The positive handler dismisses first and only then runs callback.onPositive, so the
        // callback runs with the dialog already closed; a null callback just closes it.
        builder.setPositiveButton("确定") { di, which ->
            di.dismiss()
            if (callback != null) {
                callback.onPositive()
            }
        }
        builder.setNegativeButton("取消") { di, which -> di.dismiss() }
        // Closes a dialog still shown from an earlier call before the field is overwritten, since
        // after reassignment hideAlert could no longer reach it.
        if (dialog?.isShowing == true) dialog!!.dismiss()
        dialog = builder.create()
        dialog!!.setCancelable(cancelable)// 物理按钮
        dialog!!.setCanceledOnTouchOutside(cancelable)//对话框外
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog!!.show()

    }

    fun alertSingleButton(context: Context, text: String, callback: SingleButtonCallBack?) {
        val builder = getBuilder(context)
        builder.setMessage(text)
        builder.setTitle("提示！")
        builder.setPositiveButton("确定") { di, which ->
            di.dismiss()
            if (callback != null) {
                callback.onPositive()
            }
        }
        if (dialog?.isShowing == true) dialog!!.dismiss()
        dialog = builder.create()
        dialog!!.setCancelable(cancelable)// 物理按钮
        dialog!!.setCanceledOnTouchOutside(cancelable)//对话框外
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog!!.show()
    }

    /**
     * Clears the field only when the dialog was showing; a dialog already dismissed by its buttons
     * stays referenced until the next alert replaces it.
     */
    fun hideAlert() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }

    fun hideDialog() {
        if (dialog1 != null) {
            if (dialog1!!.isShowing) {
                dialog1!!.dismiss()
                dialog1 = null
            }
        }
    }

    /**
     * @param callback 回调结果，确定回调SingleButtonCallBack  onPositive();
     * 取消回调NegativeButtonCallBack onPositive();
     */
    fun alert(context: Context, title: String, text: String,
              callback: SingleButtonCallBack?,
              nbc: NegativeButtonCallBack?, strs: Array<String>) {
        val builder = getBuilder(context)
        builder.setTitle(title)
        builder.setMessage(text)
        // strs[0] labels the positive button and strs[1] the negative one, so strs needs at least
        // two entries or an ArrayIndexOutOfBoundsException is thrown.
        builder.setPositiveButton(strs[0]) { di, which ->
            di.dismiss()
            if (callback != null) {
                callback.onPositive()
            }
        }
        builder.setNegativeButton(strs[1]) { di, which ->
            di.dismiss()
            if (nbc != null) {
                nbc.onPositive()
            }
        }
        dialog = builder.create()
        dialog!!.setCancelable(cancelable)// 物理按钮
        dialog!!.setCanceledOnTouchOutside(cancelable)//对话框外
        dialog!!.show()
    }

    /**
     * Ignores the cancelable flag, so this progress dialog can only be closed in code, for example
     * by hideAlert. The inflated view is returned so the caller can update the layout's widgets as
     * the download advances.
     */
    fun alertNumberProgress(context: Context): View {
        val view = View.inflate(context, R.layout.layout_download_context, null)
        val builder = getBuilder(context)
        builder.setView(view)
        dialog = builder.create()
        dialog!!.setCancelable(false)// 物理按钮
        dialog!!.setCanceledOnTouchOutside(false)//对话框外
        dialog!!.show()
        return view
    }

    companion object {
        private val lock = Any()
        private var dialogUtils: DialogUtils? = null

        fun getInstance(): DialogUtils {
            if (dialogUtils == null) {
                synchronized(lock) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each creating an instance.
                    if (dialogUtils == null) {
                        dialogUtils = DialogUtils()
                    }
                }
            }
            return dialogUtils!!
        }

        fun toast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        private var myToast: Toast? = null

        @SuppressLint("ShowToast")
        @Synchronized
        fun showToast(context: Context, content: String) {
            when {
                myToast == null -> myToast = Toast.makeText(context.applicationContext, if (TextUtils.isEmpty(content)) "" else content, Toast.LENGTH_LONG)
                else -> {
                    myToast!!.setText(if (TextUtils.isEmpty(content)) "" else content)
                    myToast!!.duration = Toast.LENGTH_LONG
                }
            }
            myToast!!.show()
        }

    }

}
