/*
 * Tests the question-bank page of the main screen: per-lesson counts, level-group progress, which
 * groups open, pull to refresh, the banner and each shortcut. Setup signs in, opens the main
 * screen, waits for four lessons, switches to the question tab and waits past the page's delayed
 * load. Each lesson page is a QuestionCenterFragment told apart by its index argument, and the
 * helpers read from the page with index 0.
 */
package com.jallevo.app.qqk.question

import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.idle
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.openMain
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The question bank of a lesson: banner, counts, level groups, pull to refresh and the shortcuts. */
@RunWith(RobolectricTestRunner::class)
class QuestionCenterTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }
    private lateinit var main: MainActivity

    @Before
    fun openTheFirstLesson() {
        signIn()
        main = openMain()
        // All four lessons must be known before the question tab builds one page per lesson.
        awaitMain { UserManager.lessons.size == 4 }
        main.click(R.id.main_tab_question)
        main.layout()
        // the page loads 850 ms after it starts
        idle(900)
        awaitMain { main.layout(); main.window.decorView.findText("常用中药（二）") != null }
    }

    private val lessonPage get() = lessonPage(0)

    /**
     * single fails if no fragment, or more than one, has this index.
     */
    private fun lessonPage(index: Int) = main.supportFragmentManager.fragments.filterIsInstance<QuestionCenterFragment>().single { it.arguments!!.getInt("index") == index }.view!!

    private fun text(id: Int) = lessonPage.findViewById<TextView>(id).text.toString()

    /** The levels-and-sunbeams line of the group named [name]. */
    private fun progress(name: String) = (lessonPage.findText(name)!!.parent as View).findText("关卡")!!.text.toString()

    /**
     * Sends a down at y 10, moves to 200 and 400, then an up, all at x 100 with one timestamp: a
     * 390 px downward drag.
     */
    private fun pullToRefresh(view: View) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0)) }
    }

    @Test
    fun theLessonShowsItsCountsAndGroupsAndOnlyAnUnlockedGroupOpens() {
        // The four counts are read in this order from the seeded data; the sunbeam total is 0
        // before any level is passed.
        assertEquals(listOf("1", "1", "2", "0"), listOf(R.id.tv_error_num, R.id.tv_collection_num, R.id.tv_progress_num, R.id.tv_sunshine_num).map(::text))
        assertEquals("关卡：0/3", progress("常用中药（一）"))
        // The name sits two levels below its clickable row, hence parent.parent. The second group
        // is locked, so tapping it starts nothing.
        lessonPage.findText("常用中药（二）")!!.let { (it.parent.parent as View).performClick() }
        assertNull(main.nextStarted())
        lessonPage.findText("常用中药（一）")!!.let { (it.parent.parent as View).performClick() }
        val level = main.nextStarted()!!
        assertEquals(ExerciseLevelActivity::class.java.name, level.component!!.className)
        assertEquals("601-g1", level.getStringExtra("ARG_GROUP_ID"))

        // pulling the list down reloads it: a level passed meanwhile shows
        account.levelSunbeams["601-1"] = 3
        // The server record was changed directly, so only a reload can show it: 3 sunbeams make
        // the total 3 and the group's progress 1/3.
        pullToRefresh(lessonPage.findViewById(R.id.easyRefreshLayout))
        awaitMain { main.layout(); text(R.id.tv_sunshine_num) == "3" }
        assertEquals("关卡：1/3", progress("常用中药（一）"))

        // the banner's first ad is recorded as seen and opens its course tab
        val banner = lessonPage.findViewById<ConvenientBanner<*>>(R.id.bannerView)
        (banner.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        assertEquals(AllCourseActivity::class.java.name, main.nextStarted()!!.component!!.className)
        // The ad hit is sent asynchronously, so the test polls until the server records a2.
        awaitMain { "a2" in account.hits }
    }

    @Test
    fun aLessonWithoutChaptersShowsZeroCounts() {
        // Index 3 is the fourth lesson. ViewPager also keeps the neighbouring page at index 2, so
        // both pages are awaited.
        main.findViewById<ViewPager>(R.id.main_lesson_pager).currentItem = 3
        idle(900)
        awaitMain { listOf(2, 3).all { lessonPage(it).findViewById<TextView>(R.id.tv_sunshine_num).text == "0" } }
        assertEquals("0", lessonPage(2).findViewById<TextView>(R.id.tv_error_num).text.toString())
        // A lesson without chapters shows zeros and raises no toast.
        assertNull(latestToast())
    }

    @Test
    fun theShortcutsOpenTheirScreens() {
        mapOf(
            R.id.tv_Chapter to ExerciseChapterActivity::class.java, R.id.tv_fast to ExerciseFastActivity::class.java,
            R.id.tv_progress_record to ExerciseHistoryRecordListActivity::class.java,
            R.id.question_exercise_layout to ExerciseCenterActivity::class.java
        ).forEach { (shortcut, screen) ->
            lessonPage.findViewById<View>(shortcut).performClick()
            // These shortcuts start their screens at once, so nextStarted is read right after each
            // click.
            assertEquals(screen.name, main.nextStarted()!!.component!!.className)
        }
        // the mock exam shortcut opens the exam the server recommends: one the user has not signed up for
        lessonPage.findViewById<View>(R.id.tv_test).performClick()
        var exam: android.content.Intent? = null
        // The exam shortcut waits for the server's reply first, so the started intent is polled
        // for.
        awaitMain { exam = main.nextStarted(); exam != null }
        assertEquals(ExamSignUpActivity::class.java.name, exam!!.component!!.className)
        assertEquals("m2", exam!!.getStringExtra("examId"))

        // often-tested questions: the two questions on 五味
        lessonPage.findViewById<View>(R.id.tv_site).performClick()
        val often = launch(OftenQuestionActivity::class.java, main.nextStarted())
        // The often-tested list holds two questions.
        awaitMain { often.textOf(R.id.toolbar_title) == "1/2" }

        lessonPage.findViewById<View>(R.id.rl_report).performClick()
        val report = launch(ReportCenterActivity::class.java, main.nextStarted())
        assertEquals("报告中心", report.textOf(R.id.toolbar_title))
        // The report address combines the stub server base with from=app and the user, class and
        // lesson ids as query parameters.
        assertEquals(
            "http://127.0.0.1:18090/page/report_center?from=app&userid=1001&class_id=6&lesson_id=601",
            report.intent.getStringExtra(WebActivity.KEY_URL)
        )
    }
}
