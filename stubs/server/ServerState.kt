// Stand-in API server's in-memory state (see ApiServer.kt), read from stubs/server/seed.json.
package stubs.server

import com.google.gson.annotations.SerializedName
import java.security.MessageDigest

class ServerState(
    val accounts: MutableList<Account> = ArrayList(),
    @SerializedName("exam_categories") val examCategories: List<Map<String, String>> = emptyList(),
    /** lessons of each exam category, by category id */
    val lessons: Map<String, List<Map<String, String>>> = emptyMap(),
    @SerializedName("public_info") val publicInfo: Map<String, String> = emptyMap()
) {
    /** SMS codes sent and not yet used, by "type:phone" */
    @Transient val smsCodes: MutableMap<String, String> = HashMap()

    /** "type:phone" whose SMS code was checked, so that the step behind it may run once */
    @Transient val verified: MutableSet<String> = HashSet()

    fun account(token: String): Account? = accounts.find { token.isNotEmpty() && it.token == token }
}

/** Every field has a default, so that Gson builds accounts through the constructor. */
class Account(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("phone") var phone: String = "",
    @SerializedName("password_hash") var passwordHash: String = "",
    @SerializedName("nick_name") var nickName: String = "",
    @SerializedName("role_code") var roleCode: String = "",
    @SerializedName("hw_open_id") var hwOpenId: String = "",
    @SerializedName("exam_type_id") var examTypeId: String = "",
    @SerializedName("exam_type_name") var examTypeName: String = ""
) {
    @Transient var token: String = ""
    /** profile fields set by user/update_profile: gender, job, education, birthday, major, graduate_year */
    @Transient val profile: MutableMap<String, String> = HashMap()

    fun checkPassword(password: String) = passwordHash == hash(phone, password)

    companion object {
        fun hash(phone: String, password: String): String =
            MessageDigest.getInstance("SHA-256").digest("$phone:$password".toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
