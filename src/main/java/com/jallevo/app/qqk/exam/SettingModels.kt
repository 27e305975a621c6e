/*
 * Request bodies for the version check and for feedback, plus the version reply. VersionRequest
 * has no token, so its key holds only pay_app_type, timestamp and version_code, in alphabetical
 * order.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

data class VersionRequest(
    @SerializedName("version_code") val versionCode: String,
    @SerializedName("pay_app_type") val payAppType: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "pay_app_typetimestampversion_code"
    }
}

data class FeedbackRequest(
    @SerializedName("content") val content: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * content sorts before timestamp and token.
     */
    override fun getRequestKey(): String {
        return "contenttimestamptoken"
    }
}

/** 应用商店里的最新版本；update_flag 为 "1" 时须更新 */
data class VersionResponse(
    @SerializedName("version_code") val versionCode: String,
    @SerializedName("version_name") val versionName: String,
    @SerializedName("update_flag") val updateFlag: String
)
