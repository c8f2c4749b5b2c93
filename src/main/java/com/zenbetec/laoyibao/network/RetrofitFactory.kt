/*
 * Builds the app's one OkHttp client and Retrofit object inside the shared instance's init and
 * hands out the generated APIFunction proxy through API(). The client gets a disk cache,
 * certificate trust from SslContextFactory, 15-second timeouts and the header and log
 * interceptors. Retrofit picks the online or test base URL from Constant.isOnline, converts with
 * CustomGsonConverterFactory and returns RxJava 2 types. Because all of this runs in init, the
 * first access to instance needs App's application and its cache directory.
 */
package com.zenbetec.laoyibao.network

import com.zenbetec.laoyibao.Base.ui.App
import com.zenbetec.laoyibao.common.Constant
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitFactory {

    /**
     * Assigned at the end of init.
     */
    private var mAPIFunction: APIFunction

    companion object {
        private var mStructureRetrofitFactory: RetrofitFactory? = null

        //单例模式
        @JvmName("sharedInstance") fun getInstance() = instance
        val instance: RetrofitFactory
            get() {
                // Same double-checked creation as HeadInput, so the client is built at most once
                // per lock-protected path.
                if (mStructureRetrofitFactory == null) {
                    synchronized(RetrofitFactory::class.java) {
                        if (mStructureRetrofitFactory == null) {
                            mStructureRetrofitFactory = RetrofitFactory()
                        }
                    }
                }
                return mStructureRetrofitFactory!!
            }
    }

    fun API(): APIFunction {
        return mAPIFunction
    }

    /**
     * 初始化RetrofitFactory
     */
    init {
        val sslContextFactory = SslContextFactory()
        // Reading trustedSslContext is what fills sslContextFactory.trustManager, so this line
        // must run before that field is passed to sslSocketFactory below.
        val sslSocketFactory = sslContextFactory.trustedSslContext.socketFactory
        //设置缓存路径
        val httpCacheDirectory = File(App.getMyApplication().cacheDir, "HttpCache")
        //设置缓存 100M
        val cache = Cache(httpCacheDirectory, (100 * 1024 * 1024).toLong())
        // Interceptors run in the order added, so the logger sees the request after the header
        // interceptor has stamped it. retryOnConnectionFailure(false) means a failed connection is
        // reported rather than silently retried.
        val mClient = OkHttpClient.Builder()
                //添加缓存
                .cache(cache)
                //只信任raw/sun中的证书
                .sslSocketFactory(sslSocketFactory, sslContextFactory.trustManager)
                //(设置超时时间)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                //错误重连
                .retryOnConnectionFailure(false)
                /**
                 * 添加请求头部
                 * 设置Header添加通用参数
                 */
                .addInterceptor(InterceptorUtil.HeaderInterceptor())
                /**
                 * OkHttpLog拦截器
                 * 用于拦截请求打印请求信息
                 * 查看网络请求结果
                 */
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build()

        //设置URL
        val retrofit = Retrofit.Builder()
                .baseUrl(Constant.url(if (Constant.isOnline) Constant.BASE_URL_STRUCTURE else Constant.TEST_BASE_URL_STRUCTURE))
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(mClient)
                .build()
        //创建访问API的请求

        mAPIFunction = retrofit.create(APIFunction::class.java)
    }
}
