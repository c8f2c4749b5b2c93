/*
 * Countdown callbacks: onTick receives the remaining milliseconds, onFinish signals the end.
 */
package com.zenbetec.laoyibao.module.impl

interface SixtySecontCountDownImpl {
    /**
     * 结束
     */
    fun onFinish()

    /**
     * 计时
     */
    fun onTick(millisUntilFinished: Long)
}
