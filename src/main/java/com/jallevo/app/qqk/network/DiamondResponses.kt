package com.jallevo.app.qqk.network

import com.google.gson.annotations.SerializedName

/** 钻石套餐：diamond 个钻石，价格 price 元 */
data class DiamondListResponse(
    @SerializedName("id") val id: String,
    @SerializedName("diamond") val diamond: String,
    @SerializedName("price") val price: String
)

/** 一组钻石任务 */
data class DiamondTaskModel(
    @SerializedName("title") val title: String,
    @SerializedName("tasks") val tasks: List<DiamondTask>
)

/** 钻石任务：完成 current/total 后可领取 diamond 个钻石，只能领一次 */
data class DiamondTask(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("current") val current: Int,
    @SerializedName("total") val total: Int,
    @SerializedName("finished") val finished: Boolean,
    @SerializedName("received") val received: Boolean,
    @SerializedName("diamond") val diamond: String
)
