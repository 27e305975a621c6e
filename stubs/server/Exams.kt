// Stand-in API server's mock-exam endpoints (see ApiServer.kt): the exams page by page, an exam's
// detail with its time slots and the user's state, sign-up, start reminders by push alias, make-up
// entry paid in diamonds, the exam paper, handing in (scored here) and the score report with rank,
// question types and knowledge points; the exam recommended to the user (the first not over that they have
// not signed up for). Slot times in the seed are seconds from the server's start.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A mock exam. exam_type: "0" 专项, "1" 套卷; course_id "0": no analysis course; fake_count: sign-ups shown on top of real ones. */
class Exam(
    val id: String = "",
    val title: String = "",
    @SerializedName("exam_type") val examType: String = "",
    @SerializedName("course_id") val courseId: String = "0",
    val analysis: String = "",
    @SerializedName("diamond_cost") val diamondCost: String = "",
    val tip: String = "",
    val url: String = "",
    @SerializedName("fake_count") val fakeCount: Int = 0,
    val slots: List<ExamSlot> = emptyList()
)

/** One time slot with its paper; fee: diamonds for a make-up after the slot, open until makeup_end (0: none). */
class ExamSlot(
    @SerializedName("paper_id") val paperId: String = "",
    val title: String = "",
    val start: Long = 0,
    val end: Long = 0,
    val fee: Int = 0,
    @SerializedName("makeup_end") val makeupEnd: Long = 0
)

/** An exam paper: its question ids (seed "questions") and the score of each question. */
class ExamPaper(val id: String = "", val questions: List<String> = emptyList(), @SerializedName("question_score") val questionScore: Int = 0)

/** A paper handed in; answers by question id; time in seconds; a make-up is not ranked. */
class ExamResult(
    @SerializedName("user_id") val userId: String = "",
    val name: String = "",
    @SerializedName("paper_id") val paperId: String = "",
    val answers: Map<String, ExamAnswer> = emptyMap(),
    val time: Int = 0,
    val retake: Boolean = false
)

class ExamAnswer(val answer: String = "", val time: Int = 0)

