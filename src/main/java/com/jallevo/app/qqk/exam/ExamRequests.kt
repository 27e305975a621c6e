/*
 * Request bodies for the mock exam endpoints, built the same way as the course requests. Each one
 * defaults token to UserManager.token(), so callers pass only the exam, paper or report ids.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 模考：列表、详情、报名、提醒、入场、交卷、成绩报告 */
data class ExamRequest(
    @SerializedName("exam_id") val examId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "exam_idtimestamptoken"
    }
}

/** env："debug" 或 "release"；alias：极光推送的别名 */
data class SubscribeRequest(
    @SerializedName("exam_id") val examId: String,
    @SerializedName("env") val env: String,
    @SerializedName("alias") val alias: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        // alias, env and exam_id all sort ahead of timestamp and token, so the key order differs
        // from the constructor order.
        return "aliasenvexam_idtimestamptoken"
    }
}

data class ExamPaperRequest(
    @SerializedName("exam_id") val examId: String,
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "exam_idpaper_idtimestamptoken"
    }
}

data class ExamReportRequest(
    @SerializedName("paper_relation_id") val paperRelationId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "paper_relation_idtimestamptoken"
    }
}

/** time：用时（秒） */
data class SubmitPaperRequest(
    @SerializedName("records") val records: List<QuestionRecord>,
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("time") val time: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * Gson writes records as a JSON array of QuestionRecord, but only the name "records" enters
     * the key, between paper_id and time.
     */
    override fun getRequestKey(): String {
        return "paper_idrecordstimetimestamptoken"
    }
}
