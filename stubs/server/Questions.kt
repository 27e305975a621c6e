// Stand-in API server's question endpoints (see ApiServer.kt): chapter trees with the user's
// counts, questions page by page, answer records and the resume index, error book, favourites,
// practice history, corrections, the H5 page addresses and the parse-page ad.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class Questions(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "chapter/tree" to state.signedIn { account, _ -> Answer.ok(tree(account, null)) },
        "collect/tree" to state.signedIn { account, _ -> Answer.ok(tree(account) { it.id in account.favourites }) },
        "error_book/tree" to state.signedIn { account, _ -> Answer.ok(tree(account) { it.id in account.errorBook }) },
        "paper/index" to state.signedIn { account, request -> Answer.ok(mapOf("index" to resumeIndex(account, request.text("paper_id")))) },
        "paper/questions" to state.signedIn(::page),
        "paper/save_records" to state.signedIn(::saveRecords),
        "collect/questions" to state.signedIn { account, request ->
            Answer.ok(paper(request.text("paper_id")).filter { it.id in account.favourites }.map { json(account, it) })
        },
        "error_book/questions" to state.signedIn { account, request ->
            Answer.ok(paper(request.text("paper_id")).filter { it.id in account.errorBook }.map { json(account, it) })
        },
        "error_book/delete" to state.signedIn { account, request -> account.errorBook.remove(request.text("question_id")); Answer.ok() },
        "question/collect" to state.signedIn { account, request -> account.favourites.add(request.text("question_id")); Answer.ok() },
        "question/uncollect" to state.signedIn { account, request -> account.favourites.remove(request.text("question_id")); Answer.ok() },
        "history/list" to state.signedIn { account, _ -> Answer.ok(account.history.reversed().map(::summary)) },
        "history/questions" to state.signedIn(::historyQuestions),
        "correction/categories" to { _ -> Answer.ok(state.correctionCategories) },
        "correction/submit" to state.signedIn(::submitCorrection),
        "report/h5" to state.signedIn { _, _ -> Answer.ok(state.h5Report) },
        "ads/parse" to { _ -> Answer.ok(state.parseAds) }
    )

    private fun paper(paperId: String): List<Question> = state.questions.filter { it.paperId == paperId }

    /** 1-based position of the first question not answered yet; the last one when all are; 0 for no questions */
    private fun resumeIndex(account: Account, paperId: String): String {
        val questions = paper(paperId)
        val first = questions.indexOfFirst { it.id !in account.records }
        return (if (first < 0) questions.size else first + 1).toString()
    }

    private fun page(account: Account, request: JsonObject): Answer {
        val page = request.text("page").toIntOrNull() ?: return Answer(400, "页码无效")
        return Answer.ok(paper(request.text("paper_id")).page(page, QUESTION_PAGE_SIZE).map { json(account, it) })
    }

    private fun saveRecords(account: Account, request: JsonObject): Answer {
        val records = request.getAsJsonArray("records") ?: JsonArray()
        val answers = LinkedHashMap<String, Record>()
        records.map { it.asJsonObject }.forEach {
            val id = it.text("question_id")
            if (state.questions.none { question -> question.id == id }) return Answer(400, "试题不存在: $id")
            val record = Record(it.text("answer"), it.text("right"))
            answers[id] = record
            account.records[id] = record
            if (record.right == "0") account.errorBook.add(id)
        }
        if (answers.isNotEmpty()) {
            val paperId = state.questions.first { it.id == answers.keys.first() }.paperId
            val title = findChapter(state.chapters[account.examTypeId].orEmpty(), paperId)?.title ?: ""
            val id = "h" + (state.accounts.sumOf { it.history.size } + 1)
            account.history.add(History(id, title, (System.currentTimeMillis() / 1000).toString(), answers))
        }
        return Answer.ok()
    }

    private fun findChapter(chapters: List<Chapter>, id: String): Chapter? =
        chapters.firstNotNullOfOrNull { if (it.id == id) it else findChapter(it.children, id) }

    private fun summary(history: History): Map<String, String> = mapOf(
        "id" to history.id, "title" to history.title, "time" to history.time,
        "right_count" to history.answers.values.count { it.right == "1" }.toString(),
        "total_count" to history.answers.size.toString()
    )

    private fun historyQuestions(account: Account, request: JsonObject): Answer {
        val history = account.history.find { it.id == request.text("history_id") } ?: return Answer(404, "记录不存在")
        return Answer.ok(state.questions.filter { it.id in history.answers }.map { json(account, it, history.answers[it.id]?.answer) })
    }

    private fun submitCorrection(account: Account, request: JsonObject): Answer {
        if (request.text("content").isBlank()) return Answer(400, "请填写纠错内容")
        state.corrections.add(mapOf(
            "question_id" to request.text("question_id"), "content" to request.text("content"),
            "category_ids" to request.text("category_ids"), "user_id" to account.userId
        ))
        return Answer.ok()
    }

    /**
     * The chapter tree of the user's exam category with the user's counts; with [counted], only the
     * nodes that hold a question it counts. node_id is the node's id and original_level its depth;
     * group_id is the parent's id and last_group_id the lesson's last chapter.
     */
    private fun tree(account: Account, counted: ((Question) -> Boolean)?): List<Map<String, Any>> {
        fun node(chapter: Chapter, depth: Int, groupId: String, lastGroupId: String): Map<String, Any>? {
            val papers = chapter.leaves()
            val questions = state.questions.filter { it.paperId in papers }
            if (counted != null && questions.none(counted)) return null
            val answers = questions.mapNotNull { account.records[it.id] }
            val lastChild = chapter.children.lastOrNull()?.id ?: ""
            return mapOf(
                "id" to chapter.id, "title" to chapter.title, "node_id" to chapter.id, "original_level" to "$depth",
                "total_count" to "${questions.size}", "done_count" to "${answers.size}",
                "yes_count" to "${answers.count { it.right == "1" }}", "no_count" to "${answers.count { it.right == "0" }}",
                "nil_count" to "${questions.size - answers.size}",
                "wrong_count" to "${questions.count { it.id in account.errorBook }}",
                "collected_count" to "${questions.count { it.id in account.favourites }}",
                "group_id" to groupId, "last_group_id" to lastGroupId,
                "children" to chapter.children.mapNotNull { node(it, depth + 1, chapter.id, if (depth == 0) lastChild else lastGroupId) }
            )
        }
        return state.chapters[account.examTypeId].orEmpty().mapNotNull { node(it, 0, "", "") }
    }

    companion object {
        const val QUESTION_PAGE_SIZE = 300
    }
}
