/*
 * Drives chapter practice: a section is opened from the chapter tree, its questions are answered,
 * and the answers are saved when the screen is left. `openFromTree` taps through the tree and
 * returns the intent the last tap starts, which `chapter` launches once its title is filled in.
 * The tests check that the page moves on only after a right answer, the wrong-only view,
 * explanation and redo, the answer card, favourites, sharing, correction, and a chapter with no
 * questions that ends with a result the tree turns into a toast. `findViewOfType` looks up views
 * inside a question page by class.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.ShareListDialogFragment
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
import com.jallevo.app.qqk.question.exercise.ChapterActivity
import com.jallevo.app.qqk.textOf
import com.qqk.doctor.huawei.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChapterPracticeTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Before
    fun signInFirst() = signIn()

    /** Opens a section from the chapter tree, as the user taps lesson, chapter and section. */
    private fun openFromTree(vararg path: String): Intent {
        // Each call launches a new tree screen, waiting until its question count is filled in.
        val tree = launch(ExerciseChapterActivity::class.java)
        awaitMain { tree.textOf(R.id.exercise_question_count).isNotEmpty() }
        // A lesson or chapter row only opens its children (the server sends real node ids).
        path.forEach { assertNull(tree.nextStarted()); tree.layout(); tree.clickText(it) }
        // The last tap must start the chapter screen, and its intent is returned for the caller to
        // launch.
        return tree.nextStarted()!!
    }

    private fun chapter(intent: Intent): ChapterActivity {
        val chapter = launch(ChapterActivity::class.java, intent)
        awaitMain { chapter.textOf(R.id.toolbar_title).isNotEmpty() }
        return chapter
    }

    /**
     * Runs the main thread long enough for the page to move on after an answer; the wait is the
     * same for right and wrong answers, and only a right one moves on.
     */
    private fun afterAutoAdvance() = idle(600)

    @Test
    fun aChapterIsPractisedAndLeavingSavesTheAnswers() {
        val intent = openFromTree("中药学专业知识（一）", "第一章", "第一节 中药的性能")
        // The section node id and its question count of 4 are passed as extras.
        assertEquals("6010101", intent.getStringExtra("ARG_ID"))
        assertEquals("4", intent.getStringExtra("ARG_TOTAL_COUNT"))

        val chapter = chapter(intent)
        assertEquals("1/4", chapter.textOf(R.id.toolbar_title))
        chapter.page().clickText("A. 寒热温凉")
        afterAutoAdvance()
        assertEquals("2/4", chapter.textOf(R.id.toolbar_title))
        // A multiple-choice question takes several letters and is only judged after "确定" is
        // pressed.
        chapter.page().run { clickText("A. 酸"); clickText("B. 苦"); clickText("D. 甘"); clickText("确定") }
        afterAutoAdvance()
        assertEquals("3/4", chapter.textOf(R.id.toolbar_title))
        // The typed answer has spaces around it and is still right, as in `AnswerCheckTest`.
        chapter.page().run { findViewOfType(EditText::class.java)!!.setText(" 行 "); clickText("提交") }
        afterAutoAdvance()
        assertEquals("4/4", chapter.textOf(R.id.toolbar_title))
        // Leaving the screen sends the three answers to the server as records.
        chapter.finish()
        awaitMain { account.records.keys.containsAll(listOf("5001", "5002", "5003")) }
        assertEquals("1", account.records["5003"]!!.right)

        // The tree counts the answers, and the section resumes at its first unanswered question.
        val resumed = chapter(openFromTree("中药学专业知识（一）", "第一章", "第一节 中药的性能"))
        // The section opens again at question 4, the first one not yet answered.
        assertEquals("4/4", resumed.textOf(R.id.toolbar_title))
        val tree = launch(ExerciseChapterActivity::class.java)
        awaitMain { tree.textOf(R.id.exercise_question_count).isNotEmpty() }
        tree.layout()
        // After the answers are saved, the tree's total reads "共7题" and a row shows "5/6".
        assertEquals("共7题", tree.textOf(R.id.exercise_question_count))
        assertNotNull(tree.window.decorView.findText("5/6"))
    }

    @Test
    fun aWrongAnswerStaysAndOffersTheWrongOnlyView() {
        val chapter = chapter(openFromTree("中药学专业知识（一）", "第一章", "第一节 中药的性能"))
        chapter.page().clickText("B. 酸苦甘辛咸")
        afterAutoAdvance()
        // A wrong answer keeps the page on question 1, and the wrong-only toggle appears.
        assertEquals("1/4", chapter.textOf(R.id.toolbar_title))
        assertEquals(View.VISIBLE, chapter.findViewById<View>(R.id.toolbar_question).visibility)
        chapter.click(R.id.toolbar_question)
        // The wrong-only view holds just the one wrong question, and toggling again goes back to
        // all 4.
        assertEquals("1/1", chapter.textOf(R.id.toolbar_title))
        chapter.click(R.id.toolbar_question)
        assertEquals("1/4", chapter.textOf(R.id.toolbar_title))

        // Redone right, no wrong question is left: the toggle hides instead of opening an empty list.
        chapter.click(R.id.bottom_parse)
        // After `bottom_parse` makes the question answerable again, the right answer moves the
        // page on.
        chapter.page().clickText("A. 寒热温凉")
        afterAutoAdvance()
        chapter.click(R.id.toolbar_question)
        // With no wrong question left, the toggle stays on question 2 of 4 and hides itself.
        assertEquals("2/4", chapter.textOf(R.id.toolbar_title))
        assertEquals(View.GONE, chapter.findViewById<View>(R.id.toolbar_question).visibility)
    }

    @Test
    fun parseRedoAnswerCardFavouriteShareAndCorrection() {
        val chapter = chapter(openFromTree("中药学专业知识（一）", "第一章", "第一节 中药的性能"))
        // View the parse without answering: the parse shows and the button turns into redo.
        chapter.click(R.id.bottom_parse)
        // Viewing the explanation without an answer turns the button into "重做" and shows the
        // correct answer; pressing it again brings back "看解析".
        assertEquals("重做", chapter.textOf(R.id.bottom_parse))
        assertNotNull(chapter.page().findText("正确答案：A"))
        chapter.click(R.id.bottom_parse)
        assertEquals("看解析", chapter.textOf(R.id.bottom_parse))

        // The answer card jumps to a question.
        chapter.click(R.id.bottom_answer_card)
        // The answer card is a fragment found by its tag, and tapping a number jumps to that
        // question.
        val card = chapter.supportFragmentManager.findFragmentByTag("AnswerCardFragment")!!
        card.view!!.clickText("3")
        assertEquals("3/4", chapter.textOf(R.id.toolbar_title))

        chapter.click(R.id.bottom_collect)
        assertEquals("已收藏", chapter.textOf(R.id.bottom_collect))
        // The favourite is saved at the server, and tapping again removes it.
        awaitMain { "5003" in account.favourites }
        chapter.click(R.id.bottom_collect)
        awaitMain { "5003" !in account.favourites }

        chapter.click(R.id.toolbar_more)
        val sheet = chapter.supportFragmentManager.findFragmentByTag(ShareListDialogFragment.TAG)!!
        sheet.view!!.findViewById<View>(R.id.share_wechat).performClick()
        // The share stub keeps the last shared item: a web link to question 5003, titled with its
        // question text.
        val shared = ShareAction.getLastShared().media as UMWeb
        assertTrue(shared.url, shared.url.startsWith("http://127.0.0.1:18090/page/question/5003/"))
        assertEquals("患者恶寒发热，无汗，头身疼痛。", shared.title)

        chapter.click(R.id.bottom_correction)
        // Correction opens a screen for the current question, 5003.
        assertEquals("5003", chapter.nextStarted()!!.getStringExtra("ARG_QUESTION_ID"))
    }

    @Test
    fun aChapterWithNoQuestionsGivesTheNoQuestionsToast() {
        val tree = launch(ExerciseChapterActivity::class.java)
        awaitMain { tree.textOf(R.id.exercise_question_count).isNotEmpty() }
        tree.layout()
        tree.clickText("中药学专业知识（一）")
        tree.layout()
        // This chapter has no children, so tapping it starts the practice screen directly.
        tree.clickText("第二章 常用单味中药")
        val intent = tree.nextStarted()!!
        val chapter = launch(ChapterActivity::class.java, intent)
        awaitMain { chapter.isFinishing }
        // With no questions, the practice screen finishes at once with `RESULT_EMPTY`.
        assertEquals(ChapterActivity.RESULT_EMPTY, shadowOf(chapter).resultCode)
        // The tree gets that result by hand, and idling the looper lets it show the toast.
        shadowOf(tree).receiveResult(intent, ChapterActivity.RESULT_EMPTY, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("本章节暂无练习题", latestToast())
        // An empty chapter is not added to the account's practice history.
        assertFalse(account.history.any { it.title == "第二章 常用单味中药" })
    }
}

/** The first view of [type] under this view. */
fun <T : View> View.findViewOfType(type: Class<T>): T? {
    // The search is depth-first: this view first, then each child subtree in order, so the first
    // match in that order is returned.
    if (type.isInstance(this)) return type.cast(this)
    // `forEach` is inline, so the `return` inside the lambda leaves `findViewOfType` itself as
    // soon as a subtree finds a match.
    if (this is android.view.ViewGroup) (0 until childCount).forEach { getChildAt(it).findViewOfType(type)?.let { found -> return found } }
    return null
}
