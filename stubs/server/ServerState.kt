// Stand-in API server's in-memory state (see ApiServer.kt), read from stubs/server/seed.json.
package stubs.server

import com.google.gson.annotations.SerializedName
import java.security.MessageDigest

class ServerState(val accounts: MutableList<Account> = ArrayList())

class Account(
    @SerializedName("user_id") val userId: String,
    @SerializedName("phone") var phone: String,
    @SerializedName("password_hash") var passwordHash: String,
    @SerializedName("nick_name") var nickName: String,
    @SerializedName("role_code") var roleCode: String,
    @SerializedName("hw_open_id") var hwOpenId: String,
    @SerializedName("exam_type_id") var examTypeId: String,
    @SerializedName("exam_type_name") var examTypeName: String
) {
    @Transient var token: String = ""

    fun checkPassword(password: String) = passwordHash == hash(phone, password)

    companion object {
        fun hash(phone: String, password: String): String =
            MessageDigest.getInstance("SHA-256").digest("$phone:$password".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
