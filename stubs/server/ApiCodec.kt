// Stand-in for the API server's side of the request packaging (see exam/ApiDataPackage.kt):
// it holds the private half of the app's RSA key (BuildConfig.RSA_PUBLIC_KEY), opens the requests
// the app packs and packs answers the way the app's outPackage reads them.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallevo.app.qqk.exam.ApiDataPackage
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object ApiCodec {
    private const val PRIVATE_KEY =
        "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAKp1bIvrfTiSUwjekw5P3d9fZEELVtl4AEYadKWvtRcZb3sqLC3TwUmIXNq3vIWu4aNFJuLeJ/kn21GKTsjzONgOJFMaBJ+8A8g9zr0RxOezoPrlkHCA77ZXdkDb9WimXxDwlVW3kq6qHax8ELm2Ac4pU/uyf+aWzhAcA97DACBzAgMBAAECgYAs1ybux8vxDcz6EFLu+OOM1zMwSSNXodGwn1UAIPCqWu6Qn89vXr0B8vU6NAtLv21r3c0U8Qvi5zEyigefpRvWjAwcPrfX8y71UWWXMy5EJ9hR02pYZ1JL7P9CQJWUcRTQyK7eV4EO/gkW6S63TPras5/tJUu2HyW/yHJxl6NCQQJBAN0yWg67w+NyrY3D7aBvcvE23Q3937cbXf3G8Ag7u08Wet/FjYaPVr3ejdzhcaNqWGF+VJs4rELnHFciARg+EEUCQQDFR2GKVTuq2PeE/uwPfE+5UdueXvPWYalCWqCKMdJOPI9zS++JSRj5ya2djov3tlni/9AdrivK4DJmaIwkzkVXAkAeRmgBID39gZKzlp+Nl/N5hHLZGWhnXX2N4I618cb/WipTOmzWgAP1VOLB2rF9Fm8mWO4nmKgrOAqu+l5//O6pAkAxCfxqKaPKZWKp8cB2XP1oYLvKE2pjmSU89FBB6f6QKieyjma95qjJtuNsbfnHGtIfRl3ScvA53x9IK6bio0/DAkAMgwR34+8u0VTMy1le1m5i5zqp4TJrCBQAD3/XKeQfmutEMD35f99Be4m4yF9HG1wfH6NeJXwVnZV+ztWPDVV7"

    private val privateKey: PrivateKey =
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)))

    /**
     * Opens a body made by ApiDataPackage.inPackage and returns the request's JSON. The AES key must
     * be the MD5 of the request's field names in alphabetical order, its timestamp and the sign key.
     */
    fun openRequest(body: String): JsonObject {
        val pack = JsonParser().parse(body).asJsonObject
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.DECRYPT_MODE, privateKey)
        val aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(pack["sign"].asString))
        val json = String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getMimeDecoder().decode(pack["data"].asString)))
        val request = JsonParser().parse(json).asJsonObject
        val requestKey = request.keySet().sorted().joinToString("")
        val expected = ApiDataPackage.inMd5(requestKey + request["timestamp"].asString + ApiDataPackage.KEY)
        if (expected != String(aesKey)) throw IllegalArgumentException("bad sign for request key $requestKey")
        return request
    }

    /** Packs an answer: returns (data, sign), where sign is a fresh AES key encrypted with the private key. */
    fun packResponse(json: String): Pair<String, String> {
        val digest = MessageDigest.getInstance("MD5").digest((json + System.nanoTime()).toByteArray())
        val aesKey = digest.joinToString("") { "%02x".format(it) }.toByteArray()
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(Cipher.ENCRYPT_MODE, privateKey)
        val mime = Base64.getMimeEncoder()
        return mime.encodeToString(aes(Cipher.ENCRYPT_MODE, aesKey, json.toByteArray())) to mime.encodeToString(rsa.doFinal(aesKey))
    }

    private fun aes(mode: Int, key: ByteArray, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(key, "AES"))
        return cipher.doFinal(data)
    }
}
