/*
 * Draws a small step-progress indicator: a base line in initColor, then circles, highlighted
 * segments and labels coloured by the current step. The step comes from setType, which stores it
 * and invalidates so that onDraw repaints. The layout shape comes from the circleNumber attribute,
 * read once in the constructor. All four paints are built once in init and reused on every draw,
 * with linePaint's colour reset at the start of each onDraw.
 */
package com.zenbetec.laoyibao.Base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zenbetec.laoyibao.R
import exocr.view.ConvertUtils

/***
 *
 * 上传身份证提示圆环
 *
 */
class CircleLineView : View {
    /**
     * Current step. 1 and 2 have their own drawing cases. In the three-circle mode every other
     * value lights all three circles. With two circles, any other value leaves only the base line.
     */
    private var type: Int = 1
    private var linePaint: Paint? = null
    private var circleBluePaint: Paint? = null
    private var circleGreyPaint: Paint? = null
    private var textGreyPaint: Paint? = null
    private val initColor = Color.parseColor("#E8E8E8")
    private val selectColor = Color.parseColor("#287cdf")
    private val textColor = Color.parseColor("#CACACA")
    /**
     * These dp sizes are converted to pixels when the view is built, because Kotlin property
     * initializers run after View's constructor, so context is already set. radius (6dp) also
     * serves as each circle's y centre. It equals the line's y of 6dp, so the line passes through
     * the circle centres.
     */
    private val radius = ConvertUtils.dip2px(context, 6f)
    private val lineHeight = ConvertUtils.dip2px(context, 2f)
    private val lineWidth = ConvertUtils.dip2px(context, 124f)
    private val requestWidth = ConvertUtils.dip2px(context, 188f)
    private val requestHeight = ConvertUtils.dip2px(context, 15f)
    /**
     * Read from the circleNumber attribute, defaulting to 2. A value of 2 draws a two-step bar with
     * labels. Any other value draws three circles with no line or text.
     */
    private val circleNumber: Int
    /**
     * Triggers a redraw so the new step shows without a layout pass. The measured size does not
     * depend on type.
     */
    fun setType(type: Int) {
        this.type = type
        invalidate()
    }

