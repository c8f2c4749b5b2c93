package com.zenbetec.laoyibao.common

class Constant {
    companion object {
        val isOnline = true
        const val PRIVACY_PROTOCOL = "file:///android_asset/privacyAgreement.html"
        const val USER_SERVICE_PROTOCOL = "file:///android_asset/userAgreement.html"
        //链接中传图片等路径，开头开始IMG_URL
        const val IMG_URL = "http://image.example/"
        const val TEST_IMG_URL = "http://testimage.example/"
        //链接中传桶名bucket
        const val BUCKET = "gdsmz"
        const val TEST_BUCKET = "test-gdsmz"
        //Url前面的服务器地址
        const val TEST_BASE_URL_STRUCTURE = "http://203.0.113.10:8025/"
        /**
         * Both base URLs end with a slash, so relative paths append directly.
         */
        const val BASE_URL_STRUCTURE = "http://api.example/app/"
        /** The system property "laoyibao.server" (such as http://127.0.0.1:8025/) points an address at that server, path kept. */
        fun url(address: String): String = System.getProperty("laoyibao.server")?.let { it + address.substringAfter("//").substringAfter('/') } ?: address

        //统一请求重试次数。
        const val RETRY_COUNT = 0

        //查询二维码状态时间间隔
        const val QRCEDEINTERVAL = 1000L
        //超过此时间未查询到已扫码状态，返回查询二维码码界面
        const val QRCODEBACK = 60200L
    }
}
