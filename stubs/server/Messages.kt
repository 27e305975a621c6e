// Stand-in API server's message-centre endpoints (see ApiServer.kt): the user's unread counts (the
// recommended messages, ads of type "4", that the user has not opened, and the unread notices), the
// user's notices (comment replies, notices and system messages), newest first, and marking one read.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A notice to one user; kind: "comment", "notice" or "system"; time in seconds. */
class Notice(
    val id: String = "",
    @SerializedName("user_id") val userId: String = "",
    val kind: String = "",
    val title: String = "",
    val content: String = "",
    val time: Long = 0,
    var read: Boolean = false
)

class Messages(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "message/unread" to state.signedIn { account, _ -> Answer.ok(unread(account)) },
        "message/notices" to state.signedIn { account, _ -> Answer.ok(notices(account).sortedByDescending { it.time }.map(::row)) },
        "message/read" to state.signedIn(::read)
    )

    private fun notices(account: Account) = state.notices.filter { it.userId == account.userId }

    private fun unread(account: Account): Map<String, String> {
        val unread = notices(account).filter { !it.read }
        fun count(kind: String) = unread.count { it.kind == kind }.toString()
        return mapOf(
            "recommend_unread" to state.ads.count { it["type"] == "4" && it["id"] !in account.hits }.toString(),
            "comment_unread" to count("comment"),
            "notice_unread" to count("notice"),
            "system_unread" to count("system")
        )
    }

    private fun row(notice: Notice) = mapOf(
        "id" to notice.id, "title" to notice.title, "content" to notice.content,
        "time" to notice.time.toString(), "is_read" to if (notice.read) "1" else "0"
    )

    private fun read(account: Account, request: JsonObject): Answer {
        val notice = notices(account).find { it.id == request.text("notice_id") } ?: return Answer(404, "通知不存在")
        notice.read = true
        return Answer.ok()
    }
}
