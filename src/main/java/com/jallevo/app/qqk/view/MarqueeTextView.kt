/*
 * Single-line text that scrolls as a marquee; a repeat limit of -1 makes it loop without end.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * 描述：单行跑马灯文字（直播间公告），选中（isSelected）后滚动，不必取得焦点
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }
}
