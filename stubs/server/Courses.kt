// Stand-in API server's course endpoints (see ApiServer.kt): the course lists with their filter, sort and
// paging, filter entries, course detail with the user's purchase state, class schedules, recommended and public
// live courses, the user's products and their packages, lesson playback (recorded address or live room, for
// bought courses only) and study progress.
package stubs.server

import com.google.gson.JsonObject

class Courses(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "course/packages_by_code" to { request -> list(request, "0") },
        "course/packages" to { request -> list(request, if (request.text("teacher_type") == "1") "2" else "1") },
        "course/package_types" to { request -> Answer.ok(state.packageTypes[request.text("is_package")].orEmpty()) },
        "course/detail" to ::detail,
        "course/schedule" to { request -> Answer.ok(course(request.text("pid"))?.let(::schedule).orEmpty().map(::node)) },
        "course/recommend" to { request ->
            val size = request.text("page_size").toIntOrNull() ?: PAGE_SIZE
            Answer.ok(mapOf("list" to state.courses.filter { it.recommend == "1" }.take(size).map(::recommended)))
        },
        "course/public_live" to { request -> page(state.courses.filter { it.publicLive == "1" }, request) },
        "course/mine" to state.signedIn { account, _ ->
            Answer.ok(account.bought.map { (id, payTime) ->
                mapOf("product_id" to id, "title" to (course(id)?.title ?: ""), "pay_updatetime" to payTime)
            })
        },
        "course/product_packages" to state.signedIn(::packages),
        "course/live_url" to state.signedIn(::liveUrl),
        "course/progress" to state.signedIn { account, request ->
            val pid = holder(request.text("pid"), request.text("mid"))
            account.progress["$pid/${request.text("mid")}"] = request.text("seconds")
            account.lastStudy[pid] = request.text("mid")
            Answer.ok()
        }
    )

    private fun course(id: String): Course? = state.courses.find { it.id == id }

    /** The courses of one type, filtered by grade (and to free ones with is_free "1"), sorted, one page. */
    private fun list(request: JsonObject, type: String): Answer {
        val grade = request.text("grade_id")
        val found = state.courses.filter {
            it.type == type && (grade.isEmpty() || it.gradeId == grade) && (request.text("is_free") != "1" || it.price == FREE)
        }
        val sorted = when (request.text("order_by")) {
            "price" -> found.sortedBy { it.price.toDouble() }
            "buy_num" -> found.sortedByDescending { it.buyNum.toInt() }
            "book" -> found.sortedByDescending { it.bookFlag != "0" }
            else -> found
        }
        return page(sorted, request)
    }

    private fun page(courses: List<Course>, request: JsonObject): Answer {
        val page = request.text("page").toIntOrNull() ?: return Answer(400, "页码无效")
        return Answer.ok(mapOf("data" to courses.page(page).map(::summary)))
    }

    private fun summary(course: Course): Map<String, String> = mapOf(
        "id" to course.id, "title" to course.title, "start_time" to course.startTime, "end_time" to course.endTime,
        "book_flag" to course.bookFlag, "video_flag" to course.videoFlag, "buy_num" to course.buyNum,
        "price" to course.price, "image_url" to course.imageUrl
    )

    private fun recommended(course: Course): Map<String, Any> = mapOf(
        "id" to course.id, "title" to course.title, "price" to course.price, "msg" to course.msg,
        "buy_count" to course.buyNum, "teachers" to course.teachers, "start_time" to course.startTime,
        "end_time" to course.endTime, "book_flag" to course.bookFlag, "video_flag" to course.videoFlag,
        "image_url" to course.imageUrl
    )

    /** The bought product holding this course or package, if any. */
    private fun boughtProduct(account: Account?, id: String): String? =
        account?.bought?.keys?.find { it == id || id in course(it)?.packages.orEmpty() }

    /** Days of a purchase left; the full validity when not bought. */
    private fun daysLeft(course: Course, payTime: String?): String {
        val days = course.validDays.toIntOrNull() ?: 0
        val paid = payTime?.toLongOrNull() ?: return days.toString()
        val used = ((System.currentTimeMillis() / 1000 - paid) / 86400).toInt()
        return maxOf(0, days - used).toString()
    }

    private fun detail(request: JsonObject): Answer {
        val course = course(request.text("id")) ?: return Answer(404, "课程不存在")
        val account = state.account(request.text("token"))
        val product = boughtProduct(account, course.id)
        val parts = listOf(course.id) + course.packages
        val lastPackage = parts.find { account?.lastStudy?.containsKey(it) == true }
        val lastStudy = lastPackage?.let { pid ->
            val mid = account!!.lastStudy.getValue(pid)
            mapOf("title" to (findLesson(course(pid)?.schedule.orEmpty(), mid)?.title ?: ""), "pid" to pid, "mid" to mid)
        }
        return Answer.ok(mapOf(
            "id" to course.id, "title" to course.title, "icon" to course.imageUrl, "price" to course.price,
            "old_price" to course.oldPrice,
            "product_id" to (state.courses.find { course.id in it.packages }?.id ?: course.id),
            "is_buy" to if (product != null) "1" else "0", "book_flag" to course.bookFlag,
            "start_time" to course.startTime, "end_time" to course.endTime,
            "class_hours" to schedule(course).sumOf { lessons(it).size }.toString(),
            "live_state" to course.liveState, "last_live_time" to course.lastLiveTime,
            "valid_days" to daysLeft(course, product?.let { account!!.bought[it] }), "last_study" to lastStudy
        ))
    }

    /** The schedule of a course, or of its packages one after another. */
    private fun schedule(course: Course): List<Lesson> =
        course.schedule + course.packages.mapNotNull(::course).flatMap { it.schedule }

    private fun lessons(node: Lesson): List<Lesson> = if (node.children.isEmpty()) listOf(node) else node.children.flatMap(::lessons)

    private fun findLesson(nodes: List<Lesson>, id: String): Lesson? = nodes.flatMap(::lessons).find { it.id == id }

    /** The package that holds lesson [mid]: the product [pid] itself or one of its packages; [pid] when none does. */
    private fun holder(pid: String, mid: String): String =
        course(pid)?.let { listOf(it) + it.packages.mapNotNull(::course) }?.find { findLesson(it.schedule, mid) != null }?.id ?: pid

    private fun node(lesson: Lesson): Map<String, Any> =
        mapOf("id" to lesson.id, "title" to lesson.title, "children" to lesson.children.map(::node))

    private fun packages(account: Account, request: JsonObject): Answer {
        val productId = request.text("product_id")
        val payTime = account.bought[productId] ?: return Answer(403, "未购买该课程")
        val product = course(productId) ?: return Answer(404, "课程不存在")
        val packages = product.packages.mapNotNull(::course).ifEmpty { listOf(product) }
        return Answer.ok(packages.map {
            mapOf(
                "id" to it.id, "title" to it.title, "start_week" to it.startTime, "end_week" to it.endTime,
                "lesson_count" to it.schedule.sumOf { node -> lessons(node).size }.toString(),
                "valid_days" to daysLeft(it, payTime)
            )
        })
    }

    /** A bought lesson's recorded address (with the saved position) or live room; status "0" otherwise. */
    private fun liveUrl(account: Account, request: JsonObject): Answer {
        val pid = holder(request.text("pid"), request.text("mid"))
        val mid = request.text("mid")
        val lesson = course(pid)?.let { findLesson(schedule(it), mid) }
        val refused = when {
            lesson == null -> "课时不存在"
            boughtProduct(account, pid) == null -> "请先购买课程"
            else -> null
        }
        if (refused != null) return Answer.ok(mapOf("status" to "0", "message" to refused))
        account.lastStudy[pid] = mid
        return Answer.ok(mapOf(
            "status" to "1", "message" to "", "video_type" to lesson!!.videoType, "video_url" to lesson.videoUrl,
            "backup_url" to "", "log_id" to "$pid-$mid-${account.userId}",
            "study_time" to (account.progress["$pid/$mid"] ?: "0"), "room_id" to lesson.roomId, "room_sign" to lesson.roomSign
        ))
    }

    companion object {
        const val FREE = "0.00"
    }
}
