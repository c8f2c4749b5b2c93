/*
 * Builds a TLS context that trusts only the certificates in the BKS keystore stored as the raw
 * resource sun, opened with a fixed password. It keeps the matching X509 trust manager for OkHttp.
 * Every read of trustedSslContext rebuilds both fields.
 */
package com.zenbetec.laoyibao.network

import android.util.Log
import com.zenbetec.laoyibao.Base.ui.App
import com.zenbetec.laoyibao.R
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SslContextFactory {

    internal lateinit var sslContext: SSLContext
    internal lateinit var trustManager: X509TrustManager

    val trustedSslContext: SSLContext
        get() {
            val tmf: TrustManagerFactory
            try {
                //获得CLIENT_PROTOCOL协议的SSLContext
                sslContext = SSLContext.getInstance(CLIENT_PROTOCOL)
                tmf = TrustManagerFactory.getInstance(CLIENT_TRUST_MANAGER)
                val ks = KeyStore.getInstance(CLIENT_TRUST_KEYSTORE)
                // 客户端信任的服务器端证书
                val ins = App.getMyApplication().resources.openRawResource(R.raw.sun)
                try {
                    // The finally block closes the resource stream even when loading the keystore
                    // fails.
                    ks.load(ins, CLIENT_TRUST_PASSWORD.toCharArray())
                } finally {
                    ins.close()
                }

                tmf.init(ks)
                // The trust manager given to OkHttp is the first one from the same array used to
                // initialize the context, so the two agree.
                trustManager = tmf.trustManagers[0] as X509TrustManager
                // Null key managers mean no client certificate is offered; null randomness leaves
                // the default source.
                sslContext!!.init(null, tmf.trustManagers, null)

            } catch (e: Exception) {
                // Errors are logged, not rethrown.
                Log.e("SslContextFactory", e.message)
            }

            return sslContext
        }

    companion object {
        private var CLIENT_TRUST_PASSWORD = "CHANGE_ME_TRUST_PASSWORD"
        private var CLIENT_PROTOCOL = "TLS"
        private var CLIENT_TRUST_MANAGER = "X509"
        private var CLIENT_TRUST_KEYSTORE = "BKS"
    }


}
