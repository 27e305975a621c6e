// Stand-in API server's content endpoints (see ApiServer.kt): exam categories, the lessons of the
// user's exam goal, and the public info (protocol and consulting pages, phone).
package stubs.server

import com.google.gson.JsonObject

class Content(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "exam/categories" to { _ -> Answer.ok(state.examCategories) },
        "exam/lessons" to ::lessons,
        "public/info" to { _ -> Answer.ok(state.publicInfo) }
    )

    private fun lessons(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        return Answer.ok(state.lessons[account.examTypeId] ?: emptyList<Any>())
    }
}
