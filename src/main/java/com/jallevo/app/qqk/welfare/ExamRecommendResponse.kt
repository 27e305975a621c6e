/*
 * Gson-mapped mock exam recommendation whose id getter turns a null id into an empty string.
 */
package com.jallevo.app.qqk.welfare

import com.google.gson.annotations.SerializedName

data class ExamRecommendResponse(
        @SerializedName("mock_exam_id") private val examId: String?,
        @SerializedName("title") private val title: String
) {

    fun getMockExamId(): String {
        return examId ?: ""
    }
}
