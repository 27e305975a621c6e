package com.jallevo.app.qqk.welfare

import com.google.gson.annotations.SerializedName

/**
 * 广告、活动：link_type 为 "1" 时 link 指向应用内页面，其它打开网页；is_read 为 "0" 时用户还没点开过
 */
data class AdsActivityResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("link_type") val linkType: String,
    @SerializedName("link") val linkValue: String,
    @SerializedName("express") val express: String?,
    @SerializedName("is_read") val isRead: String?
)
