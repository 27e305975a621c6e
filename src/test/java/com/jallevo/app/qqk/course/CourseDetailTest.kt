/*
 * Opens the course detail screen through the open helper. The helper launches the screen with a
 * courseId extra and waits until the buy button has text, the sign that the course answer has been
 * applied. One test follows a free course into the order screen, marks it bought directly in the
 * server state and reopens it to find the study button. Another tears the screen down while the
 * schedule request is still out. A third walks the schedule tree of a course not bought and
 * expects a toast instead of a new screen.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.payment.OrderActivity
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Course detail: the course and its schedule from the server; not bought it orders, bought it opens the study page. */
@RunWith(RobolectricTestRunner::class)
class CourseDetailTest : ServerTest() {
    private fun open(id: String) = launch(CourseDetailActivity::class.java, Intent().putExtra("courseId", id)).also {
        awaitMain { it.textOf(R.id.tv_buy).isNotEmpty() }
    }

    @Test
    fun aCourseNotBoughtIsOrderedAndABoughtOneIsStudied() {
        signIn()
        val detail = open("c3")
        assertEquals("西药套餐3", detail.textOf(R.id.tv_course_title))
        assertEquals("免费", detail.textOf(R.id.tv_course_price))
        awaitMain { detail.layout(); detail.window.decorView.findText("第一章 套餐3") != null }
        detail.click(R.id.tv_buy)
        val order = detail.nextStarted()!!
        assertEquals(OrderActivity::class.java.name, order.component!!.className)
        assertEquals("c3", order.getStringExtra(OrderActivity.PRODUCT_ID))
        // The price extra is the formatted string 0.00 for the free course, not the label shown on
        // screen.
        assertEquals("0.00", order.getStringExtra(OrderActivity.ARG_PRICE))
        assertEquals(true, order.getBooleanExtra(OrderActivity.ARG_SHOW_ADDRESS, false))

        // The server records the purchase (as a paid order does); the screen now leads to the study page.
        server.state.accounts.single { it.userId == "1001" }.bought["c3"] = "1765000000"
        // A fresh launch is needed because the first screen read the purchase state before the
        // server state changed.
        val bought = open("c3")
        assertEquals("去学习", bought.textOf(R.id.tv_buy))
        bought.click(R.id.tv_buy)
        val study = bought.nextStarted()!!
        assertEquals(PackageDetailActivity::class.java.name, study.component!!.className)
        assertEquals("c3", study.getStringExtra("product_id"))
    }

    @Test
    fun leavingBeforeTheScheduleArrivesIsNoCrash() {
        val controller = Robolectric.buildActivity(CourseDetailActivity::class.java, Intent().putExtra("courseId", "c3")).setup()
        awaitMain { controller.get().textOf(R.id.tv_buy).isNotEmpty() } // the schedule is asked for now
        controller.pause().stop().destroy()
        // The main looper is kept running for one second after destroy, so the late schedule
        // callback runs against the destroyed screen; the test passes if nothing throws.
        val until = System.currentTimeMillis() + 1000
        awaitMain { System.currentTimeMillis() > until } // the schedule's answer arrives after the screen is gone
    }

    @Test
    fun aLessonOfACourseNotBoughtDoesNotPlay() {
        signIn()
        val detail = open("c2")
        // Each level of the schedule tree appears only after its parent is clicked, so every title
        // is awaited and laid out before it is tapped.
        listOf("第一章 套餐2", "第一节 导学", "1.1 导学课").forEach {
            awaitMain { detail.layout(); detail.window.decorView.findText(it) != null }
            detail.clickText(it)
        }
        assertEquals("请先购买课程", latestToast())
        // The toast is the only outcome: no player or other activity is started for the lesson.
        assertNull(detail.nextStarted())
    }
}
