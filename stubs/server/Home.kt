// Stand-in API server's question-bank home endpoints (see ApiServer.kt): the level groups of a lesson with the
// user's passes and sunbeams, a lesson's counts (wrong, favourite and answered questions, sunbeams won), and the
// often-tested questions of the user's exam goal: those whose knowledge point two or more questions test.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** A group of levels (seed "levels" name their group) in a lesson. */
class LevelGroup(val id: String = "", @SerializedName("lesson_id") val lessonId: String = "", val name: String = "")

class Home(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "level/groups" to state.signedIn { account, request -> Answer.ok(groups(account, request.text("lesson_id"))) },
        "question/counts" to state.signedIn(::counts),
        "question/often" to state.signedIn { account, _ ->
            val papers = state.chapters[account.examTypeId].orEmpty().flatMap(Chapter::leaves)
            val questions = state.questions.filter { it.paperId in papers }
            Answer.ok(questions.groupBy { it.knowledgePoint }.values.filter { it.size >= 2 }.flatten())
        }
    )

    private fun levels(group: LevelGroup) = state.levels.filter { it.groupId == group.id }

    private fun sunbeams(account: Account, levels: List<Level>) = levels.sumOf { account.levelSunbeams[it.id] ?: 0 }

    private fun passed(account: Account, levels: List<Level>) = levels.count { (account.levelSunbeams[it.id] ?: 0) > 0 }

    /** The first group is open; the next opens when every level of the group before it is passed. */
    private fun groups(account: Account, lessonId: String): List<Map<String, Any>> {
        val groups = state.levelGroups.filter { it.lessonId == lessonId }
        return groups.mapIndexed { index, group ->
            val levels = levels(group)
            val before = groups.getOrNull(index - 1)?.let(::levels)
            mapOf(
                "group_id" to group.id, "group_name" to group.name, "level_index" to "${index + 1}",
                "passed_level" to "${passed(account, levels)}", "total_level" to "${levels.size}",
                "sun_count" to "${sunbeams(account, levels)}", "total_sun" to "${levels.size * 3}",
                "is_unlocked" to (before == null || passed(account, before) == before.size)
            )
        }
    }

    private fun counts(account: Account, request: JsonObject): Answer {
        val lessonId = request.text("lesson_id")
        val lesson = state.chapters[account.examTypeId].orEmpty().find { it.id == lessonId }
        if (lesson == null && state.lessons[account.examTypeId].orEmpty().none { it["lesson_id"] == lessonId }) return Answer(404, "科目不存在")
        val papers = lesson?.leaves().orEmpty()
        val questions = state.questions.filter { it.paperId in papers }.map { it.id }
        val levels = state.levelGroups.filter { it.lessonId == lessonId }.flatMap(::levels)
        return Answer.ok(mapOf(
            "error_num" to "${questions.count(account.errorBook::contains)}",
            "collection_num" to "${questions.count(account.favourites::contains)}",
            "progress_num" to "${questions.count(account.records::containsKey)}",
            "sunshine_num" to "${sunbeams(account, levels)}"
        ))
    }
}
