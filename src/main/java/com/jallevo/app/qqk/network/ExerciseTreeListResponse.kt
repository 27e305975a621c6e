/*
 * Gson model of a chapter-tree node whose children nest the same type; leaves have null children.
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * so Gson can leave missing keys at these defaults.
 */
package com.jallevo.app.qqk.network

import com.google.gson.annotations.SerializedName

/**
 * 章节树的一个节点（科目、章、节）。node_id 是节点的 id，original_level 是节点的层级；
 * 计数都是整数文字。
 */
class ExerciseTreeListResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("node_id") val nodeId: String = "0",
    @SerializedName("original_level") val originalLevel: String = "0",
    @SerializedName("total_count") val totalCount: String = "0",
    @SerializedName("done_count") val doneCount: String = "0",
    @SerializedName("yes_count") val yesCount: String = "0",
    @SerializedName("no_count") val noCount: String = "0",
    @SerializedName("nil_count") val nilCount: String = "0",
    @SerializedName("wrong_count") val wrongCount: String = "0",
    @SerializedName("collected_count") val collectedCount: String = "0",
    @SerializedName("group_id") val groupId: String = "",
    @SerializedName("last_group_id") val lastGroupId: String = "",
    @SerializedName("children") val children: ArrayList<ExerciseTreeListResponse>? = null
) {
    @Transient var level: String = ""
    @Transient var nodeType: String = ""
}
