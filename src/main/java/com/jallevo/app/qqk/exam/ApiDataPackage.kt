/*
 * Turns a request object into an encrypted JSON envelope and turns an encrypted response back into
 * plain text. On the way out, the request key, timestamp and KEY are hashed into a hex MD5 that
 * serves as the AES key. That key is RSA-encrypted into the Base64 sign, and the request's Gson
 * JSON is AES-encrypted into Base64 data. On the way in, the sign is RSA-decrypted, cleaned into a
 * 32-byte key and used to AES-decrypt the Base64 response.
 */
package com.jallevo.app.qqk.exam

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.jallevo.app.qqk.app.BuildConfig
import java.security.MessageDigest

/**
 * 描述：封装网络请求的明文密文
 */
object ApiDataPackage {
    /**
     * Also appended to the question id in questionShareSign, so changing it changes both the
     * request keys and the share signatures.
     */
    internal const val KEY = "YOUR_API_SIGN_KEY"

    /**
     * 输入包:
     * 原始：req_key + timestamp + KEY
     */
    fun <T : BaseRequest> inPackage(requestData: T): String {
        //客户端明文 -> 并组合为
        var originalSign = "${requestData.getRequestKey()}" +
                "${requestData.getTimestamp()}" +
                "$KEY"
        //原始串 -> MD5 作为aes秘钥
        val aesKey = inMd5(originalSign)
        //aes秘钥 -> RSA -> Base64  sign后面要用
        val sign = inBase64(inRsa(aesKey))
        Log.d("ApiDataPackage", "sign = $sign")
        //用aesKey加密业务数据 -> data 数据Json格式
        val dataJson = Gson().toJson(requestData)
        if (BuildConfig.DEBUG) Log.d("ApiDataPackage", "dataJson = $dataJson")
        if (BuildConfig.DEBUG) Log.e("ApiDataPackage", "dataJson = $dataJson")
        //加密数据在发送前Base64编码
        val data = inBase64(inAes(dataJson, aesKey))
        Log.d("ApiDataPackage", "data = $data")
        // The timestamp goes into the envelope unencrypted, next to sign and data.
        val transformPackage =
            TransformPackage<T>(sign, data, requestData.getTimestamp())
        return Gson().toJson(transformPackage)
    }

    fun outPackage(responseData: String, sign: String): String {
        val rsaEncryptKey = outRsa(outBase64(sign))
        //只保留大于 1 的字节，最多 32 个，作为 aes 秘钥
        val cleanKey = ByteArray(32)
        // Bytes are signed, so values above 0x7F are negative and get dropped too; for example,
        // decrypted bytes 0x61, 0x01, 0x62 give a key starting 0x61 0x62, and unused slots stay
        // zero.
        var i = 0
        for (item in rsaEncryptKey) {
            if (item > 1 && i < cleanKey.size) {
                cleanKey[i] = item
                i++
            }
        }
        val inputData  = outBase64(responseData)
        val bytes = outAes(inputData, cleanKey)
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return String(bytes)
    }

    /**
     * 客户端公钥加密
     */
    private fun inRsa(data: String): ByteArray {
        return RsaCipher.encrypt(data)
    }

    /**
     * 服务端公钥（私钥）解密
     */
    private fun outRsa(data: ByteArray): ByteArray {
        return RsaCipher.decrypt(data)
    }

    /**
     * aes加密：用来加密原始网络数据（传输过程中的加密过程）
     */
    private fun inAes(data: String, aesKey: String): ByteArray {
        return AesCipher.encrypt(data, aesKey)
    }

    private fun outAes(data: ByteArray, aesKey: ByteArray): ByteArray {
        return AesCipher.decrypt(data, aesKey)
    }

    private fun inBase64(data: ByteArray): String {
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Base64解码成ByteArray
     */
    internal fun outBase64(data: String): ByteArray {
        return Base64.decode(data, Base64.DEFAULT)
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, for example byte
     * 0x0a becomes "0a".
     */
    internal fun inMd5(data: String): String {
        val instance = MessageDigest.getInstance("MD5")
        val digest: ByteArray //16位的一个byte[]数组
        instance.let {
            digest = it.digest(data.toByteArray())
        }
        val sb = StringBuffer()
        for (item in digest) {
            //把每一个byte做一个与运算 0xff:
            var shaStr = Integer.toHexString(item.toInt() and 0xff)
            if (shaStr.length < 2) { //如果是一位的话，补0
                shaStr = "0$shaStr"
            }
            sb.append(shaStr)
        }
        return sb.toString()
    }

}
