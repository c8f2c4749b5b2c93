/*
 * Decodes encrypted server replies into the typed result Retrofit expects. The raw bytes go
 * through DESUtil.decodeResponse, and fastjson re-serializes the decoded object into JSON text.
 * The Gson adapter for the target type then reads that text.
 */
package com.zenbetec.laoyibao.network

import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.zenbetec.laoyibao.Base.utils.DESUtil

import java.io.IOException
import java.io.Reader
import java.io.StringReader

import okhttp3.ResponseBody

import retrofit2.Converter

class CustomGsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody, T> {

    /**
     * 将后台返回的数据解密，然后通过fastJson转为JSON字符串再解析

     * @param value
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // bytes() reads the whole body into memory and consumes it, so the body cannot be read
        // again afterwards.
        val res = DESUtil.decodeResponse(value.bytes(), DESUtil.isPress)
        // WriteMapNullValue keeps keys whose value is null, so Gson sees them as explicit nulls
        // rather than absent fields.
        val responseJson = JSONObject.toJSONString(res, SerializerFeature.WriteMapNullValue)
        // Only the head entry is logged, not the payload.
        Log.i("InterceptorUtil", "log: ${res["head"]}")
        val reader = StringToReader(responseJson)
        val jsonReader = gson.newJsonReader(reader)
        try {
            return adapter.read(jsonReader)
        } finally {
            reader.close()
            jsonReader.close()
        }
    }

    private fun StringToReader(json: String): Reader {
        return StringReader(json)
    }
}
