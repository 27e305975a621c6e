/*
 * Keeps the current user's state in the default MMKV store under fixed string keys: login data,
 * exam goal, lessons, profile choices, diamond balance, payment flags and a saved mock-exam paper.
 * Every getter reads straight from the store and nothing is cached in memory, so a value written
 * anywhere is seen at once. Lists are stored as Gson JSON text. Profile choices are stored as
 * codes and turned back into names through the fixed option lists. On logout, clearUserData
 * removes the per-user keys and every exam-reminder key, but keeps the Huawei open id and the pay
 * app type.
 */
package com.jallevo.app.qqk.user

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.exam.ChoiceItem
import com.jallevo.app.qqk.exam.QuestionRecord
import com.jallevo.app.qqk.exam.RegisterResponse
import com.jallevo.app.qqk.exam.UserInfoResponse
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.ExamLessonResponse
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 描述：当前用户（MMKV 存储）：登录信息、考试目标、科目、资料等
 */
object UserManager {
    private const val KEY_USER_ID = "user_id"
    private const val KEY_TOKEN = "token"
    private const val KEY_ACCOUNT = "account"
    private const val KEY_NICK_NAME = "nick_name"
    private const val KEY_PROFESSION_CODE = "profession_code"
    private const val KEY_PROFESSION_NAME = "profession_name"
    private const val KEY_EXAM_TYPE_ID = "exam_type_id"
    private const val KEY_EXAM_TYPE_NAME = "exam_type_name"
    private const val KEY_EXAM_GOAL_LIST = "exam_goal_list"
    private const val KEY_LESSONS = "lessons"
    private const val KEY_GENDER = "gender"
    private const val KEY_JOB = "job"
    private const val KEY_EDUCATION = "education"
    private const val KEY_BIRTHDAY = "birthday"
    private const val KEY_MAJOR = "major"
    private const val KEY_GRADUATE_YEAR = "graduate_year"
    private const val KEY_LOGGED_IN = "logged_in"
    private const val KEY_DIAMONDS = "diamonds"
    private const val KEY_PAY_TYPE = "pay_type"
    private const val KEY_HW_OPEN_ID = "hw_open_id"
    private const val KEY_PAY_APP_TYPE = "pay_app_type"
    private const val KEY_STUDY_FLAG = "study_flag"
    /**
     * This is a prefix, not a full key: the exam id is appended to give one flag per exam, for
     * example exam_subscribed_42.
     */
    private const val KEY_SUBSCRIBED = "exam_subscribed_"
    private const val KEY_PAPER_ID = "paper_id"
    private const val KEY_PAPER_RECORDS = "paper_records"
    private const val KEY_PAPER_COUNT = "paper_count"
    private const val KEY_PAPER_TIME = "paper_time"

    /** 退出登录时清除的数据；华为 open id 与应用类型不随用户清除 */
    private val USER_KEYS = listOf(
        KEY_USER_ID, KEY_TOKEN, KEY_ACCOUNT, KEY_NICK_NAME, KEY_PROFESSION_CODE, KEY_PROFESSION_NAME,
        KEY_EXAM_TYPE_ID, KEY_EXAM_TYPE_NAME, KEY_EXAM_GOAL_LIST, KEY_LESSONS, KEY_GENDER, KEY_JOB, KEY_EDUCATION,
        KEY_BIRTHDAY, KEY_MAJOR, KEY_GRADUATE_YEAR, KEY_LOGGED_IN, KEY_DIAMONDS, KEY_PAY_TYPE,
        KEY_STUDY_FLAG, KEY_PAPER_ID, KEY_PAPER_RECORDS, KEY_PAPER_COUNT, KEY_PAPER_TIME
    )

    /** 资料待完善的项 */
    private val PROFILE_KEYS = listOf(KEY_GENDER, KEY_BIRTHDAY, KEY_JOB, KEY_EDUCATION, KEY_MAJOR, KEY_GRADUATE_YEAR)

    private val GENDER_LIST = listOf(ChoiceItem("1", "男"), ChoiceItem("2", "女"))
    private val EDUCATION_LIST = listOf(
        ChoiceItem("1", "中专"), ChoiceItem("2", "大专"), ChoiceItem("3", "本科"), ChoiceItem("4", "硕士"), ChoiceItem("5", "博士")
    )
    private val JOB_OR_SCHOOL_LIST = listOf(
        ChoiceItem("1", "在校学生"), ChoiceItem("2", "医院"), ChoiceItem("3", "药店"), ChoiceItem("4", "医药企业"), ChoiceItem("5", "其他")
    )

