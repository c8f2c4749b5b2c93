/*
 * Encrypts and decrypts byte payloads with DES. It also turns an encrypted server response into a
 * JSON object holding separate head and body objects. decodeResponse drives that path:
 * decryptRecvContent decrypts in CBC mode with the key from HeadInput, uncompress inflates gzip
 * when asked, and the text is parsed first as an envelope and then field by field. encrypt and
 * decrypt share the fixed iv; the ECB pair uses none. isPress is kept per thread.
 */
package com.zenbetec.laoyibao.Base.utils

import android.annotation.SuppressLint

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.network.HeadInput
import com.zenbetec.laoyibao.network.REQUEST_URL

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * DES算法加密解密的实现类
 *
 */
object DESUtil {

    /**
     * decrypt must use the same iv that encrypt used, or the first 8-byte block comes out wrong.
     */
    private val iv = byteArrayOf(0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08)
    // 每个请求在自己的线程上拦截并解析, 所以按线程记录, 并发请求的isPress互不覆盖
    private val press = ThreadLocal<Boolean>()
    /**
     * Reads false on a thread that never set it. Nothing resets it, so a value set on a pooled
     * thread remains for that thread's next task.
     */
    var isPress: Boolean
        get() = press.get() ?: false
        set(value) = press.set(value)
    /**
     * NoPadding解密
     *
     * @param src 数据源
     * @param key 密钥
     * @return 返回解密后的原始数据
     */
    @Throws(Exception::class)
    @SuppressLint("GetInstance")
    fun decryptForNoPadding(src: ByteArray, key: ByteArray): ByteArray {
        // 创建一个DESKeySpec对象
        val desKey = DESKeySpec(key)
        // 创建一个密匙工厂
        val keyFactory = SecretKeyFactory.getInstance("DES")
        // 将DESKeySpec对象转换成SecretKey对象
        val securekey = keyFactory.generateSecret(desKey)
        // 禁止重复填充
        val cipher = Cipher.getInstance("DES/ECB/NoPadding")
        // 初始化Cipher对象，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, securekey)
        // 执行解密操作
        return cipher.doFinal(src)
    }


    /**
     * ECB模式加密
     *
     * @param src
     * 待加密数据
     * @param key
     * key值
     */
    @Throws(Exception::class)
    @SuppressLint("GetInstance")
    fun encryptForNoPadding(src: ByteArray, key: ByteArray): ByteArray {
        // Always adds 1 to 8 zero bytes, so 16 bytes become 24. decryptForNoPadding does not strip
        // them, and decrypted output keeps the trailing zeros.
        val paddedSrc = padding(src, 0x00.toByte())
        // 生成密匙
        val securekey = SecretKeyFactory.getInstance("DES")
                .generateSecret(DESKeySpec(key))
        // 加密
        val cipher = Cipher.getInstance("DES/ECB/NoPadding")
        // ECB takes no iv, so equal 8-byte blocks encrypt to equal output.
        cipher.init(Cipher.ENCRYPT_MODE, securekey)
        return cipher.doFinal(paddedSrc)
    }

    /**
     * 加密
     *
     * @param src
     * 待加密数据
     * @param key
     * key值
     * @return 返回加密后的数据
     */
    @Throws(Exception::class)
    @SuppressLint("GetInstance")
    fun encrypt(src: ByteArray, key: ByteArray): ByteArray {
        val ivSpec = IvParameterSpec(iv)
        // The key bytes are used as given; DES needs 8 of them, or init throws.
        val secretKey = SecretKeySpec(key, "DES")
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
        // Output grows to the next multiple of 8 above the input length: 5 bytes become 8, and 8
        // bytes become 16.
        return cipher.doFinal(src)
    }

    /**
     * 解密
     *
     * @param decryptString 待解密的数据
     * @param decryptKey 解密密钥
     * @return 解密后的原文
     */
    @Throws(Exception::class)
    @SuppressLint("GetInstance")
    fun decrypt(decryptString: ByteArray, decryptKey: ByteArray): ByteArray {
        val ivSpec = IvParameterSpec(iv)
        val key = SecretKeySpec(decryptKey, "DES")
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")//PKCS5Padding
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec)
        // doFinal throws when the final block's padding doesn't check out, as happens with a wrong
        // key.
        return cipher.doFinal(decryptString)
    }

    /**
     *数据填充
     */
    private fun padding(sourceBytes: ByteArray, fillByte: Byte): ByteArray =
            ArrayUtils.addAll(sourceBytes, ByteArray(8 - sourceBytes.size % 8).apply {
                // New ByteArrays start at zero, so this fill only changes anything for a non-zero
                // fillByte.
                forEachIndexed { index, _ ->
                    this[index] = fillByte
                }
            })!!

    /**
     * 解密响应报文
     *
     * @param data 服务器响应的字节数组
     * @param isPress 是否解压
     * @return 解析后的JSON对象
     * @throws Exception 解析或解压出错
     */
    @Throws(Exception::class)
    fun decodeResponse(data: ByteArray, isPress: Boolean): JSONObject {
        // Decryption has to come first, because gzip runs on the decrypted bytes.
        var decodeRsBuf = decryptRecvContent(data)
        if(isPress){
            decodeRsBuf = uncompress(decodeRsBuf)
        }
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val jsonObj = JSON.parseObject(String(decodeRsBuf))

        val bodyStr = jsonObj.getString("body")
        val headStr = jsonObj.getString("head")

        // Each field's text is parsed again, so head and body end up in the result as JSONObjects.
        val bodyJsonObj = JSON.parseObject(bodyStr)
        val headJsonObj = JSON.parseObject(headStr)
        val resultJsonObj = JSONObject()
        resultJsonObj["head"] = headJsonObj
        resultJsonObj["body"] = bodyJsonObj
        return resultJsonObj
    }

    /**
     * 服务器返回的报文内容使用密钥进行解密
     */
    @Throws(Exception::class)
    private fun decryptRecvContent(responseBuff: ByteArray): ByteArray {
        // The key string is encoded with the protocol charset; the resulting bytes must number 8
        // for DES.
        return decrypt(responseBuff, HeadInput.KEY_STRING.toByteArray(Charset.forName(HeadInput.PROTOCOL_CHARSET)))
    }

    /**
     * 比较RequesrCode 和Mcd 是否一样
     *
     * @param reqUrl
     * 请求
     * @param resultJsonObj
     * 服务器返回的数据
     * @return 是否一致, 如果一致就反true
     */
    private fun isMCDMatch(reqUrl: REQUEST_URL, resultJsonObj: JSONObject): Boolean {
        val mcd = resultJsonObj.getJSONObject("head").getString("mcd")
        return !((mcd == null) || (mcd != reqUrl.responseCode.toString()))
    }

    /**
     * GZIP解压
     *
     * @param byteArray
     * compressed byte array
     * @return 解压缩后的字节数组
     * @throws Exception
     * 如果失败抛出异常
     */
    @Throws(Exception::class)
    private fun uncompress(byteArray: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        val bia = ByteArrayInputStream(byteArray)
        var gzip: GZIPInputStream? = null
        try {
            gzip = GZIPInputStream(bia)
            // Inflates in 256-byte chunks until read reports no more data.
            val data = ByteArray(256)
            var result = 0
            result = gzip.read(data)
            while (result > 0) {
                out.write(data, 0, result)
                result = gzip.read(data)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Callers get a plain Exception carrying only this message.
            throw Exception("解压出错!")
        }

        try {
            gzip?.close()
            bia.close()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            throw Exception("关闭解压出错!")
        }

        // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
        // returns everything written.
        return out.toByteArray()
    }
}
