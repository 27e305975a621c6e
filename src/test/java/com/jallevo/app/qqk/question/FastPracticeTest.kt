/*
 * Checks fast practice from the start screen's three-second countdown through a five-question set,
 * its result counts, the saved history and the review screen. A second test checks that leaving
 * during the countdown starts nothing. Each test signs in as user 1001 first, and account reads
 * that user's record back from the stub server.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.countdownRunsAgainOnReturn
import com.jallevo.app.qqk.idle
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.question.exercise.FastActivity
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FastPracticeTest : ServerTest() {
    /**
     * Read afresh on each access, so it shows whatever the server stored after the app's requests.
     */
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Before
    fun signInFirst() = signIn()

    @Test
    fun theCountdownOpensAShortSetWhoseResultLeadsToTheReview() {
        val fast = launch(ExerciseFastActivity::class.java)
        fast.click(R.id.fast_start)
        assertEquals("3", fast.textOf(R.id.fast_count))
        // 4000 ms covers the three-second countdown; when it ends, the start screen finishes and
        // fires the practice intent.
        idle(4000)
        assertTrue(fast.isFinishing)
        // Robolectric only records started activities, so the intent the start screen fired is
        // launched here by hand.
        val practice = launch(FastActivity::class.java, fast.nextStarted())
        // Five questions of the user's lessons, those not yet answered first.
        awaitMain { practice.textOf(R.id.toolbar_title) == "1/5" }
        practice.layout()
        practice.clickText("A. 寒热温凉")
        // Answering turns the page after a short delay, and 300 ms lets the title reach 2/5.
        idle(300)
        assertEquals("2/5", practice.textOf(R.id.toolbar_title))
        practice.click(R.id.bottom_submit)
        // One right, none wrong and four left empty make up the five questions: 1 + 0 + 4 = 5.
        assertEquals(listOf("1", "0", "4"), listOf(R.id.result_right, R.id.result_wrong, R.id.result_empty).map(practice::textOf))
        // Saving is asynchronous, so the test polls the server until the history holds two
        // entries.
        awaitMain { account.history.size == 2 }
        assertEquals("1", account.records["5001"]!!.right)

        practice.click(R.id.result_parse)
        val review = launch(ReportParseActivity::class.java, practice.nextStarted())
        assertEquals("1/5", review.textOf(R.id.toolbar_title))
    }

    @Test
    fun backingOutDuringTheCountdownOpensNothingAndComingBackRunsItAgain() {
        val controller = Robolectric.buildActivity(ExerciseFastActivity::class.java).setup()
        val fast = controller.get()
        fast.click(R.id.fast_start)
        idle(1000)
        // Backing out and tearing the screen down within the countdown must cancel it: four
        // seconds later nothing has been started.
        fast.click(R.id.toolbar_back)
        controller.pause().stop().destroy()
        idle(4000)
        assertNull(fast.nextStarted())

        // a countdown left for another screen runs again on return
        countdownRunsAgainOnReturn(Robolectric.buildActivity(ExerciseFastActivity::class.java).setup(), FastActivity::class.java)
    }
}