    /**
     * The default instance is looked up on each access instead of being held in a field.
     */
    private val kv: MMKV get() = MMKV.defaultMMKV()

    /**
     * A missing key reads as an empty string, and the elvis operator covers a null from
     * decodeString, so callers never get null.
     */
    private fun string(key: String): String = kv.decodeString(key, "") ?: ""

    fun saveUser(user: RegisterResponse) {
        kv.encode(KEY_USER_ID, user.userId)
        kv.encode(KEY_TOKEN, user.token)
        kv.encode(KEY_ACCOUNT, user.phone)
        kv.encode(KEY_NICK_NAME, user.nickName)
        kv.encode(KEY_PROFESSION_CODE, user.roleCode)
        kv.encode(KEY_EXAM_TYPE_ID, user.examTypeId)
        kv.encode(KEY_EXAM_TYPE_NAME, user.examTypeName)
        kv.encode(KEY_DIAMONDS, user.diamondCount)
    }

    fun getUserId(): String = string(KEY_USER_ID)

    fun token(): String = string(KEY_TOKEN)

    fun getAccount(): String = string(KEY_ACCOUNT)

    fun getNickName(): String = string(KEY_NICK_NAME)

    fun saveNickName(nickName: String) {
        kv.encode(KEY_NICK_NAME, nickName)
    }

    fun getGenderList(): List<ChoiceItem> = GENDER_LIST

    fun getEducationList(): List<ChoiceItem> = EDUCATION_LIST

    fun getJobOrSchoolList(): List<ChoiceItem> = JOB_OR_SCHOOL_LIST

    /**
     * Matches the stored code against each option's code. An unset or unknown code gives an empty
     * name; for example, a stored "2" looked up in GENDER_LIST gives 女.
     */
    private fun nameOf(list: List<ChoiceItem>, key: String): String = list.find { it.code == string(key) }?.name ?: ""

    /** 保存选项的 code，读出选项的名称 */
    fun getGender(): String = nameOf(GENDER_LIST, KEY_GENDER)

    fun setGender(code: String) {
        kv.encode(KEY_GENDER, code)
    }

    fun getJob(): String = nameOf(JOB_OR_SCHOOL_LIST, KEY_JOB)

    fun setJob(code: String) {
        kv.encode(KEY_JOB, code)
    }

    fun getEducation(): String = nameOf(EDUCATION_LIST, KEY_EDUCATION)

    fun setEducation(code: String) {
        kv.encode(KEY_EDUCATION, code)
    }