    /**
     * There is no one-argument constructor, so the view must be created with an AttributeSet, as
     * when inflated from a layout. The TypedArray is recycled right after reading. init must
     * follow so the paints exist before the first onDraw.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.CircleLineView)
        circleNumber = array.getInt(R.styleable.CircleLineView_circleNumber, 2)
        array.recycle()
        init()
    }

    private fun init() {
        linePaint = Paint()
        linePaint!!.isAntiAlias = true
        //默认颜色为灰色
        linePaint!!.setColor(initColor)
        linePaint!!.strokeWidth = lineHeight
        linePaint!!.style = Paint.Style.FILL
        circleBluePaint = Paint()
        circleBluePaint!!.isAntiAlias = true
        circleBluePaint!!.style = Paint.Style.FILL
        circleBluePaint!!.color = selectColor
        // The text size is set because this paint also draws the highlighted labels. The value 40
        // is in raw pixels and is not scaled by density.
        circleBluePaint!!.textSize = 40f
        circleGreyPaint = Paint()
        circleGreyPaint!!.isAntiAlias = true
        circleGreyPaint!!.style = Paint.Style.FILL
        circleGreyPaint!!.color = initColor
        circleGreyPaint!!.textSize = 40f
        textGreyPaint = Paint()
        textGreyPaint!!.isAntiAlias = true
        textGreyPaint!!.style = Paint.Style.FILL
        textGreyPaint!!.color = textColor
        textGreyPaint!!.textSize = 40f
    }

    /**
     * The size set by super.onMeasure is replaced right away by the values below.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            getWidthSize(widthMeasureSpec).toInt(),
            getHeightSize(heightMeasureSpec).toInt()
        )
    }

    /**
     * AT_MOST and EXACTLY both return the full offered size, so wrap_content takes all the space
     * the parent allows. requestWidth (188dp) is used only when the mode is UNSPECIFIED.
     */
    fun getWidthSize(widthMeasureSpec: Int): Float {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        return if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            //判断mode是固定的还是wrap_content
            width.toFloat()
        } else {
            requestWidth
        }
    }

    /**
     * Follows the same rule as getWidthSize: the 15dp requestHeight applies only when the parent
     * gives no limit.
     */
    fun getHeightSize(heightMeasureSpec: Int): Float {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        return if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            //判断mode是固定的还是wrap_content
            height.toFloat()
        } else {
            requestHeight
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // linePaint is shared between draws and may still hold selectColor from the last frame, so
        // it is reset first. The base line runs from 32dp to 206dp and is drawn for every
        // circleNumber and type.
        linePaint!!.color = initColor
        //第一条线
        canvas.drawLine(
            ConvertUtils.dip2px(context, 32f),
            ConvertUtils.dip2px(context, 6f),
            ConvertUtils.dip2px(context, 206f),
            ConvertUtils.dip2px(context, 6f),
            linePaint!!
        )
        if (circleNumber == 2) {
            when (type) {
                //第一个
                1 -> {
                    // Step 1 overlays selectColor only from 32dp to 118dp, part way along the
                    // track, so the rest of the line keeps initColor.
                    linePaint!!.color = selectColor
                    canvas.drawLine(
                        ConvertUtils.dip2px(context, 32f),
                        ConvertUtils.dip2px(context, 6f),
                        ConvertUtils.dip2px(context, 118f),
                        ConvertUtils.dip2px(context, 6f),
                        linePaint!!
                    )
                    // The first circle's x is 60 raw pixels plus radius, while the other circles
                    // use dp, so their spacing changes with screen density.
                    canvas.drawCircle(
                        60.0f + radius,
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 200f),
                        radius,
                        radius,
                        circleGreyPaint!!
                    )

                    // Labels sit at raw pixel positions: x 0 and 490, with a baseline at y 90. In
                    // step 1 the first label uses the highlight paint and the second uses
                    // textGreyPaint.
                    canvas.drawText(context.getString(R.string.choose_grape),0f,90f,circleBluePaint!!)


                    canvas.drawText(context.getString(R.string.upload_identification),490f,90f,textGreyPaint!!)
                }
                //第二个
                2 -> {
                    // Step 2 colours the whole track, both circles and both labels with
                    // selectColor.
                    linePaint!!.color = selectColor
                    canvas.drawLine(
                        ConvertUtils.dip2px(context, 32f),
                        ConvertUtils.dip2px(context, 6f),
                        ConvertUtils.dip2px(context, 206f),
                        ConvertUtils.dip2px(context, 6f),
                        linePaint!!
                    )
                    canvas.drawCircle(
                        60.0f + radius,
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 200f),
                        radius,
                        radius,
                        circleBluePaint!!
                    )

                    canvas.drawText(context.getString(R.string.choose_grape),0f,90f,circleBluePaint!!)


                    canvas.drawText(context.getString(R.string.upload_identification),490f,90f,circleBluePaint!!)
                }
            }
        }else{
            // In three-circle mode the circles sit at the first position, 100dp and 200dp, and
            // each step lights one more from the left. Any type other than 1 or 2 lights all
            // three. The base line drawn above stays in initColor here.
            when (type) {
                //第一个
                1 -> {
                    canvas.drawCircle(
                        60.0f + radius,
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 100f),
                        radius,
                        radius,
                        circleGreyPaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 200f),
                        radius,
                        radius,
                        circleGreyPaint!!
                    )
                }
                //第二个
                2 -> {
                    canvas.drawCircle(
                        60.0f + radius,
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 100f),
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 200f),
                        radius,
                        radius,
                        circleGreyPaint!!
                    )
                }
                //第三个
                else -> {
                    canvas.drawCircle(
                        60.0f + radius,
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 100f),
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                    canvas.drawCircle(
                        ConvertUtils.dip2px(context, 200f),
                        radius,
                        radius,
                        circleBluePaint!!
                    )
                }
            }
        }
    }
}
