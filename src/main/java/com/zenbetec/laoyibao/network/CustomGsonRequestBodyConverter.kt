/*
 * Turns a request argument into an encrypted body. The value's string form is encoded in
 * HeadInput.PROTOCOL_CHARSET and passed with the HeadInput.KEY_STRING bytes to DESUtil.encrypt.
 * The output becomes the request body.
 */
package com.zenbetec.laoyibao.network

import android.util.Log

import com.zenbetec.laoyibao.Base.utils.DESUtil

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Converter

class CustomGsonRequestBodyConverter<T> : Converter<T, RequestBody> {

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        // String templating calls toString, so a String body passes through unchanged and a null
        // value becomes the text "null".
        val postReq = "$value"
        // 请求体可能含有密码，只记录长度
        Log.i("InterceptorUtil", "log: length=${postReq.length}")
        val inputData = DESUtil.encrypt(postReq.toByteArray(Charset.forName(HeadInput.PROTOCOL_CHARSET)), HeadInput.KEY_STRING.toByteArray(Charset.forName(HeadInput.PROTOCOL_CHARSET)))
        return RequestBody.create(MEDIA_TYPE, inputData)
    }
}
