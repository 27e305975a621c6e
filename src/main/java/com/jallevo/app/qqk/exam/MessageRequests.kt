/*
 * Gson request bodies for the message center's unread counts and for marking one notice read.
 * Their key strings follow the same alphabetical pattern of key names plus timestamp.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 消息中心：未读数、通知已读 */
data class MessageUnreadRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * user_id sorts last, so this key starts with timestamp.
     */
    override fun getRequestKey(): String {
        return "timestamptokenuser_id"
    }
}

data class NoticeReadRequest(
    @SerializedName("notice_id") val noticeId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "notice_idtimestamptoken"
    }
}
