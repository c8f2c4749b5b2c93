/*
 * Base RxJava observer that wraps each request with a connectivity check, a loading dialog and
 * uniform error reporting. On subscribe it checks the network through the weakly held context.
 * When offline it cancels and shows a toast; otherwise it passes the Disposable to onDispose and
 * shows the dialog. A value reaches onSuccees after the dialog is dismissed. Failures go to
 * onFailure, including exceptions thrown by onSuccees and known network exceptions translated into
 * string-resource messages. Constructor flags decide whether the dialog is shown at start and
 * closed on success or on error; onComplete does nothing.
 */
package com.zenbetec.laoyibao.network

import android.content.Context

import com.zenbetec.laoyibao.Base.utils.NetUtils
import com.zenbetec.laoyibao.Base.utils.ToastUtils
import com.zenbetec.laoyibao.Base.view.CommonLoadingDialog
import com.zenbetec.laoyibao.R

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

abstract class BaseObserver<T> : Observer<T> {

    private var isShowWhenRequest = true// 请求时是否显示loading框
    private var isDismissWhenSuccess = true// 返回成功结果时是否关闭loading框
    private var isDismissWhenError = true// 返回错误结果是否关闭loading框
    private var isShowErrorToast = true
    /**
     * Held weakly so a pending request does not keep the context alive; callers must expect get()
     * to return null once it is collected.
     */
    protected lateinit var mContext: WeakReference<Context>

    /**
     * 默认加载框
     *
     * @param mContext
     */
    constructor(mContext: Context) {
        this.mContext = WeakReference(mContext)
    }

    /**
     * 控制加载框
     *
     * @param mContext  上下文
     * @param isShowWhenRequest   请求时是否显示loading框
     * @param isDismissWhenSuccess 返回成功结果时是否关闭loading框
     * @param isDismissWhenError 返回错误结果是否关闭loading框
     */
    constructor(mContext: Context, isShowWhenRequest: Boolean, isDismissWhenSuccess: Boolean, isDismissWhenError: Boolean) {
        this.mContext = WeakReference(mContext)
        this.isShowWhenRequest = isShowWhenRequest
        this.isDismissWhenSuccess = isDismissWhenSuccess
        this.isDismissWhenError = isDismissWhenError
    }

    /**
     * 控制加载框
     *
     * @param mContext  上下文
     * @param isShowWhenRequest   请求时是否显示loading框
     * @param isDismissWhenSuccess 返回成功结果时是否关闭loading框
     * @param isDismissWhenError 返回错误结果是否关闭loading框
     */
    constructor(mContext: Context, isShowWhenRequest: Boolean, isDismissWhenSuccess: Boolean, isDismissWhenError: Boolean, isShowErrorToast: Boolean) {
        this.mContext = WeakReference(mContext)
        this.isShowWhenRequest = isShowWhenRequest
        this.isDismissWhenSuccess = isDismissWhenSuccess
        this.isDismissWhenError = isDismissWhenError
        this.isShowErrorToast = isShowErrorToast
    }

    /**
     * 连接开始（只执行一次）
     *
     * @param d
     */
    override fun onSubscribe(d: Disposable) {
        // Runs before any value or error arrives; onRequestStart may dispose the subscription
        // right here when there is no network.
        onRequestStart(d)
    }

    /**
     * 结果集
     *
     * @param tBaseEntity
     */
    override fun onNext(tBaseEntity: T) {
        // The dialog is dismissed before the value is delivered, so it closes even if onSuccees
        // throws. Such an exception is routed to onFailure instead of back into the stream.
        try {
            onRequestSuccessEnd()
            onSuccees(tBaseEntity)
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure(e)
        }
    }

    /**
     * 错误（抛异常）
     *
     * @param e 异常
     */
    override fun onError(e: Throwable) {
        // Dismissal happens first and outside the try, so the dialog closes whatever happens
        // during the error mapping below.
        onRequestErrorEnd()
        // Known network exceptions become a localized message passed to onFailure; any other
        // throwable is passed through unchanged. Anything thrown here is printed and swallowed,
        // including from onFailure or a cleared context, so it never propagates back into RxJava.
        try {
            if (e is ConnectException) {
                onFailure(Throwable(mContext.get()!!.getString(R.string.no_connect_service)))//连接服务器错误
            } else if (e is TimeoutException) {
                onFailure(Throwable(mContext.get()!!.getString(R.string.repay_out_time_re)))//请求超时
            } else if (e is UnknownHostException) {
                onFailure(Throwable(mContext.get()!!.getString(R.string.un_know_error)))//发生未知错误
            } else if (e is SocketTimeoutException) {
                onFailure(Throwable(mContext.get()!!.getString(R.string.connect_out_time_re)))//网络连接超时
            } else {
                onFailure(e)
            }
            e.message
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    /**
     * 完成
     */
    override fun onComplete() {

    }

    /**
     * 抽象 onSuccess 方法
     *
     * @param t
     */
    @Throws(Exception::class)
    protected abstract fun onSuccees(t: T)

    /**
     * 抽象 onFailure 方法
     *
     * @param e
     */
    @Throws(Exception::class)
    protected abstract fun onFailure(e: Throwable)

    /**
     * 请求开始时执行 onDispose 方法
     *
     * @param d
     */
    abstract fun onDispose(d: Disposable)

    /**
     * With no live context nothing happens: there is no connectivity check, no dialog, and the
     * request proceeds. When offline, the subscription is disposed, which cancels the request, and
     * no dialog is shown. Otherwise the subclass receives the Disposable through onDispose before
     * the dialog appears, provided isShowWhenRequest is set.
     */
    fun onRequestStart(d: Disposable) {
        if (mContext.get() != null) {
            if (!NetUtils.isNetConnected(mContext.get()!!)) {
                d.dispose()
                ToastUtils.showShort(mContext.get()!!, R.string.no_wifi_please_check)
            } else {
                onDispose(d)
                if (mContext != null && mContext.get() != null && isShowWhenRequest) {
                    CommonLoadingDialog.getInstance().show(mContext.get())
                }
            }
        }
    }

    /**
     * onNext calls this before onSuccees; with isDismissWhenSuccess false the dialog stays open
     * until setDismiss or a later dismissal.
     */
    fun onRequestSuccessEnd() {
        if (isDismissWhenSuccess) CommonLoadingDialog.getInstance().dismiss()
    }

    fun onRequestErrorEnd() {
        if (isDismissWhenError) CommonLoadingDialog.getInstance().dismiss()
    }

    /**
     * Unconditional dismissal for callers that kept the dialog open through the constructor flags.
     */
    fun setDismiss() {
        CommonLoadingDialog.getInstance().dismiss()
    }
}
