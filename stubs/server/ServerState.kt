// Stand-in API server's in-memory state (see ApiServer.kt), read from stubs/server/seed.json.
package stubs.server

import com.google.gson.annotations.SerializedName
import java.security.MessageDigest

class ServerState(
    val accounts: MutableList<Account> = ArrayList(),
    @SerializedName("exam_categories") val examCategories: List<Map<String, String>> = emptyList(),
    /** lessons of each exam category, by category id */
    val lessons: Map<String, List<Map<String, String>>> = emptyMap(),
    @SerializedName("public_info") val publicInfo: Map<String, String> = emptyMap(),
    /** chapter trees (lesson, chapter, section) of each exam category; a node without children is a paper */
    val chapters: Map<String, List<Chapter>> = emptyMap(),
    val questions: List<Question> = emptyList(),
    @SerializedName("correction_categories") val correctionCategories: List<Map<String, String>> = emptyList(),
    /** the H5 page addresses; level_id is the question share page */
    @SerializedName("h5_report") val h5Report: Map<String, String> = emptyMap(),
    @SerializedName("parse_ads") val parseAds: List<Map<String, String>> = emptyList()
) {
    /** corrections users sent: question_id, content, category_ids, user_id */
    @Transient val corrections: MutableList<Map<String, String>> = ArrayList()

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
    @SerializedName("exam_type_name") var examTypeName: String = "",
    /** the user's latest answer of each question, by question id */
    val records: MutableMap<String, Record> = HashMap(),
    @SerializedName("error_book") val errorBook: MutableSet<String> = HashSet(),
    val favourites: MutableSet<String> = HashSet(),
    val history: MutableList<History> = ArrayList()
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

class Chapter(val id: String = "", val title: String = "", val children: List<Chapter> = emptyList())

class Question(
    val id: String = "",
    @SerializedName("paper_id") val paperId: String = "",
    val type: String = "",
    val title: String = "",
    val content: String = "",
    val options: List<String> = emptyList(),
    val answer: String = "",
    val analysis: String = "",
    @SerializedName("knowledge_point") val knowledgePoint: String = "",
    @SerializedName("right_rate") val rightRate: String = ""
)

/** right: "1" right, "0" wrong */
class Record(val answer: String = "", val right: String = "")

/** one practice: the answers given, by question id */
class History(
    val id: String = "",
    val title: String = "",
    val time: String = "",
    val answers: Map<String, Record> = emptyMap()
)
