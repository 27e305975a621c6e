// Stand-in API server's ad endpoints (see ApiServer.kt): ads and activities of one type page by page,
// and the clicks on them, which mark an ad read for the user (is_read in the signed-in user's pages).
package stubs.server

import com.google.gson.JsonObject

class Ads(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "ads/list" to { request -> page(state.ads.filter { ad -> request.text("class_id").let { it.isEmpty() || ad["class_id"].isNullOrEmpty() || ad["class_id"] == it } }, request) },
        "ads/activities" to { request -> page(state.activities, request) },
        "ads/hit" to ::hit
    )

    private fun page(items: List<Map<String, String>>, request: JsonObject): Answer {
        val page = request.text("page").toIntOrNull() ?: return Answer(400, "页码无效")
        val size = request.text("size").toIntOrNull() ?: return Answer(400, "条数无效")
        val hits = state.account(request.text("token"))?.hits ?: emptySet<String>()
        return Answer.ok(items.filter { it["type"] == request.text("type") }.page(page, size)
            .map { it + ("is_read" to if (it["id"] in hits) "1" else "0") })
    }

    private fun hit(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        if (state.ads.none { it["id"] == request.text("id") } && state.activities.none { it["id"] == request.text("id") }) return Answer(404, "广告不存在")
        account.hits.add(request.text("id"))
        return Answer.ok()
    }
}
