/*
 * Drives the message centre through a simulated server, checking that recommended messages load in
 * pages, that opening one marks it read and starts its target screen, and that the notices tab
 * lists the user's notices. Each test first seeds server state, then builds the activity through a
 * Robolectric controller, which the getters below read on every access. The `rows` helper lays the
 * screen out before reading an adapter's data, and `comeBack` pauses and resumes the same
 * activity. The tests check that resuming refreshes the read marks and the unread dots on the
 * tabs.
 */
package com.jallevo.app.qqk.message

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.SlidingTabLayout
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MessageCenterTest : ServerTest() {
    /**
     * `single` throws unless exactly one account has this user id, so the server state must hold
     * that account once.
     */
    private val account get() = server.state.accounts.single { it.userId == "1001" }
    /**
     * Assigned at the start of each test; reading `center` or `tabs` before that throws.
     */
    private lateinit var controller: ActivityController<MessageCenterActivity>
    private val center get() = controller.get()
    /**
     * The tab layout's message views are the unread dots: index 0 belongs to the recommended tab
     * and index 1 to the notices tab.
     */
    private val tabs get() = center.findViewById<SlidingTabLayout>(R.id.tab_layout)

    @Before
    fun signInFirst() = signIn()

    /** The rows a list shows, after a layout pass. */
    private fun <T> rows(id: Int): List<T> {
        // The layout pass binds the rows, so the adapter data read below matches what the screen
        // shows.
        center.layout()
        // Generics are erased, so the `as?` checks only the adapter class; a wrong `T` fails
        // later, when an element is used. A missing view or another adapter class gives an empty
        // list.
        @Suppress("UNCHECKED_CAST")
        return (center.findViewById<RecyclerView>(id)?.adapter as? BaseQuickAdapter<T, *>)?.data ?: emptyList()
    }

    private fun scrollRecommendTo(position: Int) {
        // Scrolling to the last loaded row and laying out again is what makes the list ask for its
        // next page.
        center.findViewById<RecyclerView>(R.id.recommend_recy).scrollToPosition(position)
        center.layout()
    }

    /** Leaves the message centre for another screen and comes back. */
    private fun comeBack() {
        // Taking the same activity through stop and back to resume runs its resume path again
        // without recreating it, which is where the read marks are refreshed.
        controller.pause().stop()
        controller.start().resume()
    }

    @Test
    fun recommendedMessagesComePageByPageAndOneOpenedIsReadAndOpensItsScreen() {
        // The cast lets the test append to the server's ad list, and the eight added entries all
        // have type "4".
        @Suppress("UNCHECKED_CAST")
        (server.state.ads as MutableList<Map<String, String>>).addAll((1..8).map {
            mapOf("id" to "r$it", "type" to "4", "title" to "推荐消息$it", "image_url" to "http://127.0.0.1:18090/page/ad.png",
                "link_type" to "2", "link" to "http://127.0.0.1:18090/page/r$it")
        })
        controller = Robolectric.buildActivity(MessageCenterActivity::class.java).setup()
        // The first page holds 10 rows; with the eight added entries the full list reaches 12.
        awaitMain { rows<AdsActivityResponse>(R.id.recommend_recy).size == 10 }
        scrollRecommendTo(9)
        // 10 rows before the scroll plus a second page of 2 makes 12, so the page size is 10.
        awaitMain { rows<AdsActivityResponse>(R.id.recommend_recy).size == 12 }
        // The recommended tab's dot shows while unread entries exist.
        assertEquals(View.VISIBLE, tabs.getMsgView(0).visibility)

        scrollRecommendTo(0)
        center.clickText("推荐：公开课")
        assertEquals(PublicLiveCourseActivity::class.java.name, center.nextStarted()!!.component!!.className)
        // Opening the entry records its id ("a6") as a hit on the account at the server.
        awaitMain { "a6" in account.hits }

        comeBack()
        // After resuming, the row at index 1 (the one opened) comes back marked read.
        awaitMain { rows<AdsActivityResponse>(R.id.recommend_recy).getOrNull(1)?.isRead == "1" }
        // `findText` returns the title view, and its parent is the row that holds the unread
        // marker.
        val opened = center.window.decorView.findText("推荐：公开课")!!.parent as View
        assertNotEquals(View.VISIBLE, opened.findViewById<View>(R.id.message_unread).visibility)
        scrollRecommendTo(9)
        // Paging again after the refresh still gives 12, so reloading does not duplicate rows.
        awaitMain { rows<AdsActivityResponse>(R.id.recommend_recy).size == 12 }
    }

    @Test
    fun theNoticesTabListsTheUsersNoticesAndTheDotsShowWhatIsUnread() {
        // With these ids already counted as hits, the recommended tab has no unread dot (asserted
        // below).
        account.hits.addAll(listOf("a5", "a6", "a7", "a8"))
        controller = Robolectric.buildActivity(MessageCenterActivity::class.java).setup()
        awaitMain { rows<NoticeResponse>(R.id.notification_recy).size == 3 }
        // The notices are shown in this order, and all three are listed.
        assertEquals(listOf("模考报名开始", "你的纠错有了回复", "欢迎使用"), rows<NoticeResponse>(R.id.notification_recy).map { it.title })
        assertEquals(View.GONE, tabs.getMsgView(0).visibility)
        assertEquals(View.VISIBLE, tabs.getMsgView(1).visibility)

        center.clickText("模考报名开始")
        center.clickText("你的纠错有了回复")
        // Opening the two notices marks them read, and after that every row is read, so the third
        // notice must already have been read.
        awaitMain { rows<NoticeResponse>(R.id.notification_recy).all { it.isRead == "1" } }
        comeBack()
        // Only after the screen resumes does the notices dot disappear.
        awaitMain { tabs.getMsgView(1).visibility == View.GONE }
    }
}
