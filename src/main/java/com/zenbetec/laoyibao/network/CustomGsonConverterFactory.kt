/*
 * Retrofit converter factory that plugs the encrypting request converter and the decrypting
 * response converter into the service. Response conversion uses the Gson adapter for the declared
 * return type. The companion create methods are the only way to build an instance and reject a
 * null Gson.
 */
package com.zenbetec.laoyibao.network

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<ResponseBody, *>? {
        // type!! throws if Retrofit supplies a null type.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return CustomGsonResponseBodyConverter(gson, adapter)
    }

    /**
     * Every parameter type gets the same converter, which only stringifies the argument, so the
     * declared type and annotations are ignored.
     */
    override fun requestBodyConverter(type: Type?, parameterAnnotations: Array<out Annotation>?, methodAnnotations: Array<out Annotation>?, retrofit: Retrofit?): Converter<*, RequestBody>? {
        return CustomGsonRequestBodyConverter<Any>()
    }

    companion object {

        fun create(): CustomGsonConverterFactory {
            return create(Gson())
        }

        fun create(gson: Gson?): CustomGsonConverterFactory {
            if (gson == null) throw NullPointerException("gson == null")
            return CustomGsonConverterFactory(gson)
        }
    }
}
