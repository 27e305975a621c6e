/*
 * Signs the seeded user in before each test, then launches MainActivity against the server and
 * reads its state through three helpers. They report which of the four page containers is visible,
 * the titles of the lesson tabs, and how many QuestionCenterFragments the fragment manager holds.
 * Server answers arrive on the main thread, so each test waits with awaitMain before reading data
 * the server supplied. It also calls layout so the pager creates its pages.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.base.DialogActivity
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.message.MessageCenterActivity
import com.jallevo.app.qqk.network.ExamLessonResponse
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.question.QuestionCenterFragment
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.user.LessonListReceiver
import com.jallevo.app.qqk.user.UserProfileActivity
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen: its four tabs, one question bank per lesson of the goal, the pop-up ad and the "mine" page's entries. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ServerTest() {
    @Before
    fun signInFirst() = signIn()

    /**
     * Keeps the listed order and returns only the visible ids, so a single page on screen gives a
     * one-element list.
     */
    private fun MainActivity.shown() =
        listOf(R.id.main_course, R.id.main_question, R.id.main_welfare, R.id.main_mine).filter { findViewById<View>(it).visibility == View.VISIBLE }

    private fun MainActivity.lessonTabs() = findViewById<TabLayout>(R.id.main_lesson_tab).let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    private fun MainActivity.questionPages() = supportFragmentManager.fragments.count { it is QuestionCenterFragment }

    @Test
    fun theQuestionBankHasAPageForEachLessonAndFollowsAChangeOfLessons() {
        val main = launch(MainActivity::class.java)
        assertEquals(listOf(R.id.main_course), main.shown())
        // the lessons of the user's goal come from the server when the screen opens
        awaitMain { main.lessonTabs().size == 4 }
        main.click(R.id.main_tab_question)
        main.layout()
        assertEquals(listOf(R.id.main_question), main.shown())
        assertEquals("中药学专业知识（一）", main.lessonTabs()[0])
        // the page shown and the one beside it
        assertEquals(2, main.questionPages())

        // Feeding the receiver one lesson directly stands for a change of goal: the tabs are
        // rebuilt to that one title, and with no neighbour only one question page remains.
        LessonListReceiver.onLessonsLoaded(arrayListOf(ExamLessonResponse("701", "药学专业知识（一）")))
        main.layout()
        assertEquals(listOf("药学专业知识（一）"), main.lessonTabs())
        assertEquals(1, main.questionPages())
    }

    @Test
    fun aPopUpAdOpensAndTheMinePageReachesTheUsersScreens() {
        val main = launch(MainActivity::class.java)
        var popUp: Intent? = null
        // The first screen the main screen starts is the pop-up ad; its banner extra carries the
        // seeded ad id "a9".
        awaitMain { popUp = main.nextStarted(); popUp != null }
        assertEquals(DialogActivity::class.java.name, popUp!!.component!!.className)
        assertEquals("a9", popUp!!.getParcelableExtra<AdsActivityResponse>(DialogActivity.BANNER)!!.id)

        main.click(R.id.main_tab_mine)
        assertEquals(listOf(R.id.main_mine), main.shown())
        assertEquals("小林", main.textOf(R.id.main_mine_name))
        mapOf(
            R.id.main_mine_profile to UserProfileActivity::class.java, R.id.main_mine_message to MessageCenterActivity::class.java,
            R.id.main_mine_order to OrderListActivity::class.java, R.id.main_mine_diamond to MakeDiamondActivity::class.java,
            R.id.main_mine_setting to SettingActivity::class.java
        ).forEach { (entry, screen) ->
            main.click(entry)
            assertEquals(screen.name, main.nextStarted()!!.component!!.className)
        }
        // logging out in the settings closes the main screen
        shadowOf(main).receiveResult(Intent(main, SettingActivity::class.java), Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.isFinishing)
    }
}
