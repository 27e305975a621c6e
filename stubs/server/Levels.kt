// Stand-in API server's level and fast-practice endpoints (see ApiServer.kt): the levels of a group
// with the user's sunbeams and locks, jumping a level with diamonds, a level's questions, saving a
// level's result, shorthand notes, and a short set of questions from the user's lessons.
package stubs.server

import com.google.gson.JsonObject

class Levels(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "level/list" to state.signedIn { account, request ->
            val levels = group(request.text("group_id"))
            Answer.ok(levels.mapIndexed { index, level ->
                val sunbeam = account.levelSunbeams[level.id] ?: 0
                mapOf(
                    "id" to level.id, "title" to level.title, "description" to level.description,
                    "sunbeam" to "$sunbeam", "is_passed" to (sunbeam > 0), "is_unlocked" to unlocked(account, levels, index)
                )
            })
        },
        "level/jump" to state.signedIn(::jump),
        "level/questions" to state.signedIn { account, request ->
            openLevel(account, request) { level -> Answer.ok(level.questions.map { json(account, state.question(it), "") }) }
        },
        "level/save_result" to state.signedIn { account, request ->
            openLevel(account, request) { level ->
                val sunbeam = request.text("sunbeam").toIntOrNull()?.takeIf { it in 0..3 } ?: return@openLevel Answer(400, "阳光数无效")
                account.levelSunbeams[level.id] = maxOf(sunbeam, account.levelSunbeams[level.id] ?: 0)
                Answer.ok()
            }
        },
        "level/shorthand" to state.signedIn { account, request -> openLevel(account, request) { Answer.ok(it.shorthand) } },
        "fast/questions" to state.signedIn { account, _ ->
            val papers = state.chapters[account.examTypeId].orEmpty().flatMap(Chapter::leaves)
            Answer.ok(state.questions.filter { it.paperId in papers }.sortedBy { it.id in account.records }.take(FAST_COUNT).map { json(account, it, "") })
        }
    )

    private fun group(groupId: String): List<Level> = state.levels.filter { it.groupId == groupId }

    /** The first level, a level after a passed one, or a level jumped to. */
    private fun unlocked(account: Account, levels: List<Level>, index: Int): Boolean =
        index == 0 || (account.levelSunbeams[levels[index - 1].id] ?: 0) > 0 || levels[index].id in account.jumpedLevels

    /** Runs [route] on the request's level when the user has unlocked it. */
    private fun openLevel(account: Account, request: JsonObject, route: (Level) -> Answer): Answer {
        val level = state.levels.find { it.id == request.text("level_id") } ?: return Answer(404, "关卡不存在")
        val levels = group(level.groupId)
        if (!unlocked(account, levels, levels.indexOf(level))) return Answer(403, "解锁条件：通关上一关或消耗钻石")
        return route(level)
    }

    /** Spends JUMP_COST diamonds to unlock the level after this one; too few diamonds answers is_success false. */
    private fun jump(account: Account, request: JsonObject): Answer = openLevel(account, request) { level ->
        val levels = group(level.groupId)
        val next = levels.getOrNull(levels.indexOf(level) + 1) ?: return@openLevel Answer(400, "已是最后一关")
        if (account.diamonds < JUMP_COST) return@openLevel Answer.ok(mapOf("is_success" to false))
        account.diamonds -= JUMP_COST
        account.jumpedLevels.add(next.id)
        Answer.ok(mapOf("is_success" to true))
    }

    companion object {
        const val JUMP_COST = 100
        const val FAST_COUNT = 5
    }
}
