/*
 * Signs in before every test, then opens the package detail screen with a product_id extra and
 * waits for its title. The screen's rows are checked against what the server answers for p1
 * (recorded), p2 (live) and c1: the last-studied row, the middle row and the schedule tree. Taps
 * are followed to the video player or the live room by peeking until the next started activity
 * exists. Reopening c1 after a lesson has been played shows that lesson as the last studied one.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.view.View
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.live.LiveRoomActivity
import com.jallevo.app.qqk.live.LiveSDKManager
import com.jallevo.app.qqk.textOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.jallevo.app.qqk.R as Ids

/** A bought package: its detail, schedule, and "continue studying" / a live lesson as the server says. */
@RunWith(RobolectricTestRunner::class)
class PackageDetailTest : ServerTest() {
    @Before
    fun signInFirst() = signIn()

    /**
     * The title stays empty until the package answer has been applied, so every test starts from a
     * loaded screen.
     */
    private fun open(id: String) = launch(PackageDetailActivity::class.java, Intent().putExtra("product_id", id)).also {
        awaitMain { it.textOf(Ids.id.tv_package_title).isNotEmpty() }
    }

    @Test
    fun continueStudyingResumesTheRecordedLesson() {
        val detail = open("p1")
        assertEquals("药理学录播班", detail.textOf(Ids.id.tv_package_title))
        assertTrue(detail.textOf(Ids.id.tv_date).endsWith("(共2课时)"))
        // rl_middle stays hidden for the recorded package p1; the live package p2 below shows it.
        assertEquals(View.GONE, detail.findViewById<View>(Ids.id.rl_middle).visibility)
        assertEquals("1.1 药理学概述", detail.textOf(Ids.id.tv_last_title))
        // Only the prefix is fixed, since the remaining time depends on the current clock.
        assertTrue(detail.textOf(Ids.id.tv_time).startsWith("有效期剩余："))
        awaitMain { detail.layout(); detail.window.decorView.findText("第一章 药理学基础") != null }

        detail.click(Ids.id.tv_go_on)
        // The player is started asynchronously after the tap, so the test peeks until an intent
        // exists and only then takes it.
        awaitMain { shadowOf(detail).peekNextStartedActivity() != null }
        val video = shadowOf(detail).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, video.component!!.className)
        assertEquals("http://127.0.0.1:18090/page/p1-m1.mp4", video.getStringExtra(VideoPlayerActivity.URL))
        // STUDYTIME carries the saved position as a string of seconds, 95 for lesson p1-m1.
        assertEquals("95", video.getStringExtra(VideoPlayerActivity.STUDYTIME))
        assertEquals("p1-m1", video.getStringExtra(VideoPlayerActivity.MID))
    }

    @Test
    fun aLessonOfAProductsPackageResumesAndStaysTheLastStudied() {
        // The search is kept inside ll_container so that the same titles elsewhere on the screen
        // don't match.
        val detail = open("c1")
        val tree = detail.findViewById<View>(Ids.id.ll_container)
        listOf("第一章 药理学基础", "第一节 绪论", "1.1 药理学概述").forEach {
            awaitMain { detail.layout(); tree.findText(it) != null }
            tree.clickText(it)
        }
        awaitMain { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals("95", shadowOf(detail).nextStartedActivity.getStringExtra(VideoPlayerActivity.STUDYTIME))
        // A second launch must show the lesson just played in the last-state row.
        val again = open("c1")
        assertEquals(View.VISIBLE, again.findViewById<View>(Ids.id.rl_last_state).visibility)
        assertEquals("1.1 药理学概述", again.textOf(Ids.id.tv_last_title))
    }

    @Test
    fun aLiveLessonEntersTheLiveRoom() {
        val detail = open("p2")
        assertEquals(View.VISIBLE, detail.findViewById<View>(Ids.id.rl_middle).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(Ids.id.tv_live_closestate).visibility)
        // A live package has no last-studied row.
        assertEquals(View.GONE, detail.findViewById<View>(Ids.id.rl_last_state).visibility)
        listOf("直播课", "一月直播", "直播：抗菌药物").forEach {
            awaitMain { detail.layout(); detail.window.decorView.findText(it) != null }
            detail.clickText(it)
        }
        awaitMain { shadowOf(detail).peekNextStartedActivity() != null }
        val room = shadowOf(detail).nextStartedActivity
        assertEquals(LiveRoomActivity::class.java.name, room.component!!.className)
        // The room id and its sign reach LiveRoomActivity under LiveSDKManager's extra keys.
        assertEquals("21", room.getStringExtra(LiveSDKManager.ROOMID))
        assertEquals("sign21", room.getStringExtra(LiveSDKManager.ROOMSIGN))
    }
}
