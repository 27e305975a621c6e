package com.jallevo.app.qqk.welfare

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 广告、活动：link_type 为 "1" 时 link 指向应用内页面，其它打开网页；可放进 Intent（弹窗广告）；is_read 为 "0" 时用户还没点开过
 */
@Parcelize
data class AdsActivityResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String?,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("link_type") val linkType: String,
    @SerializedName("link") val linkValue: String,
    @SerializedName("express") val express: String?,
    @SerializedName("is_read") val isRead: String?
) : Parcelable
