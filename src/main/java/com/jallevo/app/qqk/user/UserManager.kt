package com.jallevo.app.qqk.user

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.exam.RegisterResponse
import com.jallevo.app.qqk.network.ExamLessonResponse
import com.tencent.mmkv.MMKV

/**
 * 描述：当前用户（MMKV 存储）：登录信息、考试目标、科目等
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
    private const val KEY_LESSONS = "lessons"
    private const val KEY_LOGGED_IN = "logged_in"
    private const val KEY_DIAMONDS = "diamonds"
    private const val KEY_PAY_TYPE = "pay_type"
    private const val KEY_HW_OPEN_ID = "hw_open_id"
    private const val KEY_PAY_APP_TYPE = "pay_app_type"

    /** 退出登录时清除的数据；华为 open id 与应用类型不随用户清除 */
    private val USER_KEYS = listOf(
        KEY_USER_ID, KEY_TOKEN, KEY_ACCOUNT, KEY_NICK_NAME, KEY_PROFESSION_CODE, KEY_PROFESSION_NAME,
        KEY_EXAM_TYPE_ID, KEY_EXAM_TYPE_NAME, KEY_LESSONS, KEY_LOGGED_IN, KEY_DIAMONDS, KEY_PAY_TYPE
    )

    private val kv: MMKV get() = MMKV.defaultMMKV()

    private fun string(key: String): String = kv.decodeString(key, "") ?: ""

    fun saveUser(user: RegisterResponse) {
        kv.encode(KEY_USER_ID, user.userId)
        kv.encode(KEY_TOKEN, user.token)
        kv.encode(KEY_ACCOUNT, user.phone)
        kv.encode(KEY_NICK_NAME, user.nickName)
        kv.encode(KEY_PROFESSION_CODE, user.roleCode)
        kv.encode(KEY_EXAM_TYPE_ID, user.examTypeId)
        kv.encode(KEY_EXAM_TYPE_NAME, user.examTypeName)
    }

    fun getUserId(): String = string(KEY_USER_ID)

    fun token(): String = string(KEY_TOKEN)

    fun getAccount(): String = string(KEY_ACCOUNT)

    fun getNickName(): String = string(KEY_NICK_NAME)

    fun setProfessionCode(code: String) {
        kv.encode(KEY_PROFESSION_CODE, code)
    }

    fun setProfessionName(name: String) {
        kv.encode(KEY_PROFESSION_NAME, name)
    }

    fun getExamTypeId(): String = string(KEY_EXAM_TYPE_ID)

    fun getExamTypeName(): String = string(KEY_EXAM_TYPE_NAME)

    fun hasExamGoal(): Boolean = getExamTypeId().isNotEmpty()

    val lessons: ArrayList<ExamLessonResponse>
        get() = Gson().fromJson(kv.decodeString(KEY_LESSONS, "[]"), object : TypeToken<ArrayList<ExamLessonResponse>>() {}.type)

    fun setLessons(list: ArrayList<ExamLessonResponse>) {
        kv.encode(KEY_LESSONS, Gson().toJson(list))
    }

    fun markLoggedIn() {
        kv.encode(KEY_LOGGED_IN, true)
    }

    fun isLoggedIn(): Boolean = kv.decodeBool(KEY_LOGGED_IN, false)

    fun getDiamondCount(): String = kv.decodeString(KEY_DIAMONDS, "0") ?: "0"

    fun setPayType(type: Int) {
        kv.encode(KEY_PAY_TYPE, type)
    }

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
        USER_KEYS.forEach { kv.removeValueForKey(it) }
    }
}