class Exams(private val state: ServerState) {
    /** the moment the seed's slot times count from */
    private val base = System.currentTimeMillis() / 1000

    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "mock/list" to state.signedIn(::list),
        "mock/detail" to state.signedIn { account, request -> exam(request) { Answer.ok(detail(account, it)) } },
        "mock/sign_up" to state.signedIn { account, request -> exam(request) { signUp(account, it) } },
        "mock/subscribe" to state.signedIn { account, request -> exam(request) { subscribe(account, it, request) } },
        "mock/unsubscribe" to state.signedIn { account, request -> account.examSubscriptions.remove(request.text("exam_id")); Answer.ok() },
        "mock/check_enter" to state.signedIn { account, request -> slot(request) { exam, slot -> checkEnter(account, exam, slot) } },
        "mock/paper" to state.signedIn { account, request -> slot(request) { exam, slot -> paper(account, exam, slot) } },
        "mock/submit" to state.signedIn(::submit),
        "mock/report" to state.signedIn(::report),
        "mock/recommend" to state.signedIn { account, _ ->
            val exam = state.exams.find { status(it) != "3" && it.id !in account.examSignUps }
            Answer.ok(mapOf("mock_exam_id" to (exam?.id ?: ""), "title" to (exam?.title ?: "")))
        }
    )

    private fun now() = System.currentTimeMillis() / 1000

    private fun exam(request: JsonObject, route: (Exam) -> Answer): Answer =
        state.exams.find { it.id == request.text("exam_id") }?.let(route) ?: Answer(404, "模考不存在")

    private fun slot(request: JsonObject, route: (Exam, ExamSlot) -> Answer): Answer = exam(request) { exam ->
        exam.slots.find { it.paperId == request.text("paper_id") }?.let { route(exam, it) } ?: Answer(404, "场次不存在")
    }

    private fun start(slot: ExamSlot) = base + slot.start
    private fun end(slot: ExamSlot) = base + slot.end
    private fun running(slot: ExamSlot) = now() in start(slot) until end(slot)

    /** "1" before (or between) the slots, "2" while one runs, "3" after the last */
    private fun status(exam: Exam): String = when {
        exam.slots.any(::running) -> "2"
        exam.slots.all { now() >= end(it) } -> "3"
        else -> "1"
    }

    private fun result(userId: String, paperId: String) = state.examResults.find { it.userId == userId && it.paperId == paperId }

    private fun makeupOpen(slot: ExamSlot) = slot.fee > 0 && now() >= end(slot) && now() < base + slot.makeupEnd

    /** "6" handed in, "9" make-up open, "1" signed up, "0" not */
    private fun slotState(account: Account, exam: Exam, slot: ExamSlot): String = when {
        result(account.userId, slot.paperId) != null -> "6"
        makeupOpen(slot) -> "9"
        exam.id in account.examSignUps && now() < end(slot) -> "1"
        else -> "0"
    }

    private fun format(seconds: Long) = SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(Date(seconds * 1000))

    private fun examTime(exam: Exam) = format(start(exam.slots.first())) + "-" + format(end(exam.slots.last()))

    private fun signedCount(exam: Exam) = state.accounts.count { exam.id in it.examSignUps }

    private fun list(account: Account, request: JsonObject): Answer {
        val page = request.text("page").toIntOrNull() ?: return Answer(400, "页码无效")
        return Answer.ok(state.exams.page(page).map { exam ->
            mapOf(
                "exam_id" to exam.id, "title" to exam.title, "exam_time" to examTime(exam), "exam_type" to exam.examType,
                "sign_up_count" to "${exam.fakeCount + signedCount(exam)}",
                "sign_up_status" to (if (exam.id in account.examSignUps) "1" else "0"),
                "taken_count" to "${exam.slots.count { result(account.userId, it.paperId) != null }}",
                "total_count" to "${exam.slots.size}"
            )
        })
    }

    private fun detail(account: Account, exam: Exam): Map<String, Any> {
        val status = status(exam)
        val current = exam.slots.find(::running) ?: exam.slots.find { now() < start(it) } ?: exam.slots.last()
        val signedUp = exam.id in account.examSignUps
        val signState = when (status) {
            "1" -> if (signedUp) "0" else "1"
            "2" -> if (signedUp && result(account.userId, current.paperId) == null) "1" else "0"
            else -> "0"
        }
        val papers = exam.slots.map { it.paperId }
        val real = state.accounts.count { papers.any(it.examEntries::contains) }
        return mapOf(
            "exam_type" to exam.examType, "title" to exam.title, "exam_time" to examTime(exam),
            "time_list" to exam.slots.map { slot ->
                val slotState = slotState(account, exam, slot)
                mapOf(
                    "start_time" to "${start(slot)}", "end_time" to "${if (slotState == "9") base + slot.makeupEnd else end(slot)}",
                    "title" to slot.title, "state" to slotState, "fee" to "${if (slot.paperId in account.examRetakes) 0 else slot.fee}", "paper_id" to slot.paperId,
                    "join_num" to "${exam.fakeCount + state.examResults.count { it.paperId == slot.paperId }}"
                )
            },
            "signed_count" to "${signedCount(exam)}", "fake_count" to "${exam.fakeCount}", "real_count" to "$real",
            "course_id" to exam.courseId, "analysis" to exam.analysis, "diamond_cost" to exam.diamondCost,
            "status" to status, "sign_state" to signState, "paper_id" to current.paperId, "end_timestamp" to "${end(current)}",
            "tip" to exam.tip, "url" to exam.url
        )
    }

    private fun signUp(account: Account, exam: Exam): Answer {
        if (status(exam) != "1") return Answer(112, "报名已截止")
        if (!account.examSignUps.add(exam.id)) return Answer(113, "你已报名")
        return Answer.ok()
    }

    private fun subscribe(account: Account, exam: Exam, request: JsonObject): Answer {
        if (status(exam) == "3") return Answer(114, "模考已结束")
        if (request.text("alias") != "qqk_" + account.userId) return Answer(400, "推送别名无效")
        if (request.text("env") !in listOf("debug", "release")) return Answer(400, "推送环境无效")
        account.examSubscriptions[exam.id] = request.text("alias")
        return Answer.ok()
    }

    /** A make-up costs the slot's fee once; entering again is free. */
    private fun checkEnter(account: Account, exam: Exam, slot: ExamSlot): Answer {
        if (slot.paperId in account.examRetakes) return Answer.ok()
        if (slotState(account, exam, slot) != "9") return Answer(115, "该场不能补考")
        if (account.diamonds < slot.fee) return Answer(107, "钻石余额不足")
        account.diamonds -= slot.fee
        account.examRetakes.add(slot.paperId)
        return Answer.ok()
    }

    private fun paper(account: Account, exam: Exam, slot: ExamSlot): Answer {
        if (result(account.userId, slot.paperId) != null) return Answer(117, "你已交卷")
        val makeup = slot.paperId in account.examRetakes && now() < base + slot.makeupEnd
        if (!makeup && !(running(slot) && exam.id in account.examSignUps)) return Answer(116, "不能进入考场")
        account.examEntries.add(slot.paperId)
        return Answer.ok(questions(slot.paperId).map { json(account, it, "") })
    }

    private fun examPaper(paperId: String) = state.examPapers.first { it.id == paperId }

    private fun questions(paperId: String): List<Question> =
        examPaper(paperId).questions.map(state::question)

    private fun isRight(question: Question, answer: String): Boolean = when {
        answer.isBlank() -> false
        question.type == "4" -> answer.trim() == question.answer.trim()
        else -> answer.trim().uppercase().toList().sorted() == question.answer.trim().uppercase().toList().sorted()
    }

    private fun score(result: ExamResult): Int {
        val paper = examPaper(result.paperId)
        return questions(paper.id).count { isRight(it, result.answers[it.id]?.answer ?: "") } * paper.questionScore
    }

    /** Scores a paper handed in; a paper is handed in once. */
    private fun submit(account: Account, request: JsonObject): Answer {
        val paperId = request.text("paper_id")
        if (result(account.userId, paperId) != null) return Answer(117, "你已交卷")
        if (paperId !in account.examEntries) return Answer(118, "没有进入考场")
        val ids = examPaper(paperId).questions
        val answers = LinkedHashMap<String, ExamAnswer>()
        (request.getAsJsonArray("records") ?: JsonArray()).map { it.asJsonObject }.forEach {
            val id = it.text("question_id")
            if (id !in ids) return Answer(400, "试题不在试卷中: $id")
            answers[id] = ExamAnswer(it.text("answer"), it.text("time").toIntOrNull() ?: 0)
        }
        val result = ExamResult(
            account.userId, account.nickName, paperId, answers, request.text("time").toIntOrNull() ?: 0, paperId in account.examRetakes
        )
        state.examResults.add(result)
        return Answer.ok(mapOf("score" to "${score(result)}"))
    }

    private fun report(account: Account, request: JsonObject): Answer {
        val paperId = request.text("paper_relation_id")
        val result = result(account.userId, paperId) ?: return Answer(404, "还没有成绩")
        val paper = examPaper(paperId)
        val exam = state.exams.first { exam -> exam.slots.any { it.paperId == paperId } }
        val all = state.examResults.filter { it.paperId == paperId }
        val ranked = all.filter { !it.retake }.map(::score).sortedDescending()
        val questions = questions(paperId)
        fun part(title: String, group: List<Question>): Map<String, String> {
            val right = group.count { isRight(it, result.answers[it.id]?.answer ?: "") }
            return mapOf(
                "title" to title, "score" to "${right * paper.questionScore}", "right_num" to "$right", "total_num" to "${group.size}",
                "score_rate" to "${right * 100 / group.size}",
                "average_time" to "${group.sumOf { result.answers[it.id]?.time ?: 0 } / group.size}"
            )
        }
        return Answer.ok(mapOf(
            "name" to result.name, "score" to "${score(result)}", "total_score" to "${questions.size * paper.questionScore}",
            "duration" to "${result.time}", "exam_type" to exam.examType, "student_count" to "${all.size}",
            "high_score" to "${all.maxOf(::score)}", "average_score" to "${all.sumOf(::score) / all.size}",
            "rank_state" to (if (result.retake) "1" else "0"), "rank" to "${ranked.indexOf(score(result)) + 1}",
            "scores" to questions.groupBy { it.type }.map { (type, group) -> part(TYPE_NAMES[type] ?: "其他题", group) },
            "sections" to questions.groupBy { it.knowledgePoint }.map { (point, group) ->
                val pointScores = part(point, group)
                mapOf("title" to point, "total_score" to "${group.size * paper.questionScore}", "score" to pointScores["score"], "score_rate" to pointScores["score_rate"])
            }
        ))
    }

    companion object {
        /** question types: "1" single choice, "5" multiple choice, "4" fill in */
        val TYPE_NAMES = mapOf("1" to "单选题", "5" to "多选题", "4" to "填空题")
    }
}
