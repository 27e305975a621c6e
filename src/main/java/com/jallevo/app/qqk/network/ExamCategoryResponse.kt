package com.jallevo.app.qqk.network

import com.google.gson.annotations.SerializedName

/**
 * 考试类别（考试目标）
 */
data class ExamCategoryResponse(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String
)
