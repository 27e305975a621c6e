/*
 * Drives the main screen's course tab against the test server. After signing in, it waits until
 * the header count and a recommended row have loaded. It then taps each link in turn and checks
 * which activity the latest started intent names, so each tap is checked before the next one is
 * made. A second test stops the server before launching, to show that the books link still opens
 * the web screen when the public info could not be loaded.
 */
package com.jallevo.app.qqk.course

import android.support.v7.widget.RecyclerView
import android.view.View
import com.bigkoo.convenientbanner.ConvenientBanner
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.openMain
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The courses tab: banner, my courses, recommended courses and the links to all courses, live courses and books. */
@RunWith(RobolectricTestRunner::class)
class CourseCenterTest : ServerTest() {
    /**
     * Class name of the activity the last tap started; the double bang makes the test fail with a
     * NullPointerException when the tap started nothing.
     */
    private fun MainActivity.next(): String = nextStarted()!!.component!!.className

    @Test
    fun theCoursesTabShowsMyCoursesAndTheRecommendedOnesAndLinksOn() {
        // Signing in comes first so the header can show the account's added courses; the count
        // waited for below depends on that account.
        signIn()
        val main = openMain()
        // The layout call sits inside the wait because the recycler binds rows only after a layout
        // pass; the loop ends once both the header text and the recommended row are present.
        awaitMain { main.layout(); main.textOf(R.id.tv_head_course) == "已添加1个课程" && main.window.decorView.findText("西药套餐3") != null }
        // a free course shows as such
        assertEquals("免费", (main.window.decorView.findText("西药套餐3")!!.parent as View).findViewById<android.widget.TextView>(R.id.tv_course_price).text.toString())
        main.clickText("执业药师全科通关套餐")
        val detail = main.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        // The recommended row hands its course id to the detail screen as the courseId extra, "c1"
        // for this title.
        assertEquals("c1", detail.getStringExtra("courseId"))

        main.click(R.id.rl_course)
        assertEquals(MyCourseActivity::class.java.name, main.next())
        main.click(R.id.tv_all_course)
        assertEquals(AllCourseActivity::class.java.name, main.next())
        main.click(R.id.tv_live_course)
        assertEquals(PublicLiveCourseActivity::class.java.name, main.next())
        val list = main.findViewById<RecyclerView>(R.id.course_recyview)
        // The more link is reached only by scrolling the list to its last item and laying it out
        // again before the click.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        main.layout()
        main.click(R.id.course_more)
        assertEquals(AllCourseActivity::class.java.name, main.next())
        // Scrolls back to the first item and lays out again before the books link is clicked.
        list.scrollToPosition(0)
        main.layout()
        main.click(R.id.tv_book_course)
        assertEquals("http://127.0.0.1:18090/page/book", main.nextStarted()!!.getStringExtra(WebActivity.KEY_URL))

        // the banner's first page (public live courses) is recorded as seen and opens its screen
        val banner = main.findViewById<ConvenientBanner<*>>(R.id.course_banner)
        (banner.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        assertEquals(PublicLiveCourseActivity::class.java.name, main.next())
        // The banner hit reaches the server asynchronously, so the test waits until account 1001's
        // hits include the banner id v1.
        awaitMain { "v1" in server.state.accounts.single { it.userId == "1001" }.hits }
    }

    @Test
    fun theBooksLinkTappedWhenThePublicInfoFailedIsNoCrash() {
        // With every request failing, the screen is launched without signing in and laid out
        // before the tap.
        server.stop() // the public info (and every other request) fails
        val main = launch(MainActivity::class.java)
        main.layout()
        main.findViewById<View>(R.id.tv_book_course).performClick()
        // Only the started activity is checked here; the URL it carries is not asserted when the
        // public info is missing.
        assertEquals(WebActivity::class.java.name, main.next())
    }
}
