package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 某类广告的一页；class_id 为考试目标，为空时不按考试目标筛选 */
data class AdsRequest(
    @SerializedName("type") val type: String,
    @SerializedName("page") val page: String,
    @SerializedName("size") val size: String,
    @SerializedName("class_id") val classId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "class_idpagesizetimestamptokentype"
    }
}

/** 某类活动的一页 */
data class ActivitiesRequest(
    @SerializedName("type") val type: String,
    @SerializedName("page") val page: String,
    @SerializedName("size") val size: String,
    @SerializedName("user_id") val userId: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "pagesizetimestamptypeuser_id"
    }
}

/** 点击一条广告或推荐 */
data class HitRequest(
    @SerializedName("id") val id: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "idtimestamptoken"
    }
}
