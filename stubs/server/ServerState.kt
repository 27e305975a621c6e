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
    /** the latest app version of each pay app type: version_code, version_name, update_flag */
    @SerializedName("latest_versions") val latestVersions: MutableMap<String, Map<String, String>> = HashMap(),
    /** chapter trees (lesson, chapter, section) of each exam category; a node without children is a paper */
    val chapters: Map<String, List<Chapter>> = emptyMap(),
    val questions: List<Question> = emptyList(),
    @SerializedName("correction_categories") val correctionCategories: List<Map<String, String>> = emptyList(),
    /** the H5 page addresses; level_id is the question share page */
    @SerializedName("h5_report") val h5Report: Map<String, String> = emptyMap(),
    @SerializedName("parse_ads") val parseAds: List<Map<String, String>> = emptyList(),
    /** ads (type 1 splash, 2 question-bank banner, 4 recommended messages, 6 main-screen pop-up; class_id, an exam goal, limits one to that goal) and activities (3 welfare banner, 5 welfare list, 7 the splash activity) */
    val ads: List<Map<String, String>> = emptyList(),
    val activities: List<Map<String, String>> = emptyList(),
    /** courses on sale and the packages they hold (see Course) */
    val courses: List<Course> = emptyList(),
    /** filter entries of the course list: "1" package types, "0" grades; each id, grade_id, name */
    @SerializedName("package_types") val packageTypes: Map<String, List<Map<String, String>>> = emptyMap(),
    /** every user's orders, oldest first (see Order) */
    val orders: MutableList<Order> = ArrayList(),
    /** diamond packages on sale: id, diamond (count), price (yuan) */
    @SerializedName("diamond_packages") val diamondPackages: List<Map<String, String>> = emptyList(),
    /** the two groups of diamond tasks */
    @SerializedName("diamond_tasks") val diamondTasks: List<TaskGroup> = emptyList(),
    /** the levels of every level group, in play order (see Level) */
    val levels: List<Level> = emptyList(),
    /** the level groups of each lesson, in order (see Home.kt) */
    @SerializedName("level_groups") val levelGroups: List<LevelGroup> = emptyList(),
    /** mock exams and their time slots (see Exams.kt) */
    val exams: List<Exam> = emptyList(),
    @SerializedName("exam_papers") val examPapers: List<ExamPaper> = emptyList(),
    /** every user's handed-in exam papers */
    @SerializedName("exam_results") val examResults: MutableList<ExamResult> = ArrayList(),
    /** every user's notices (see Messages.kt) */
    val notices: List<Notice> = emptyList()
) {
    /** corrections users sent: question_id, content, category_ids, user_id */
    @Transient val corrections: MutableList<Map<String, String>> = ArrayList()

    /** feedback users sent: content, user_id */
    @Transient val feedback: MutableList<Map<String, String>> = ArrayList()

    /** SMS codes sent and not yet used, by "type:phone" */
    @Transient val smsCodes: MutableMap<String, String> = HashMap()

    /** "type:phone" whose SMS code was checked, so that the step behind it may run once */
    @Transient val verified: MutableSet<String> = HashSet()

    fun account(token: String): Account? = accounts.find { token.isNotEmpty() && it.token == token }

    fun question(id: String): Question = questions.first { it.id == id }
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
    /** the ads and activities the user opened */
    val hits: MutableSet<String> = HashSet(),
    val history: MutableList<History> = ArrayList(),
    /** the products the user bought: product id -> pay time (seconds); a paid order adds to it */
    val bought: MutableMap<String, String> = HashMap(),
    /** the lesson last studied in each package: package id -> lesson id */
    @SerializedName("last_study") val lastStudy: MutableMap<String, String> = HashMap(),
    /** the position reached in each recorded lesson: "package id/lesson id" -> seconds */
    val progress: MutableMap<String, String> = HashMap(),
    /** the diamond balance */
    var diamonds: Int = 0,
    /** how far the user got in each diamond task: task id -> count done */
    @SerializedName("task_progress") val taskProgress: MutableMap<String, Int> = HashMap(),
    /** the diamond tasks whose reward the user claimed */
    @SerializedName("received_tasks") val receivedTasks: MutableSet<String> = HashSet(),
    /** the most sunbeams won in each level played: level id -> 0..3; one or more passes the level */
    @SerializedName("level_sunbeams") val levelSunbeams: MutableMap<String, Int> = HashMap(),
    /** the levels unlocked by jumping the level before them with diamonds */
    @SerializedName("jumped_levels") val jumpedLevels: MutableSet<String> = HashSet(),
    /** the mock exams the user signed up for */
    @SerializedName("exam_sign_ups") val examSignUps: MutableSet<String> = HashSet(),
    /** start reminders: exam id -> push alias */
    @SerializedName("exam_subscriptions") val examSubscriptions: MutableMap<String, String> = HashMap(),
    /** exam papers the user entered, and those whose make-up fee was paid */
    @SerializedName("exam_entries") val examEntries: MutableSet<String> = HashSet(),
    @SerializedName("exam_retakes") val examRetakes: MutableSet<String> = HashSet()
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

class Chapter(val id: String = "", val title: String = "", val children: List<Chapter> = emptyList()) {
    /** the ids of the papers under this node: itself when it has no children */
    fun leaves(): List<String> = if (children.isEmpty()) listOf(id) else children.flatMap(Chapter::leaves)
}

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

/**
 * A course on sale or a package inside one. type: "0" 优惠套餐, "1" 精品单班, "2" 双师带读, "" a package only;
 * packages: the ids of the packages a product holds (none: the course is its own package); schedule: chapter,
 * section, lesson.
 */
class Course(
    val id: String = "",
    val title: String = "",
    val type: String = "",
    @SerializedName("grade_id") val gradeId: String = "",
    val price: String = "",
    @SerializedName("old_price") val oldPrice: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("start_time") val startTime: String = "",
    @SerializedName("end_time") val endTime: String = "",
    @SerializedName("book_flag") val bookFlag: String = "0",
    @SerializedName("video_flag") val videoFlag: String = "0",
    @SerializedName("buy_num") val buyNum: String = "0",
    val msg: String = "",
    val teachers: List<Map<String, String>> = emptyList(),
    /** days a purchase lasts */
    @SerializedName("valid_days") val validDays: String = "",
    @SerializedName("public_live") val publicLive: String = "0",
    val recommend: String = "0",
    @SerializedName("live_state") val liveState: String = "",
    @SerializedName("last_live_time") val lastLiveTime: String = "",
    val packages: List<String> = emptyList(),
    val schedule: List<Lesson> = emptyList()
)

/** A node of a class schedule; a lesson (no children) is recorded (video_type "1", video_url) or live ("3", room). */
class Lesson(
    val id: String = "",
    val title: String = "",
    val children: List<Lesson> = emptyList(),
    @SerializedName("video_type") val videoType: String = "",
    @SerializedName("video_url") val videoUrl: String = "",
    @SerializedName("room_id") val roomId: String = "",
    @SerializedName("room_sign") val roomSign: String = ""
)

/**
 * One order. type: "1" a course (product id = course id), "5" diamonds (product id = diamond package id);
 * status: "0" waiting for payment, "1" paid, "2" cancelled; time in seconds; diamonds spent at 100 to the yuan.
 */
class Order(
    @SerializedName("order_code") val orderCode: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("product_id") val productId: String = "",
    val type: String = "",
    val title: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
    val price: String = "",
    @SerializedName("diamond_count") val diamondCount: Int = 0,
    var status: String = "0",
    val time: String = "",
    /** a course with a book is sent to the address */
    val delivery: Boolean = false,
    var receiver: String = "",
    var phone: String = "",
    var address: String = ""
)

/** A group of diamond tasks; each task: id, name, total (count to reach), diamond (reward). */
class TaskGroup(val title: String = "", val tasks: List<Map<String, String>> = emptyList())

/**
 * A level of a level group: its question ids (seed "questions") and its shorthand notes (title,
 * content). The first level of a group is open; the next opens when the one before it is passed or
 * jumped.
 */
class Level(
    val id: String = "",
    @SerializedName("group_id") val groupId: String = "",
    val title: String = "",
    val description: String = "",
    val questions: List<String> = emptyList(),
    val shorthand: List<Map<String, String>> = emptyList()
)
