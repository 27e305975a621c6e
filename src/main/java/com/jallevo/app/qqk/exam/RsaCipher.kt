/*
 * The key is parsed once, on first use, from the Base64 X.509 text in BuildConfig. Each call then
 * builds its own Cipher, so no Cipher instance is shared between calls.
 */
package com.jallevo.app.qqk.exam

import android.util.Base64
import com.jallevo.app.qqk.app.BuildConfig
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * 描述：服务端 RSA 公钥：加密请求的 aes 秘钥；原样解开服务端用私钥加密的秘钥块
 */
object RsaCipher {
    private val publicKey: PublicKey by lazy {
        KeyFactory.getInstance("RSA")
            .generatePublic(X509EncodedKeySpec(Base64.decode(BuildConfig.RSA_PUBLIC_KEY, Base64.DEFAULT)))
    }

    fun encrypt(data: String): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // toByteArray encodes as UTF-8. With PKCS#1 padding, the input may be at most the key size
        // in bytes minus 11.
        return cipher.doFinal(data.toByteArray())
    }

    /** 不去填充，返回整个块，由 ApiDataPackage.outPackage 取出秘钥 */
    fun decrypt(data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("RSA/ECB/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, publicKey)
        return cipher.doFinal(data)
    }
}
