/*
 * Counts down to an end time given in epoch seconds. run starts a Runnable that draws the
 * remaining time as HH:mm:ss, passes it to onTime, and reposts itself every second until it
 * reaches zero, then calls onTimeUp. The end time and listeners must be set before run, because
 * the first tick fires immediately.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import java.util.Locale

/**
 * 考试倒计时：run() 后每秒显示到结束时间（秒级时间戳）还剩的时间（HH:mm:ss）并交给 onTime，
 * 到点时停下并调用 onTimeUp；离开窗口时停下
 */
class ExerciseExamTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var endTime = 0L
    private var onTime: ((String) -> Unit)? = null
    private var onTimeUp: (() -> Unit)? = null

    private val tick = object : Runnable {
        override fun run() {
            // Example: 3725 s left shows 01:02:05. Once the end time has passed, the remainder is
            // clamped to 0.
            val left = maxOf(0L, endTime * 1000 - System.currentTimeMillis()) / 1000
            val time = String.format(Locale.CHINA, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
            text = time
            onTime?.invoke(time)
            // The zero tick does not repost, so onTimeUp runs once for each run call that reaches
            // the end.
            if (left > 0) postDelayed(this, 1000) else onTimeUp?.invoke()
        }
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    fun setOnTime(listener: (String) -> Unit) {
        onTime = listener
    }

    fun setOnTimeUp(listener: () -> Unit) {
        onTimeUp = listener
    }

    fun run() {
        // Clearing first keeps repeated run calls from starting two tick chains.
        removeCallbacks(tick)
        tick.run()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(tick)
    }
}
