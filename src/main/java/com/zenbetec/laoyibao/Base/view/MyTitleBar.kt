/*
 * A title bar view that inflates its own layout and sets up the title, an optional right-hand text
 * and an optional right icon from XML attributes. It also sizes a spacer to the status bar height
 * and wires clicks to a TitleClick listener. Attributes are read in the constructor before init
 * runs, because init uses them to fill and show the child views. The setters change the same child
 * views afterward. Tapping back first notifies the listener if one is set, then always calls
 * onBackPressed on the hosting activity.
 */
package com.zenbetec.laoyibao.Base.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zenbetec.laoyibao.R

import exocr.view.StatuBarCompat

class MyTitleBar @JvmOverloads constructor(private val mContext: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {
    private lateinit var mTop_back: ImageView
    private lateinit var mTop_right: TextView
    private lateinit var mTop_search: ImageView
    private lateinit var mTop_title: TextView
    private val rightTextShow: Boolean
    private val string_right: String?
    private val rightColor: Int
    private val mIvShow: Boolean
    private val right_icon: Drawable?
    private val string_title: String?
    private var background: LinearLayout? = null
    private var titleClick: TitleClick? = null

    init {
        // Attributes are read into vals before init(mContext) runs; putting the call earlier would
        // leave init reading unset values.
        val array = mContext.obtainStyledAttributes(attrs, R.styleable.MyTitleBar)
        rightTextShow = array.getBoolean(R.styleable.MyTitleBar_rightTextShow, false)
        mIvShow = array.getBoolean(R.styleable.MyTitleBar_rightIconShow, false)
        string_title = array.getString(R.styleable.MyTitleBar_titleText)
        string_right = array.getString(R.styleable.MyTitleBar_rightText)
        right_icon = array.getDrawable(R.styleable.MyTitleBar_rightIcon)
        // Falls back to a fixed default color when rightColor is not given in XML.
        rightColor = array.getColor(R.styleable.MyTitleBar_rightColor, Color.parseColor("#222222"))
        array.recycle()
        init(mContext)
    }

    fun init(context1: Context) {
        // Inflates into this view itself, so the ids below are found among its own children.
        LayoutInflater.from(context1).inflate(R.layout.title_bar_layout, this)
        mTop_back = this.findViewById<View>(R.id.back) as ImageView
        mTop_title = this.findViewById(R.id.title) as TextView
        mTop_title!!.text = string_title
        mTop_right = this.findViewById(R.id.right) as TextView
        mTop_search = this.findViewById(R.id.iv_right) as ImageView
        background = findViewById<View>(R.id.ll_title_background) as LinearLayout
        if (rightTextShow) {
            mTop_right!!.visibility = View.VISIBLE
            mTop_right!!.text = string_right
            mTop_right!!.setTextColor(rightColor)
            // The listener is read at tap time, so setTitleClick must have been called before the
            // right text is tapped.
            mTop_right!!.setOnClickListener { titleClick!!.rightClick() }
        } else {
            // Hidden but still taking space, unlike setShowRight(false), which uses GONE and frees
            // the space.
            mTop_right!!.visibility = View.INVISIBLE
        }
        if (mIvShow) {
            mTop_search!!.visibility = View.VISIBLE
            mTop_search!!.setImageDrawable(right_icon)
            mTop_search!!.setOnClickListener { titleClick!!.rightIcon() }
        } else {
            mTop_search!!.visibility = View.GONE
        }

        val layoutParams: ViewGroup.LayoutParams?//状态栏占位视图，高度设为状态栏高度
        val view6 = findViewById<View>(R.id.view6)
        // Only on Lollipop and later is the spacer given the status bar height; on older versions
        // it keeps the height from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.height = StatuBarCompat.getStateBarHeight(context1)
            view6.layoutParams = layoutParams
        }
        mTop_back!!.setOnClickListener {
            if (titleClick != null) {
                titleClick!!.backClick()
            }
            // The context must be an Activity; backClick runs before the back navigation and does
            // not replace it.
            val activity = context1 as Activity
            activity.onBackPressed()
        }
    }

    fun setRightText(text: String) {
        mTop_right!!.text = text
    }

    fun setShowRight(isShow: Boolean) {
        mTop_right!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTitle(title: String) {
        mTop_title!!.text = title
    }

    fun setShowBack(isShow: Boolean) {
        mTop_back!!.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTitleClick(titleClick: TitleClick) {
        this.titleClick = titleClick
    }

    interface TitleClick {
        fun backClick()
        fun rightClick()
        fun rightIcon()
    }
}
