/*
 * Exercises a group's level screen: opening the levels, the countdown into a fifteen-question
 * level, pass and fail results, sunbeams, unlocking by passing or by spending diamonds, shorthand
 * notes, and refusal of a missing group id. Cards are found by their visible title, and a card
 * counts as open when its start label is drawn white. Each test signs in as user 1001 and reads
 * that account's sunbeams, diamonds and jumped levels back from the stub server.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.idle
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.page
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.question.exercise.LevelActivity
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LevelsTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Before
    fun signInFirst() = signIn()

    private fun openLevels(group: String = "601-g1", first: String = "第一关"): ExerciseLevelActivity {
        val levels = launch(ExerciseLevelActivity::class.java,
            Intent().putExtra(ExerciseLevelActivity.ARG_GROUP_ID, group))
        // Layout is redone on every poll, because card titles can only be found once the list has
        // laid out its rows.
        awaitMain { levels.layout(); levels.window.decorView.findText(first) != null }
        return levels
    }

    /** The level card that shows [title]. */
    private fun ExerciseLevelActivity.card(title: String): View = window.decorView.findText(title)!!.parent as View

    /**
     * White text on the start label is the only sign of an open level that these helpers check.
     */
    private fun View.isOpen() = findViewById<TextView>(R.id.item_start).currentTextColor == Color.WHITE

    /**
     * Counts the three sunbeam images drawn from the green resource, so the result ranges from 0
     * to 3.
     */
    private fun View.sunbeams() = listOf(R.id.item_sunbeam_1, R.id.item_sunbeam_2, R.id.item_sunbeam_3)
        .count { shadowOf(findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.ic_level_sunbeam_green }

    /** Starts the level from its card; the countdown runs and the level opens. */
    private fun start(levels: ExerciseLevelActivity, title: String): LevelActivity {
        levels.card(title).findViewById<View>(R.id.item_start).performClick()
        // Runs the click's posted work, so the countdown shows 3 and the pager is hidden before
        // any time passes.
        idle(0)
        assertEquals("3", levels.textOf(R.id.level_count))
        assertEquals(View.INVISIBLE, levels.findViewById<View>(R.id.level_pager).visibility)
        idle(4000)
        val level = launch(LevelActivity::class.java, levels.nextStarted())
        // Each level here holds fifteen questions, so the title starts at 1/15.
        awaitMain { level.textOf(R.id.toolbar_title) == "1/15" }
        return level
    }

    /** Answers [right] questions right, then [wrong] wrong, then hands the level in. */
    private fun LevelActivity.play(right: Int, wrong: Int, answer: String = "A. 解表药") {
        repeat(right + wrong) {
            // The first right questions get the given answer and the rest get choice B; the text
            // must be on the current page.
            page().clickText(if (it < right) answer else "B. 清热药")
            idle(300)
        }
        // Answering all fifteen ends the level on its own, so submit is tapped only when some
        // questions are left.
        if (right + wrong < 15) click(R.id.bottom_submit)
    }

    @Test
    fun aPassedLevelShowsItsResultAndSunbeamsAndUnlocksTheNext() {
        val levels = openLevels()
        assertEquals("1/3", levels.card("第一关").findViewById<TextView>(R.id.item_count).text.toString())
        assertFalse(levels.card("第二关").isOpen())

        val level = start(levels, "第一关")
        assertEquals("601-1", level.intent.getStringExtra(LevelActivity.ARG_ID))
        assertEquals("第一关 解表药", level.intent.getStringExtra(LevelActivity.ARG_TITLE))
        // 12 right, 2 wrong and 1 left empty make 15; submit hands the level in.
        level.play(right = 12, wrong = 2)
        assertEquals(View.VISIBLE, level.findViewById<View>(R.id.exercise_cover).visibility)
        assertEquals("第1关 闯关成功", level.textOf(R.id.result_title))
        assertEquals(listOf("12", "2", "1"), listOf(R.id.result_right, R.id.result_wrong, R.id.result_empty).map(level::textOf))
        // 12 right earns 2 sunbeams here, against 0 for 8 right in the next test and 1 for 9 right
        // in the second group.
        awaitMain { account.levelSunbeams["601-1"] == 2 }

        // The result leads to the review of the level's answers.
        level.click(R.id.result_parse)
        val review = launch(ReportParseActivity::class.java, level.nextStarted())
        assertEquals("1/15", review.textOf(R.id.toolbar_title))
        review.click(R.id.bottom_parse)
        // The parse button narrows the review so the title becomes 1/2, matching the 2 wrong
        // answers.
        assertEquals("1/2", review.textOf(R.id.toolbar_title))

        val again = openLevels()
        // A reopened list shows the retry label on a level already played.
        assertEquals("再闯一次", again.card("第一关").findViewById<TextView>(R.id.item_start).text.toString())
        assertEquals(2, again.card("第一关").sunbeams())
        assertTrue(again.card("第二关").isOpen())
    }

    @Test
    fun eightRightWinsNoSunbeamAndLeavesTheNextLocked() {
        val level = start(openLevels(), "第一关")
        // 8 right out of 15 fails, so the server records 0 sunbeams and the second level stays
        // locked.
        level.play(right = 8, wrong = 7)
        assertEquals("第1关 闯关失败", level.textOf(R.id.result_title))
        awaitMain { account.levelSunbeams["601-1"] == 0 }
        val levels = openLevels()
        assertFalse(levels.card("第二关").isOpen())
        levels.card("第二关").findViewById<View>(R.id.item_start).performClick()
        // Tapping a locked level's start shows the unlock rule as a toast and starts nothing.
        assertEquals("解锁条件：通关上一关或消耗钻石", latestToast())
        assertTrue(levels.nextStarted() == null)
    }

    @Test
    fun aJumpSpendsDiamondsAndTooFewOffersTheRecharge() {
        val levels = openLevels()
        // The jump image shows on the first card but not the second; tapping it and confirming the
        // dialog unlocks the second level.
        assertEquals(View.VISIBLE, levels.card("第一关").findViewById<View>(R.id.item_image).visibility)
        assertEquals(View.GONE, levels.card("第二关").findViewById<View>(R.id.item_image).visibility)
        levels.card("第一关").findViewById<View>(R.id.item_image).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { levels.layout(); levels.card("第二关").isOpen() }
        // The jump's cost has been taken from the seeded balance, leaving 50.
        assertEquals(50, account.diamonds)

        // 50 diamonds do not pay for the next jump: the recharge dialog opens the diamond screen.
        levels.card("第二关").findViewById<View>(R.id.item_image).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The not-enough-diamonds dialog appears only after the server answers the jump request,
        // so the test polls for its message.
        awaitMain { (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.startsWith("您的钻石不够") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the posted start of the diamond screen before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MakeDiamondActivity::class.java.name, levels.nextStarted()!!.component!!.className)
        // The balance is unchanged and 601-3 is not jumped, so a refused jump spends nothing.
        assertEquals(50, account.diamonds)
        assertFalse("601-3" in account.jumpedLevels)
    }

    @Test
    fun theSecondGroupsLevelHoldsFifteenQuestionsAndIsPassed() {
        val level = start(openLevels("601-g2", "第四关"), "第四关")
        // Nine right with none wrong ends before fifteen, so play taps submit; only the title text
        // after the space is compared, which leaves out the level number.
        level.play(right = 9, wrong = 0, answer = "E. 理气药")
        assertEquals("闯关成功", level.textOf(R.id.result_title).substringAfter(" "))
        awaitMain { account.levelSunbeams["601-4"] == 1 }
    }

    @Test
    fun shorthandShowsTheLevelsNotes() {
        val levels = openLevels()
        levels.card("第一关").findViewById<View>(R.id.item_shorthand).performClick()
        // The shorthand button passes the card's level id to the notes list.
        val intent = levels.nextStarted()!!
        assertEquals("601-1", intent.getStringExtra(ShorthandListActivity.ARG_LEVEL_ID))
        val notes = launch(ShorthandListActivity::class.java, intent)
        awaitMain { notes.window.decorView.findText("代表药") != null }
        assertNotNull(notes.window.decorView.findText("麻黄、桂枝发散风寒"))
    }

    @Test
    fun aBlankGroupIsRefused() {
        // Launched without a group id, the screen shows the parameter-error toast and finishes at
        // once.
        val levels = launch(ExerciseLevelActivity::class.java)
        assertEquals("参数错误，请返回重试", latestToast())
        assertTrue(levels.isFinishing)
    }
}