    /** 出生日期，毫秒 -> 2000-01-31 */
    fun getBirthday(): String {
        val birthday = string(KEY_BIRTHDAY)
        // Only setBirthday writes this key, and it stores the digits of a Long, so toLong receives
        // a number. An unset birthday gives an empty string.
        return if (birthday.isEmpty()) "" else SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(birthday.toLong()))
    }

    fun setBirthday(birthday: Long) {
        kv.encode(KEY_BIRTHDAY, birthday.toString())
    }

    fun getMajor(): String = string(KEY_MAJOR)

    fun saveMajor(major: String) {
        kv.encode(KEY_MAJOR, major)
    }

    fun getGraduateYear(): String = string(KEY_GRADUATE_YEAR)

    fun setGraduateYear(year: String) {
        kv.encode(KEY_GRADUATE_YEAR, year)
    }

    /** 还有资料项未填写 */
    fun hasAdditionalProfile(): Boolean = getAdditionalCount() != "0"

    /**
     * Counts which of the six profile keys are empty and returns the count as text. For example,
     * with only gender and birthday set it returns "4"; hasAdditionalProfile compares against "0".
     */
    fun getAdditionalCount(): String = PROFILE_KEYS.count { string(it).isEmpty() }.toString()

    fun setProfessionCode(code: String) {
        kv.encode(KEY_PROFESSION_CODE, code)
    }

    fun setProfessionName(name: String) {
        kv.encode(KEY_PROFESSION_NAME, name)
    }

    fun getExamTypeId(): String = string(KEY_EXAM_TYPE_ID)

    fun getExamTypeName(): String = string(KEY_EXAM_TYPE_NAME)

    /**
     * The exam goal counts as set once any exam type id is stored, whether it came from saveUser
     * or saveExamGoal.
     */
    fun hasExamGoal(): Boolean = getExamTypeId().isNotEmpty()

    fun saveExamGoal(goal: ExamCategoryResponse) {
        kv.encode(KEY_EXAM_TYPE_ID, goal.id)
        kv.encode(KEY_EXAM_TYPE_NAME, goal.name)
    }

    fun saveExamGoalList(list: ArrayList<ExamCategoryResponse>) {
        kv.encode(KEY_EXAM_GOAL_LIST, Gson().toJson(list))
    }

    val lessons: ArrayList<ExamLessonResponse>
        get() = Gson().fromJson(kv.decodeString(KEY_LESSONS, "[]"), object : TypeToken<ArrayList<ExamLessonResponse>>() {}.type)

    fun setLessons(list: ArrayList<ExamLessonResponse>) {
        kv.encode(KEY_LESSONS, Gson().toJson(list))
    }

    fun markLoggedIn() {
        kv.encode(KEY_LOGGED_IN, true)
    }

    fun isLoggedIn(): Boolean = kv.decodeBool(KEY_LOGGED_IN, false)

    /** 开始过练习：此后解析显示全站统计 */
    fun setStudyFlag(flag: Boolean) {
        kv.encode(KEY_STUDY_FLAG, flag)
    }

    fun isShowTotalInfo(): Boolean = kv.decodeBool(KEY_STUDY_FLAG, false)

    /**
     * Gives "0" when no balance is stored.
     */
    fun getDiamondCount(): String = kv.decodeString(KEY_DIAMONDS, "0") ?: "0"

    /** 服务端的用户信息：钻石余额 */
    fun saveUserInfo(info: UserInfoResponse) {
        kv.encode(KEY_DIAMONDS, info.diamondCount)
    }

    /** 模考开考提醒 */
    fun isSubscribed(examId: String): Boolean = kv.decodeBool(KEY_SUBSCRIBED + examId, false)

    fun setSubscribed(examId: String, subscribed: Boolean) {
        kv.encode(KEY_SUBSCRIBED + examId, subscribed)
    }

    /** 极光推送的别名 */
    fun getJPushAlias(): String = "qqk_" + getUserId()

    /** 交卷前存下的模考答卷（count 为用时，秒）：交卷没成功时，报名页在一小时内重新提交 */
    fun savePaper(paperId: String, records: List<QuestionRecord>, count: Int) {
        kv.encode(KEY_PAPER_ID, paperId)
        kv.encode(KEY_PAPER_RECORDS, Gson().toJson(records))
        kv.encode(KEY_PAPER_COUNT, count)
        // The save time is stored as millisecond text. getLastCheckTime reads it back and gives 0
        // when it is missing or not a number.
        kv.encode(KEY_PAPER_TIME, System.currentTimeMillis().toString())
    }

    /** 存答卷的时间（毫秒） */
    fun getLastCheckTime(): Long = string(KEY_PAPER_TIME).toLongOrNull() ?: 0L

    fun getPaperID(): String = string(KEY_PAPER_ID)

    fun getPaperCount(): Int = kv.decodeInt(KEY_PAPER_COUNT, 0)

    fun setPaperCount(count: Int) {
        kv.encode(KEY_PAPER_COUNT, count)
    }

    fun getQuestionList(): List<QuestionRecord> =
        Gson().fromJson(kv.decodeString(KEY_PAPER_RECORDS, "[]"), object : TypeToken<ArrayList<QuestionRecord>>() {}.type)

    /** 丢掉存下的答卷，试卷 id 记为 paperId */
    fun clearPaper(paperId: String) {
        // Only the records are removed. The paper id is overwritten, and the count and time
        // remain, so getQuestionList afterwards decodes "[]" to an empty list.
        kv.encode(KEY_PAPER_ID, paperId)
        kv.removeValueForKey(KEY_PAPER_RECORDS)
    }

    fun setPayType(type: Int) {
        kv.encode(KEY_PAY_TYPE, type)
    }

    /**
     * Returns -1 when no pay type has been stored.
     */
    fun getPayState(): Int = kv.decodeInt(KEY_PAY_TYPE, -1)

    fun saveHuaweiOpenId(openId: String) {
        kv.encode(KEY_HW_OPEN_ID, openId)
    }

    fun getHwOpenId(): String = string(KEY_HW_OPEN_ID)

    fun setPayAppType(type: String) {
        kv.encode(KEY_PAY_APP_TYPE, type)
    }

    fun getPayAppType(): String = string(KEY_PAY_APP_TYPE)

    fun clearUserData() {
        // The listed keys are removed first. Then all keys are scanned for the reminder prefix,
        // because those keys carry exam ids and cannot be listed in advance.
        USER_KEYS.forEach { kv.removeValueForKey(it) }
        kv.allKeys().filter { it.startsWith(KEY_SUBSCRIBED) }.forEach { kv.removeValueForKey(it) }
    }
}
