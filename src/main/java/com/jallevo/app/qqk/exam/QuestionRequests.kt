/*
 * Gson request bodies for chapter papers, paged paper lists, history entries, single questions,
 * saved answer records and correction reports. Each token defaults to UserManager.token().
 * getRequestKey names the serialized keys plus timestamp in alphabetical order.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 一个章节（试卷）：作答进度、错题、收藏 */
data class PaperRequest(
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "paper_idtimestamptoken"
    }
}

data class PaperPageRequest(
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("page") val page: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * page sorts before paper_id because g precedes p at the third letter.
     */
    override fun getRequestKey(): String {
        return "pagepaper_idtimestamptoken"
    }
}

data class HistoryRequest(
    @SerializedName("history_id") val historyId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "history_idtimestamptoken"
    }
}

data class QuestionRequest(
    @SerializedName("question_id") val questionId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "question_idtimestamptoken"
    }
}

/** time：本次练习用时（秒） */
data class SaveRecordsRequest(
    @SerializedName("records") val records: List<QuestionRecord>,
    @SerializedName("time") val time: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * records is listed by name only, though it holds a whole list. time precedes timestamp
     * because it is a prefix of it.
     */
    override fun getRequestKey(): String {
        return "recordstimetimestamptoken"
    }
}

/** category_ids：选中的纠错类型，逗号分隔 */
data class CorrectionRequest(
    @SerializedName("content") val content: String,
    @SerializedName("category_ids") val categoryIds: String,
    @SerializedName("question_id") val questionId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * category_ids holds several ids in one string, so the key still has a single entry for it.
     */
    override fun getRequestKey(): String {
        return "category_idscontentquestion_idtimestamptoken"
    }
}
