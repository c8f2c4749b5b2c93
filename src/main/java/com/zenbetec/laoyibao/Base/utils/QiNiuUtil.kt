package com.zenbetec.laoyibao.Base.utils

import com.qiniu.android.collect.Config
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.utils.UrlSafeBase64
import com.zenbetec.laoyibao.common.Constant
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 七牛云上传: uploads files to Constant's bucket through the Qiniu SDK's form upload; each link is Constant's image
 * address plus the file's key. With the server setting (Constant.url) the upload host is that server, otherwise the
 * SDK's own zone.
 */
class QiNiuUtil private constructor() {

    companion object {
        // Placeholders, like HeadInput.KEY_STRING.
        private const val ACCESS_KEY = "CHANGEME"
        private const val SECRET_KEY = "CHANGEME"

        fun newInstance() = QiNiuUtil()
    }

    private val imageUrl = Constant.url(if (Constant.isOnline) Constant.IMG_URL else Constant.TEST_IMG_URL)

    private val uploadManager = UploadManager(Configuration.Builder().apply {
        if (System.getProperty("laoyibao.server") != null) {
            zone(FixedZone(arrayOf(imageUrl.substringAfter("//").trimEnd('/'))))
            // The SDK would also send its upload statistics to the service's own log address.
            Config.isRecord = false
            Config.isUpload = false
        }
    }.build())

    /** The links of all the files, in their order. */
    fun getObservable(paths: List<String>): Observable<List<String>> = Observable.fromCallable { paths.map { upload(it) } }

    fun getObservable(path: String): Observable<String> = Observable.fromCallable { upload(path) }

    private fun upload(path: String): String {
        val file = File(path)
        // The file's name stays in the key: IdcardActivity routes the links by card_front, card_head and card_back.
        val key = "${UUID.randomUUID()}_${file.name}"
        val info = uploadManager.syncPut(file, key, token(), null)
        if (!info.isOK) throw IOException(info.error)
        return imageUrl + key
    }

    /** The form upload's token: access key, HMAC-SHA1 of the encoded put policy, the encoded put policy. */
    private fun token(): String {
        val bucket = if (Constant.isOnline) Constant.BUCKET else Constant.TEST_BUCKET
        val policy = UrlSafeBase64.encodeToString("{\"scope\":\"$bucket\",\"deadline\":${System.currentTimeMillis() / 1000 + 3600}}")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(SECRET_KEY.toByteArray(), "HmacSHA1"))
        return "$ACCESS_KEY:${UrlSafeBase64.encodeToString(mac.doFinal(policy.toByteArray()))}:$policy"
    }
}
