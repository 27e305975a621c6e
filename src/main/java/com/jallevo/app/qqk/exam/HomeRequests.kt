/*
 * Gson request bodies for one subject on the question-bank home page. The token default calls
 * UserManager.token() whenever an instance is built without one. getRequestKey returns the
 * serialized key names plus timestamp, joined in alphabetical order, as a fixed string not derived
 * from the fields.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 题库首页的一个科目 */
data class LessonRequest(
    @SerializedName("lesson_id") val lessonId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "lesson_idtimestamptoken"
    }
}

/** 题库首页一个科目的计数；class_id 为考试目标 */
data class ExamInfoRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("class_id") val classId: String,
    @SerializedName("lesson_id") val lessonId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "class_idlesson_idtimestamptokenuser_id"
    }
}
