package com.jallevo.app.qqk.welfare

import com.google.gson.annotations.SerializedName

/** 考试报告中一个知识点的得分；scoreRate 为百分数 */
data class KnowledgeSite(
    @SerializedName("title") val title: String,
    @SerializedName("total_score") val totalScore: String,
    @SerializedName("score") val score: String,
    @SerializedName("score_rate") val scoreRate: String
)
