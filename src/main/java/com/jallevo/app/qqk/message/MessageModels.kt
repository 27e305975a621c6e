package com.jallevo.app.qqk.message

import com.google.gson.annotations.SerializedName

/** 消息中心的未读数，"0" 为没有未读 */
data class MessageUnreadResponse(
    @SerializedName("recommend_unread") val recommendUnread: String,
    @SerializedName("comment_unread") val commentUnread: String,
    @SerializedName("notice_unread") val noticeUnread: String,
    @SerializedName("system_unread") val systemUnread: String
)

/** 一条通知：time 为秒级时间戳，is_read "0" 为未读 */
data class NoticeResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("time") val time: String,
    @SerializedName("is_read") var isRead: String
)
