/*
 * Manages one loading ProgressDialog for each CommonLoadingDialog object. The companion holds a
 * shared instance, so callers that use it share one dialog slot. show replaces any stored dialog
 * with a fresh one and shows it. dismiss hides the dialog and drops the reference.
 */
package com.zenbetec.laoyibao.Base.view

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context

class CommonLoadingDialog {
    private var dialog: Dialog? = null

    /**
     * The context must be an Activity, because it is cast before showing. A null context does
     * nothing. A finishing Activity gets a dialog that is stored but never shown.
     */
    fun show(context: Context?) {
        context ?: return
        // Each call creates a new ProgressDialog and replaces the stored one, so one that is still
        // showing is dismissed first.
        if (dialog?.isShowing == true) dialog!!.dismiss()
        dialog = ProgressDialog(context)
        // The back button can cancel the dialog, but touches outside it cannot.
        dialog!!.setCancelable(true)
        dialog!!.setCanceledOnTouchOutside(false)
        if (context != null) {
            if (!dialog!!.isShowing) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                if (!(context as Activity).isFinishing) {
                    dialog!!.show()
                }
            }
        }
    }

    fun dismiss() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            // Cleared even when no longer showing, so a cancelled dialog does not keep its Activity.
            dialog = null
        }
    }

    interface DialogDismissBack {
        fun dismiss()
    }

    private var dialogDismissBack: DialogDismissBack? = null

    fun setDialogDismissBack(dialogDismissBack: DialogDismissBack) {
        this.dialogDismissBack = dialogDismissBack
    }

    companion object {
        private var commonLoadingDialog: CommonLoadingDialog? = null
        @JvmName("sharedInstance") fun getInstance() = instance
        /**
         * The instance is created on first access and reused afterwards. Java callers reach it
         * through sharedInstance.
         */
        val instance: CommonLoadingDialog
            get() {
                if (commonLoadingDialog == null) {
                    synchronized(CommonLoadingDialog::class.java) {
                        if (commonLoadingDialog == null) {
                            commonLoadingDialog = CommonLoadingDialog()
                        }
                    }
                }
                return commonLoadingDialog!!
            }
    }
}
