/*
 * A countdown of 60200 ms that ticks about every 1000 ms and forwards each tick and the finish to
 * a SixtySecontCountDownImpl, which must be set before start().
 */
package com.zenbetec.laoyibao.Base.view

import android.os.CountDownTimer

import com.zenbetec.laoyibao.module.impl.SixtySecontCountDownImpl

/**
 * 倒计时
 */

class SixtySecondCountDown : CountDownTimer(60200L, 1000) {


    //倒计时提供借口
    private var sixtySecontCountDown: SixtySecontCountDownImpl? = null


    fun setSixtySecontCountDown(sixtySecontCountDown: SixtySecontCountDownImpl) {
        this.sixtySecontCountDown = sixtySecontCountDown
    }

    override fun onTick(millisUntilFinished: Long) {
        sixtySecontCountDown!!.onTick(millisUntilFinished)
    }

    override fun onFinish() {
        sixtySecontCountDown!!.onFinish()
    }
}
