/*
 * Encrypts text and decrypts bytes with AES (ECB mode, PKCS5 padding); both entry points go
 * through run, which builds a new Cipher for each call.
 */
package com.jallevo.app.qqk.exam

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 描述：AES 加解密，秘钥为 32 个字符的 MD5 十六进制串（AES-256）
 */
object AesCipher {
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    /**
     * Text and key are UTF-8 encoded, so a 32-character hex key gives the 32 key bytes of AES-256.
     */
    fun encrypt(data: String, key: String): ByteArray = run(Cipher.ENCRYPT_MODE, data.toByteArray(), key.toByteArray())

    fun decrypt(data: ByteArray, key: ByteArray): ByteArray = run(Cipher.DECRYPT_MODE, data, key)

    private fun run(mode: Int, data: ByteArray, key: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(mode, SecretKeySpec(key, "AES"))
        return cipher.doFinal(data)
    }
}
