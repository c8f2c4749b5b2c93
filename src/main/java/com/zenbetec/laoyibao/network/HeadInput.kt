/*
 * Wraps a request body in a JSON envelope with a per-request header, then DES-encrypts the
 * envelope's text for sending. A caller gets the shared instance and passes a body and REQUEST_URL
 * to encodeRequestToObj. It then passes that result's string form to encryptSendContent. isSuccess
 * checks a parsed reply, and the companion reads the isPress flag from a header map.
 */
package com.zenbetec.laoyibao.network

import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.Base.utils.DESUtil
import com.zenbetec.laoyibao.Base.view.MyJSONObject
import java.nio.charset.Charset
import java.util.UUID

class HeadInput private constructor() {

    companion object {

        private var headUtil: HeadInput? = null

        var KEY_STRING = "CHANGEME"
            private set

        var PROTOCOL_CHARSET = "utf-8"
            private set

        @JvmName("sharedInstance") fun getInstance() = instance

        val instance: HeadInput
            get() {
                // Double-checked: the outer test skips locking once created, and the inner test
                // stops two waiting threads from each building an instance.
                if (headUtil == null) {
                    synchronized(HeadInput::class.java) {
                        if (headUtil == null) {
                            headUtil = HeadInput()
                        }
                    }
                }
                return headUtil!!
            }

        //判断此次请求是不是press
        fun getIspressValueFromHeaders(headers: Map<String, String>):Boolean {
            for ((key, value) in headers) {
                // Only an exact "isPress" key whose value reads as "true" (any case) returns true;
                // an empty map gives false.
                if (key == "isPress" && value.toBoolean())  return true
            }
            return false
        }
    }

    private fun getHeadJsonObj(reqURL: REQUEST_URL): MyJSONObject {
        // A fresh random UUID is split into two longs, so each header carries a distinct id.
        val uuid = UUID.randomUUID()
        val headObj = MyJSONObject()
        headObj.put("ver", 1)
        headObj.put("type", 1)
        headObj.put("msb", uuid.mostSignificantBits)
        headObj.put("lsb", uuid.leastSignificantBits)
        // For example, LOGIN_APP_REQ puts 101101 here.
        headObj.put("mcd", reqURL.requestCode)

        return headObj
    }

    fun encodeRequestToObj(reqJsonObj: MyJSONObject, requestUrl: REQUEST_URL): MyJSONObject {

        val mRequestObject = MyJSONObject()
        // Head and body go in as serialized strings, not nested objects.
        mRequestObject.put("head", this.getHeadJsonObj(requestUrl).toString())
        mRequestObject.put("body", reqJsonObj.toString())

        return mRequestObject
    }

    fun encryptSendContent(mRequestBody: String): ByteArray {

        // Body and key bytes both use PROTOCOL_CHARSET before DESUtil.encrypt.
        return DESUtil.encrypt(mRequestBody.toByteArray(charset(PROTOCOL_CHARSET)), KEY_STRING.toByteArray(charset(PROTOCOL_CHARSET)))

    }

    fun isSuccess(response: JSONObject) = response.getIntValue("errorCode") == ResponseCode.SUCCESS

}
