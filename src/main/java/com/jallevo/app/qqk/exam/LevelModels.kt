package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

/** 闯关的一关：sunbeam 为得到的阳光（0–3）；得到阳光即通关，通关解锁下一关 */
data class LevelResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("sunbeam") val sunbeam: String,
    @SerializedName("is_unlocked") val isUnlocked: Boolean,
    @SerializedName("is_passed") val isPassed: Boolean
) {
    /** 可以消耗钻石跳过本关（解锁下一关）：第一个未解锁的关之前的那一关 */
    var canJump: Boolean = false
}

/** 跳关：钻石不够时 isSuccess 为 false */
data class JumpLevelResponse(@SerializedName("is_success") val isSuccess: Boolean)

/** 一关的速记 */
data class ShorthandResponse(
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String
)
