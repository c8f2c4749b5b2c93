/*
 * Shows a full-width popup with two photo options and a cancel button. Every button dismisses the
 * popup first; the two photo options then report a type code to the listener given to
 * setClickBack.
 */
package com.zenbetec.laoyibao.Base.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.zenbetec.laoyibao.R

class ChoosePhotoPopwindow(context: Context) : PopupWindow(context) {
    /**
     * Must be set before either photo option is tapped, because both handlers call it with !!.
     */
    private var clickBack: ClickBack? = null
    interface ClickBack {
        fun click(type: Int)
    }

    fun setClickBack(clickBack: ClickBack) {
        this.clickBack = clickBack
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.user_info_photo_pop_layout, null)
        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.select_photo).setOnClickListener {
            dismiss()
            // select_photo reports 1 and take_photo reports 0, while tv_cancel only dismisses and
            // reports nothing.
            clickBack!!.click(1)
        }
        contentView.findViewById<TextView>(R.id.take_photo).setOnClickListener {
            dismiss()
            clickBack!!.click(0)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        animationStyle = R.style.pop_style
        setBackgroundDrawable(ColorDrawable())
        isFocusable = true
        // Outside taps are not set to dismiss the popup, so the buttons close it explicitly.
        isOutsideTouchable = false
        isTouchable = true
    }
}
