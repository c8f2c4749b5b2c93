/*
 * A single lazily built ApiHelper shares one OkHttpClient with every Retrofit it builds.
 * buildRetrofit wraps each Retrofit in Services, whose createService gives the implementation of
 * an interface for that base URL.
 */
package com.zenbetec.laoyibao.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/** A plain Retrofit (no converter) for calls such as the APK download. */
class ApiHelper private constructor() {

    private val client = OkHttpClient()

    companion object {
        // lazy is synchronized by default, so concurrent first uses still build one instance.
        val instance: ApiHelper by lazy { ApiHelper() }
    }

    fun buildRetrofit(baseUrl: String): Services = Services(
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    )

    class Services(private val retrofit: Retrofit) {
        fun <T> createService(service: Class<T>): T = retrofit.create(service)
    }
}
