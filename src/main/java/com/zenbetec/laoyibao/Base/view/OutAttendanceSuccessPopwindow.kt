/*
 * A single-confirm popup with a close icon, built from its own layout in the constructor. Confirm
 * dismisses and then calls the registered SingleButtonCallBack's onPositive, while the close icon
 * only dismisses. As in the confirm/cancel popup, showing calls ViewUtils.lightUp and dismissing
 * calls ViewUtils.lightOff on the context, which must be an Activity.
 */
package com.zenbetec.laoyibao.Base.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.zenbetec.laoyibao.Base.utils.ViewUtils
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack

class OutAttendanceSuccessPopwindow(private val context: Context) : PopupWindow(context) {
    private lateinit var tv_confirm: TextView
    private lateinit var iv_delete: ImageView
    private lateinit var tv_sucess: TextView
    private var mSingleButtonCallBack: SingleButtonCallBack? = null

    init {
        init(context)
    }


    fun setSingleButtonCallBack(mSingleButtonCallBack: SingleButtonCallBack) {
        this.mSingleButtonCallBack = mSingleButtonCallBack
    }

    private fun init(context: Context) {

        val view = LayoutInflater.from(context).inflate(R.layout.pop_success_out_attendance, null)
        this.contentView = view

        tv_confirm = view.findViewById(R.id.tv_confirm)
        // setSingleButtonCallBack must be called before confirm is tapped; dismiss runs before the
        // callback.
        tv_confirm.setOnClickListener {
            dismiss()
            mSingleButtonCallBack!!.onPositive()
        }

        iv_delete = view.findViewById(R.id.iv_delete)
        // Closing with the icon never reaches the callback.
        iv_delete.setOnClickListener {
            dismiss()
        }
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ColorDrawable())
        this.isFocusable = true
        this.isOutsideTouchable = false
        this.isTouchable = true
    }

    /**
     * lightUp runs before the window is shown, and the overridden dismiss pairs it with lightOff.
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        ViewUtils.lightUp(context as Activity)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        ViewUtils.lightOff(context as Activity)
        super.dismiss()
    }

}
