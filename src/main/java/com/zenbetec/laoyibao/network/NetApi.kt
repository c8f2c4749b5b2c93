/*
 * Wraps any Observable so that its work runs on the IO scheduler and its results arrive on the
 * Android main thread.
 */
package com.zenbetec.laoyibao.network

import com.zenbetec.laoyibao.common.Constant
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object NetApi {
    /** Runs [observable] off the main thread and delivers on it, retried Constant.RETRY_COUNT times. */
    fun <T> toSubscribe(observable: Observable<T>): Observable<T> =
        observable.retry(Constant.RETRY_COUNT.toLong())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun <T> toSubscribe(observable: Observable<T>, observer: Observer<in T>) {
        toSubscribe(observable).subscribe(observer)
    }
}
