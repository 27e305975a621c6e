/*
 * Immutable chat row whose values are read through accessor functions; only avatar may be null.
 */
package com.jallevo.app.qqk.live

/**
 * 描述：聊天列表的一条消息；type 为 LiveRoomActivity.SELF 或 OTHER
 */
class MessageRecord(private val avatar: String?, private val name: String, private val type: Int, private val content: String) {
    fun avatar() = avatar

    fun name() = name

    fun type() = type

    fun content() = content
}
