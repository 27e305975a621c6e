// Stand-in API server's settings endpoints (see ApiServer.kt): the latest app version of a pay app
// type, and the feedback users send.
package stubs.server

import com.google.gson.JsonObject

class AppInfo(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "app/version" to { request ->
            state.latestVersions[request.text("pay_app_type")]?.let { Answer.ok(it) } ?: Answer(404, "没有该应用的版本")
        },
        "app/feedback" to ::feedback
    )

    private fun feedback(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        state.feedback.add(mapOf("content" to request.text("content"), "user_id" to account.userId))
        return Answer.ok()
    }
}
