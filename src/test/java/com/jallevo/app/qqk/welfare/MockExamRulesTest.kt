/*
 * Checks two timing rules of a mock exam for seeded user 1001. First, a paper whose end time has
 * already passed is handed in as soon as it opens and recorded once. Second, leaving the start
 * screen during its countdown starts nothing, while a new start screen still counts down and opens
 * the paper. examIntent builds the extras the exam screens read, and it takes the end time in
 * epoch seconds.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.countdownRunsAgainOnReturn
import com.jallevo.app.qqk.idle
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.jallevo.app.qqk.question.exercise.ExamActivity as PaperActivity

@RunWith(RobolectricTestRunner::class)
class MockExamRulesTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Before
    fun signInFirst() = signIn()

    /**
     * Callers pass epoch seconds, for example currentTimeMillis / 1000 - 1 for a time one second
     * gone.
     */
    private fun examIntent(endTime: Long) = Intent().putExtra(PaperActivity.ARG_EXAM_ID, "m1").putExtra(PaperActivity.ARG_PAPER_ID, "ep2")
        .putExtra(PaperActivity.ARG_EXAM_TYPE, "1").putExtra("joinNum", "121").putExtra(PaperActivity.ARG_END_TIMESTAMP, endTime)

    @Test
    fun thePaperIsHandedInWhenTheTimeRunsOut() {
        val exam = launch(PaperActivity::class.java, examIntent(System.currentTimeMillis() / 1000 - 1))
        awaitMain { exam.isFinishing }
        // No answers were given, so the automatic hand-in scores 0.
        assertEquals("交卷成功，得分0分", latestToast())
        assertEquals(ReportParseActivity::class.java.name, exam.nextStarted()!!.component!!.className)
        // Exactly one stored result shows the paper was handed in once and not again.
        assertEquals(1, server.state.examResults.count { it.userId == "1001" && it.paperId == "ep2" })
    }

    @Test
    fun leavingDuringTheCountdownOpensNothingAndComingBackRunsItAgain() {
        val controller = Robolectric.buildActivity(ExamStartActivity::class.java, examIntent(System.currentTimeMillis() / 1000 + 3600)).setup()
        val start = controller.get()
        start.click(R.id.fast_start)
        start.click(R.id.toolbar_back)
        // The screen is torn down before its countdown ends, and the 4000 ms idle lets any pending
        // countdown callback fire.
        controller.pause().stop().destroy()
        idle(4000)
        assertNull(start.nextStarted())

        // A second start screen, run through the shared helper, must still count down and open the
        // paper.
        countdownRunsAgainOnReturn(Robolectric.buildActivity(ExamStartActivity::class.java, examIntent(System.currentTimeMillis() / 1000 + 3600)).setup(), PaperActivity::class.java)
    }
}
