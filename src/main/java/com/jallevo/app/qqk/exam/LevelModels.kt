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

/** 题库首页的一组关卡：levelIndex 为第几组；通关数 passedLevel/totalLevel，阳光 sunCount/totalSun */
data class LevelGroupResponse(
    @SerializedName("group_id") val groupId: String,
    @SerializedName("group_name") val groupName: String,
    @SerializedName("level_index") val levelIndex: String,
    @SerializedName("passed_level") val passedLevel: String,
    @SerializedName("total_level") val totalLevel: String,
    @SerializedName("sun_count") val sunCount: String,
    @SerializedName("total_sun") val totalSun: String,
    @SerializedName("is_unlocked") val isUnlocked: Boolean
)
