package com.jallevo.app.qqk.network

import com.google.gson.annotations.SerializedName

/**
 * 考试目标下的一个科目
 */
data class ExamLessonResponse(
    @SerializedName("lesson_id") val lessonId: String,
    @SerializedName("title") val title: String
)
