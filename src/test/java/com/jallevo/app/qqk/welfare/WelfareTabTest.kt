/*
 * Signs in, opens the main screen and switches to the welfare tab, then follows each kind of row
 * and each "more" link by the Intent it starts. The free-live list is checked for paging past its
 * 10-row first page, for clearing a paid course's type label when a row is rebound, and for
 * reloading from the first page on return. That last check goes through the same shared helper the
 * exam list uses. Rows are found by their visible titles, so the tests depend on the seeded
 * courses, activities and exams.
 */
package com.jallevo.app.qqk.welfare

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.idle
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.openMain
import com.jallevo.app.qqk.reloadsFromTheFirstPageOnReturn
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.Course

/** The welfare tab (free live courses, activities, mock exams) and the two lists it opens, page by page. */
@RunWith(RobolectricTestRunner::class)
class WelfareTabTest : ServerTest() {
    @Before
    fun signInFirst() = signIn()

    /**
     * Class name of the screen just started; fails if nothing was started.
     */
    private fun android.app.Activity.next(): String = nextStarted()!!.component!!.className

    @Test
    fun theWelfareTabListsCoursesActivitiesAndExams() {
        val main = openMain()
        main.click(R.id.main_tab_welfare)
        // the lists load 850 ms after the page shows
        idle(900)
        val list = main.findViewById<RecyclerView>(R.id.welfare_recyview)
        // Laying out on every poll is what binds the newly loaded rows so findText can see them.
        awaitMain { main.layout(); main.window.decorView.findText("公开课：合理用药") != null }
        main.clickText("公开课：合理用药")
        assertEquals("c15", main.nextStarted()!!.getStringExtra("courseId"))

        // Exam rows sit at the end of the tab's list, so the list is scrolled there before looking
        // for them.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        awaitMain { main.layout(); main.window.decorView.findText("执业中药师全真模考（第一期）") != null }
        main.clickText("打卡领钻石")
        val page = main.nextStarted()!!
        assertEquals("http://127.0.0.1:18090/page/checkin", page.getStringExtra(WebActivity.KEY_URL))
        assertEquals("连续打卡七天送钻石", page.getStringExtra(WebActivity.KEY_TITLE))
        main.clickText("执业中药师全真模考（第一期）")
        assertEquals("m1", main.nextStarted()!!.getStringExtra("examId"))
        // Each "more" link opens its own full list screen.
        main.click(R.id.llMore)
        assertEquals(FreeLiveActivity::class.java.name, main.next())
        main.click(R.id.rl_activity_more)
        assertEquals(SubjectActivity::class.java.name, main.next())
        main.click(R.id.rl_exam_more)
        assertEquals(ExamActivity::class.java.name, main.next())
    }

    @Test
    fun freeLiveCoursesComePageByPageAndReloadFromTheFirstPage() {
        @Suppress("UNCHECKED_CAST")
        (server.state.courses as MutableList<Course>).add(Course("c27", "公开课：处方审核", price = "99.00",
            startTime = "1767225600", endTime = "1767225600", buyNum = "12", publicLive = "1"))
        val controller = Robolectric.buildActivity(FreeLiveActivity::class.java).setup()
        val free = controller.get()
        val list = free.findViewById<RecyclerView>(R.id.free_recy)
        val adapter = list.adapter as FreeLiveActivity.FreeAdapter
        // The first page holds 10 rows.
        awaitMain { list.adapter!!.itemCount == 10 }
        free.layout()
        free.clickText("公开课：合理用药")
        assertEquals(CourseDetailActivity::class.java.name, free.next())
        list.scrollToPosition(9)
        awaitMain { free.layout(); list.adapter!!.itemCount == 13 }
        list.scrollToPosition(0)
        free.layout()
        // a row that showed a free course, bound again to the paid one as a recycled row is
        val row = list.findViewHolderForAdapterPosition(0) as BaseViewHolder
        // Rebinding position 12 into the view that showed position 0 reuses a row that held a free
        // course.
        adapter.bindViewHolder(row, 12)
        assertEquals("公开课：处方审核", row.getView<TextView>(R.id.tv_welfare_title).text.toString())
        // The type label must be cleared for a paid course, not left over from the free one.
        assertEquals("", row.getView<TextView>(R.id.tv_type).text.toString())

        // coming back (from the top of the list) reloads from the first page
        reloadsFromTheFirstPageOnReturn(controller, adapter, "c15") { it.id }
    }

    @Test
    fun subjectActivitiesOpenTheirPages() {
        val subject = launch(SubjectActivity::class.java)
        // Rows bind only after layout, so layout runs on each poll.
        awaitMain { subject.layout(); subject.window.decorView.findText("邀请好友") != null }
        subject.clickText("邀请好友")
        // The activity's page URL is passed to WebActivity unchanged.
        assertEquals("http://127.0.0.1:18090/page/invite", subject.nextStarted()!!.getStringExtra(WebActivity.KEY_URL))
    }
}
