/*
 * Intercepts only move events, so drags go to this layout's own touch handling while presses and
 * taps still reach the children.
 */
package com.jallevo.app.qqk.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * 描述：直播间的小窗（老师视频或课件）：移动交给容器自己的 OnTouchListener 拖动，点按仍交给子视图
 */
class VideoViewLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = ev?.action == MotionEvent.ACTION_MOVE
}
