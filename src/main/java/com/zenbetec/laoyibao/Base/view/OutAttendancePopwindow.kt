/*
 * A confirm/cancel popup built from its own layout in the constructor. The caller fills its four
 * texts with setText and registers a SingleButtonCallBack for the confirm button. Showing it calls
 * ViewUtils.lightUp and dismissing it calls ViewUtils.lightOff, both on the context, which must be
 * an Activity.
 */
package com.zenbetec.laoyibao.Base.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.zenbetec.laoyibao.Base.utils.ViewUtils
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.module.impl.SingleButtonCallBack

class OutAttendancePopwindow(private val context: Context) : PopupWindow(context) {
    private lateinit var tv_sure: TextView
    private lateinit var tv_cancle: TextView
    private lateinit var tv_title: TextView
    private lateinit var tv_tips: TextView
    private var mSingleButtonCallBack: SingleButtonCallBack? = null

    init {
        init(context)
    }


    fun setSingleButtonCallBack(mSingleButtonCallBack: SingleButtonCallBack) {
        this.mSingleButtonCallBack = mSingleButtonCallBack
    }

    /**
     * The views are bound in the constructor, so this can be called any time after construction.
     */
    fun setText(titile: String, tips: String, sure: String, cancle: String) {
        tv_title.text = titile
        tv_tips.text = tips
        tv_sure.text = sure
        tv_cancle.text = cancle
    }


    private fun init(context: Context) {

        val view = LayoutInflater.from(context).inflate(R.layout.pop_base_out_attendance, null)
        this.contentView = view

        tv_sure = view.findViewById(R.id.out_attendance_confirm)
        // Dismisses first, then calls onPositive; a callback must be set before confirm is tapped.
        tv_sure.setOnClickListener {
            dismiss()
            mSingleButtonCallBack!!.onPositive()
        }
        tv_cancle = view.findViewById(R.id.out_attendance_cancel)
        tv_cancle.setOnClickListener {
            dismiss()
        }

        tv_title = view.findViewById(R.id.pop_title)
        tv_tips = view.findViewById(R.id.pop_tips)
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ColorDrawable())
        this.isFocusable = true
        // Focusable, and outside touches do not close it, so it is closed by its buttons or by
        // dismiss().
        this.isOutsideTouchable = false
        this.isTouchable = true
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        ViewUtils.lightUp(context as Activity)
        super.showAtLocation(parent, gravity, x, y)
    }

    /**
     * Every dismissal, including the one from either button, runs lightOff before the window
     * closes.
     */
    override fun dismiss() {
        ViewUtils.lightOff(context as Activity)
        super.dismiss()
    }

}
