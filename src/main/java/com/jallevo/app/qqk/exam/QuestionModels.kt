/*
 * Gson models for practice: the per-question record sent back after answering, the saved position
 * in a chapter, H5 page addresses, correction categories, history entries and per-subject counts.
 * Counts and flags arrive as strings. H5ReportResponse reads questionShareUrl from the JSON key
 * level_id.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

/** 一道题的作答记录：right 为 "1" 答对、"0" 答错；time 为用时（秒） */
data class QuestionRecord(
    @SerializedName("question_id") val questionId: String,
    @SerializedName("answer") val answer: String,
    @SerializedName("right") val right: String,
    @SerializedName("time") val time: String
)

/** 章节练习上次做到第几题（从 1 起；没有题为 0） */
data class PaperIndexResponse(@SerializedName("index") val index: String)

/** H5 页面地址：questionShareUrl（键 level_id）是试题分享页的地址 */
data class H5ReportResponse(
    @SerializedName("level_id") val questionShareUrl: String,
    @SerializedName("empty_url") val emptyUrl: String,
    @SerializedName("exam_competition_url") val examCompetitionUrl: String,
    @SerializedName("report_url") val reportUrl: String
)

/** 纠错类型 */
data class CorrectionCategory(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String
) {
    /**
     * Local selection state with no SerializedName. It starts as null rather than false, so
     * readers must handle three values.
     */
    var checked: Boolean? = null
}

/** 一次练习的记录 */
data class HistoryRecordResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("time") val time: String,
    @SerializedName("right_count") val rightCount: String,
    @SerializedName("total_count") val totalCount: String
)

/** 题库首页一个科目的计数：错题、收藏、做过的题、得到的阳光 */
data class ExamInfoResponse(
    @SerializedName("error_num") val errorNum: String,
    @SerializedName("collection_num") val collectionNum: String,
    @SerializedName("progress_num") val progressNum: String,
    @SerializedName("sunshine_num") val sunshineNum: String
)
