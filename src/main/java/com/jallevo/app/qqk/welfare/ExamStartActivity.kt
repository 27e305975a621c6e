/*
 * Shows a pre-exam start screen. It reads the exam ids, participant count and end timestamp from
 * the launching intent, and shows the count and the readout from the timer view. Tapping start
 * runs a short countdown, then opens ExamActivity with the same ids and closes itself. The
 * `counting` flag ties the start tap to the lifecycle: onPause cancels the countdown and brings
 * back the start button, and onResume restarts it only if start had already been tapped.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.exercise.ExamActivity
import com.jallevo.app.qqk.question.exercise.widget.ExerciseExamTimerView
import com.qqk.doctor.huawei.R

class ExamStartActivity : BaseActivity() {
    private var examId: String = ""
    private var paperRelationId : String = ""
    private var joinNum :String = "0"
    private var examType :String = ""
    /**
     * Zero when the intent carries no end timestamp, the default passed to getLongExtra below.
     */
    private var endTime :Long = 0L
    private var counting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_start)
         // The properties are non-null Strings, so the launching intent is expected to supply all
         // four string extras.
         examId = intent.getStringExtra(ExamActivity.ARG_EXAM_ID)
         paperRelationId = intent.getStringExtra(ExamActivity.ARG_PAPER_ID)
         examType = intent.getStringExtra(ExamActivity.ARG_EXAM_TYPE)
        joinNum = intent.getStringExtra(JOINNUM)
        endTime = intent.getLongExtra(ExamActivity.ARG_END_TIMESTAMP,0)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.fast_start).setOnClickListener {
             // Set before starting, so an interruption in onPause can be resumed in onResume.
             counting = true
             countDownTimer.start()

        }
        findViewById<TextView>(R.id.fast_subtitle).text = "已有${joinNum}人在作答，速来pk"
        val examtimer = findViewById<ExerciseExamTimerView>(R.id.examtimer)

        examtimer.setEndTime(endTime)

        // Each string the timer view reports is copied into cover_time.
        examtimer.setOnTime {
            findViewById<TextView>(R.id.cover_time).text = it
        }
        examtimer.run()



    }


    // Short countdown shown before the exam screen is opened
    private val countDownTimer: CountDownTimer = object :
        CountDownTimer(3500, 1000) {
        override fun onTick(l: Long) {
            // The first tick swaps the start button for the digit, and onPause swaps them back.
            findViewById<TextView>(R.id.fast_count).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fast_start).visibility = View.INVISIBLE
            // Integer division of the remaining time picks the digit: about 3500 ms gives 3, 2500
            // gives 2 and 1500 gives 1.
            findViewById<TextView>(R.id.fast_count).text = (l / 1000).toString()
        }

        override fun onFinish() {
          startActivity(Intent(this@ExamStartActivity,ExamActivity::class.java).apply {
              // The participant count is not passed on; only the ids, the type and the end
              // timestamp are.
              putExtra(ExamActivity.ARG_EXAM_ID, examId)
              putExtra(ExamActivity.ARG_PAPER_ID, paperRelationId)
              putExtra(ExamActivity.ARG_EXAM_TYPE, examType)
              putExtra(ExamActivity.ARG_END_TIMESTAMP, endTime)
          })
          // Finishing removes this screen, so going back from the exam does not land here.
          finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving stops the countdown, so the exam is not opened after the user has gone; a
        // return starts it again (onResume).
        countDownTimer.cancel()
        findViewById<TextView>(R.id.fast_count).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.fast_start).visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // CountDownTimer.start restarts from the full 3500 ms, not from where it was cancelled.
        if (counting) countDownTimer.start()
    }

    companion object{
        /**
         * Intent key for the participant count, read as a String rather than an Int.
         */
        const val JOINNUM ="joinNum"
    }
}
