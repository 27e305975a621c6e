/*
 * Runs a short countdown before fast practice. Tapping the start image marks counting and starts
 * the timer, and each tick swaps the image for the remaining whole seconds. When the timer
 * finishes, it sets the study flag, opens FastActivity and closes this screen. counting is never
 * cleared, so after onPause cancels the timer, every onResume starts the whole countdown over.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.exercise.FastActivity
import com.jallevo.app.qqk.user.UserManager as UserSession
import com.qqk.doctor.huawei.R

class ExerciseFastActivity : BaseActivity() {

    /**
     * Set on the first tap; onResume reads it to decide whether to restart the timer.
     */
    private var counting = false

    /**
     * Runs 3500 ms with 1000 ms ticks. Integer division shows, for example, 3499 ms as 3 and 2499
     * ms as 2.
     */
    private val countDownTimer = object : CountDownTimer(3500, 1000) {
        override fun onFinish() {
            UserSession.setStudyFlag(true)
            startActivity(Intent(this@ExerciseFastActivity, FastActivity::class.java))
            finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(Id.fast_count).visibility = View.VISIBLE
            findViewById<ImageView>(Id.fast_start).visibility = View.INVISIBLE
            findViewById<TextView>(Id.fast_count).text = (millisUntilFinished / 1000).toString()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_fast)

        findViewById<ImageView>(Id.toolbar_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(Id.fast_start).setOnClickListener {
            counting = true
            countDownTimer.start()
        }

    }

    override fun onPause() {
        super.onPause()
        // Leaving (back, or another screen on top) stops the countdown, so FastActivity is not
        // opened after the user has gone; a return starts it again (onResume).
        countDownTimer.cancel()
        findViewById<TextView>(Id.fast_count).visibility = View.INVISIBLE
        findViewById<ImageView>(Id.fast_start).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // start() runs the full 3500 ms again rather than continuing from the time left.
        if (counting) countDownTimer.start()
    }
}
