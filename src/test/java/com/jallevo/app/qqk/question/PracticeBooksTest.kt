/*
 * Covers the exercise centre's wrong-question and favourite tabs, the screens they open, and the
 * practice history list with its review. openSection walks a tab's tree down to one section and
 * returns the centre with the intent it fired, which the tests then launch themselves. Changes
 * such as collecting or deleting go to the stub server, and the tests poll user 1001's account
 * there until the change appears. One more test closes the centre before its trees arrive.
 */
package com.jallevo.app.qqk.question

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.ListView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.page
import com.jallevo.app.qqk.question.exercise.CollectActivity
import com.jallevo.app.qqk.question.exercise.ErrorBookActivity
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The error book, the favourites and the practice history: each tree or list opens its questions. */
@RunWith(RobolectricTestRunner::class)
class PracticeBooksTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Before
    fun signInFirst() = signIn()

    /** Opens tab [tab] of the exercise centre and taps the section of the seeded wrong and favourite questions. */
    private fun openSection(tab: Int): Pair<Activity, Intent> {
        val centre = launch(ExerciseCenterActivity::class.java)
        centre.findViewById<ViewPager>(R.id.exercise_pager).currentItem = tab
        // The fragment is looked up again on each call, because its view appears only after the
        // pager builds it.
        val frames = { centre.supportFragmentManager.fragments.filterIsInstance<ExerciseCenterFragment>()[tab].view!! }
        awaitMain { frames().findViewById<android.widget.TextView>(R.id.exercise_question_count).text.isNotEmpty() }
        // Each tab shows six questions for the seeded data.
        assertEquals("共6题", frames().findViewById<android.widget.TextView>(R.id.exercise_question_count).text.toString())
        // Each tap expands the next tree level: subject, then chapter, then section. Layout runs
        // first so the new rows exist.
        listOf("中药学专业知识（一）", "第一章", "第二节 中药的配伍").forEach { centre.layout(); frames().clickText(it) }
        // Tapping the section fires the book's intent; !! fails the test if nothing was started.
        return centre to centre.nextStarted()!!
    }

    @Test
    fun treesAnsweredAfterTheCentreClosedAreDropped() {
        // The pages are laid out first; both tabs ask for their tree when the screen resumes, and the
        // user leaves before the answers come.
        val centre = Robolectric.buildActivity(ExerciseCenterActivity::class.java).create().start().visible().resume()
        assertEquals(2, centre.get().supportFragmentManager.fragments.count { it.isResumed })
        centre.pause().stop().destroy()
        var answered = false
        // A direct request with its own callback gives the test something to wait on while replies
        // meant for the closed screen come in.
        ExerciseRepository.ExamPaperRepository.getCollectTreeList({ answered = true }, {})
        awaitMain { answered }
        // Keeps the main looper running for one more second of wall-clock time. The test has no
        // assertion of its own, so it fails only if a late reply throws.
        val end = System.currentTimeMillis() + 1000
        awaitMain { System.currentTimeMillis() > end }
    }

    @Test
    fun theErrorBookReopensWrongQuestionsAndRemovesThem() {
        val (_, intent) = openSection(0)
        assertEquals(ErrorBookActivity::class.java.name, intent.component!!.className)
        // ARG_ID carries the id of the tapped section.
        assertEquals("6010102", intent.getStringExtra("ARG_ID"))
        val book = launch(ErrorBookActivity::class.java, intent)
        // The section holds one wrong question, so the title reads 1/1.
        awaitMain { book.textOf(R.id.toolbar_title) == "1/1" }

        book.click(R.id.bottom_collect)
        // The label changes at once, while the server side is confirmed by polling.
        assertEquals("已收藏", book.textOf(R.id.bottom_collect))
        awaitMain { "5005" in account.favourites }

        book.click(R.id.bottom_delete)
        // Deleting the only wrong question empties the section, so the screen finishes with
        // RESULT_EMPTY.
        awaitMain { book.isFinishing }
        assertFalse("5005" in account.errorBook)
        assertEquals(ErrorBookActivity.RESULT_EMPTY, shadowOf(book).resultCode)
    }

    @Test
    fun favouritesOpenInTheEngineAndCanBeRemoved() {
        val (centre, intent) = openSection(1)
        assertEquals(CollectActivity::class.java.name, intent.component!!.className)
        val favourites = launch(CollectActivity::class.java, intent)
        awaitMain { favourites.textOf(R.id.toolbar_title) == "1/1" }
        favourites.click(R.id.bottom_collect)
        // Here collect removes the favourite, so the label returns to the plain one.
        assertEquals("收藏", favourites.textOf(R.id.bottom_collect))
        awaitMain { "5006" !in account.favourites }

        // Reopened with nothing left, the screen returns the empty result and the tab says so.
        val empty = launch(CollectActivity::class.java, intent)
        awaitMain { empty.isFinishing }
        // Robolectric does not route the result back by itself. Delivering RESULT_EMPTY to the
        // centre makes the tab show its no-favourites toast.
        shadowOf(centre).receiveResult(intent, CollectActivity.RESULT_EMPTY, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("本章节暂无收藏", latestToast())
    }

    @Test
    fun theHistoryListOpensARecordForReview() {
        val list = launch(ExerciseHistoryRecordListActivity::class.java)
        awaitMain { list.findViewById<ListView>(R.id.history_list).adapter != null }
        list.layout()
        assertNotNull(list.window.decorView.findText("第二节 中药的配伍"))
        // Clicks the first row through the list's own listener; that row's record id, h1, goes
        // into the intent.
        list.findViewById<ListView>(R.id.history_list).run { performItemClick(getChildAt(0), 0, 0) }
        val intent = list.nextStarted()!!
        assertEquals("h1", intent.getStringExtra(HistoryRecordActivity.ARG_HISTORY_ID))

        val review = launch(HistoryRecordActivity::class.java, intent)
        awaitMain { review.textOf(R.id.toolbar_title) == "1/2" }
        // The answered question opens with its result; it is not a favourite, so one tap makes it one.
        assertTrue(review.page().findText("正确答案：D")!!.isShown)
        review.click(R.id.bottom_collect)
        awaitMain { "5005" in account.favourites }
        // The parse button toggles between the wrong answers only (1/1) and all the questions
        // (1/2).
        review.click(R.id.bottom_parse)
        assertEquals("1/1", review.textOf(R.id.toolbar_title))
        review.click(R.id.bottom_parse)
        assertEquals("1/2", review.textOf(R.id.toolbar_title))
    }
}
