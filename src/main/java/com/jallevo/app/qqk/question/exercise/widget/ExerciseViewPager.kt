/*
 * Makes swipe paging switchable. While canScroll is false, both touch hooks return false without
 * calling super, so the pager neither intercepts nor handles drags. Page changes made from code,
 * which these hooks do not touch, still work.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 试题翻页；setCanScroll(false) 时不能滑动翻页，只能由程序翻页
 */
class ExerciseViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var canScroll = true

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = canScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent?): Boolean = canScroll && super.onTouchEvent(ev)
}
