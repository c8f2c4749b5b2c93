/*
 * Supplies the two OkHttp interceptors RetrofitFactory installs. One logs full request and
 * response bodies. The other stamps fixed headers on each request and, after the call returns,
 * copies the response's isPress header into the shared DESUtil.isPress.
 */
package com.zenbetec.laoyibao.network

import android.text.TextUtils
import android.util.Log
import com.zenbetec.laoyibao.Base.utils.DESUtil
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

object InterceptorUtil {

    private var TAG: String = "InterceptorUtil"

    var maxRetry: Int = 0

    /**
     * 当前重试次数
     */
    private val retryNum = 0

    fun LogInterceptor(): HttpLoggingInterceptor {
        // Level.BODY logs headers and bodies, each line under TAG.
        return HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.i(TAG, "log: $message") }).setLevel(HttpLoggingInterceptor.Level.BODY)
    }


    fun HeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            val builder = request.newBuilder()
                    .header("Accept", "*/*")
                    .header("Accept-Language", "zh-cn")
                    .header("Connection", "Keep-Alive")
                    .header("Proxy-Connection", "Keep-Alive")
                    .header("Pragma", "no-cache")
                    .header("Content-Type", "application/octet-stream")  //以二进制流进行传输(传输的是byte数组)
            // header() replaces any same-named value the request already had.
            val response = chain.proceed(builder.build())

            val isPress = response.header("isPress")
            // A missing or empty header resets the flag to false, so a true from an earlier
            // response does not carry over; parseBoolean is true only for "true" in any case.
            if (!TextUtils.isEmpty(isPress))
                DESUtil.isPress = java.lang.Boolean.parseBoolean(isPress)
            else
                DESUtil.isPress = false

            response
        }
    }

}
