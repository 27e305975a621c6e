/*
 * Tests the mock-exam flow for seeded user 1001: the paged list of all exams, the sign-up screen
 * with its reminder and help link, make-up sittings paid in diamonds, taking and handing in a
 * paper, and the score report with its image share. Some tests reshape server.state.exams in place
 * before or during a screen's life. They then drive the screen's lifecycle so it reloads. Many
 * checks find a row by its visible text and then look up sibling views through the row's parent,
 * so they depend on the seeded exam data and on those row layouts.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.WebActivity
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
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.reloadsFromTheFirstPageOnReturn
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Exam
import stubs.server.ExamSlot
import com.jallevo.app.qqk.question.exercise.ExamActivity as PaperActivity

@RunWith(RobolectricTestRunner::class)
class MockExamTest : ServerTest() {
    private val account get() = server.state.accounts.single { it.userId == "1001" }

    @Suppress("UNCHECKED_CAST")
    private val exams get() = server.state.exams as MutableList<Exam>

    @Before
    fun signInFirst() = signIn()

    /** Exam [index] of the seed with another analysis or other slots. */
    private fun change(index: Int, analysis: String = exams[index].analysis, slots: List<ExamSlot> = exams[index].slots) =
        exams[index].run { exams[index] = Exam(id, title, examType, courseId, analysis, diamondCost, tip, url, fakeCount, slots) }

    private fun signUpScreen(examId: String): ExamSignUpActivity {
        val screen = launch(ExamSignUpActivity::class.java, Intent().putExtra("examId", examId))
        // Waits until the button has text and the cached diamond count equals the server balance,
        // meaning both loads finished. The layout call then binds rows so findText can see them.
        awaitMain { screen.textOf(R.id.btn_sign_up).isNotEmpty() && UserManager.getDiamondCount() == account.diamonds.toString() }
        screen.layout()
        return screen
    }

    /** Taps 补考 on the second slot, whose make-up is open. */
    private fun ExamSignUpActivity.retake() {
        (window.decorView.findText("第二场")!!.parent as View).findViewById<View>(R.id.tv_exam_state).performClick()
        // Idling lets the click handler show its dialog before callers read it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes whatever dialog was shown last; the cast fails if that was not a support AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun AlertDialog.confirm() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the confirm handler and any request it posts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The end time is given in epoch seconds, as in the timing tests.
     */
    private fun startIntent(endTime: Long) = Intent().putExtra("ARG_EXAM_ID", "m1").putExtra("ARG_PAPER_ID", "ep2")
        .putExtra("ARG_EXAM_TYPE", "1").putExtra("joinNum", "121").putExtra("ARG_END_TIMESTAMP", endTime)

    @Test
    fun allExamsListTheUsersStateAndOpenTheSignUp() {
        val list = launch(ExamActivity::class.java)
        // Waiting for the last seeded title means the whole first page has been bound.
        awaitMain { list.window.decorView.findText("执业中药师全真模考（往期）") != null }
        list.layout()
        // Labels are looked up inside this row only, so they cannot match another exam's row.
        val row = list.window.decorView.findText("执业中药师全真模考（第一期）")!!.parent as View
        assertEquals("模考类型：套卷模考", row.findText("模考类型")!!.text.toString())
        assertEquals("报名人数：121人", row.findText("报名人数")!!.text.toString())
        assertEquals("参与：已报名", row.findText("参与")!!.text.toString())
        assertNotNull(list.window.decorView.findText("参与：0/1场"))
        list.clickText("专项模考：中药的性能")
        assertEquals("m2", list.nextStarted()!!.getStringExtra("examId"))
    }

    @Test
    fun allExamsComePageByPageAndReloadFromTheFirstPage() {
        // With the seed's three exams the total becomes 12. The first page shows 10, and reaching
        // the end loads the other 2.
        exams.addAll((1..9).map { Exam("x$it", "专项练习$it", "0", slots = listOf(ExamSlot("xp$it", "第一场", 86400, 90000))) })
        val controller = Robolectric.buildActivity(ExamActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.exam_rcy)
        awaitMain { list.adapter!!.itemCount == 10 }
        controller.get().layout()
        list.scrollToPosition(9)
        // Laying out on every poll lets the scroll reach the end and trigger the next page.
        awaitMain { controller.get().layout(); list.adapter!!.itemCount == 12 }
        list.scrollToPosition(0)
        controller.get().layout()

        // The shared helper checks that returning to the screen reloads from the first page, whose
        // first exam is m1.
        reloadsFromTheFirstPageOnReturn(controller, list.adapter as ExamActivity.ExamSiteAdapter, "m1") { it.examId }
    }

    @Test
    fun theCostIsColouredWhateverTheAnalysisSaysAndAnExamStartedMeanwhileIsEntered() {
        // m2 is already signed up, so the screen shows the waiting state.
        account.examSignUps.add("m2")
        // The analysis mentions diamond members, yet the cost must still get its coloured span.
        change(1, analysis = "钻石会员也需报名")
        val controller = Robolectric.buildActivity(ExamSignUpActivity::class.java, Intent().putExtra("examId", "m2")).setup()
        val screen = controller.get()
        awaitMain { screen.textOf(R.id.btn_sign_up) == "等待开考" }
        val note = screen.findViewById<TextView>(R.id.tv_course_info).text as Spanned
        // single asserts that exactly one coloured span exists, and the next line checks it covers
        // just the cost.
        val cost = note.getSpans(0, note.length, ForegroundColorSpan::class.java).single()
        assertEquals("解析:钻石会员也需报名,仅需0钻石", note.toString())
        assertEquals("0", note.substring(note.getSpanStart(cost), note.getSpanEnd(cost)))

        // A slot that began a minute ago and is still open, which turns m2 into a running exam.
        change(1, slots = listOf(ExamSlot("ep4", "第一场", -60, 3600)))
        // Cycling through stop and restart makes the screen fetch the exam again and notice the
        // running slot.
        controller.pause().stop().restart().start().resume()
        awaitMain { screen.textOf(R.id.btn_sign_up) == "模考进行中,进入考场" }
        val button = screen.findViewById<Button>(R.id.btn_sign_up)
        assertTrue(button.isEnabled)
        // An enabled button shows white text.
        assertEquals(screen.resources.getColor(R.color.color_white), button.currentTextColor)
        screen.click(R.id.btn_sign_up)
        assertEquals("ep4", screen.nextStarted()!!.getStringExtra(PaperActivity.ARG_PAPER_ID))
    }

    @Test
    fun signUpRemindHelpAndTheFinishedSlotsReport() {
        val screen = signUpScreen("m2")
        assertEquals("专项模考", screen.textOf(R.id.toolbar_title))
        // The count comes from the seeded exam.
        assertEquals("已有36人报名", screen.textOf(R.id.tv_people))
        assertEquals("免费报名", screen.textOf(R.id.btn_sign_up))
        screen.click(R.id.btn_sign_up)
        awaitMain { screen.textOf(R.id.btn_sign_up) == "等待开考" }
        assertTrue("m2" in account.examSignUps)
        // Once signed up, the button is disabled until the exam starts.
        assertFalse(screen.findViewById<Button>(R.id.btn_sign_up).isEnabled)
        screen.layout()
        assertNotNull(screen.window.decorView.findText("已报名"))

        // Checking the toggle subscribes; the server stores a value built from the user id, for
        // example qqk_1001.
        screen.findViewById<ToggleButton>(R.id.btn_clock).isChecked = true
        awaitMain { UserManager.isSubscribed("m2") }
        assertEquals("qqk_1001", account.examSubscriptions["m2"])
        screen.findViewById<ToggleButton>(R.id.btn_clock).isChecked = false
        awaitMain { !UserManager.isSubscribed("m2") }
        assertNull(account.examSubscriptions["m2"])

        screen.click(R.id.tv_right)
        val help = screen.nextStarted()!!
        assertEquals(WebActivity::class.java.name, help.component!!.className)
        assertEquals("http://127.0.0.1:18090/page/exam_help", help.getStringExtra(WebActivity.KEY_URL))

        // m1 is running in the seed and has one finished slot with a report.
        val running = signUpScreen("m1")
        running.clickText("查看成绩")
        assertEquals("ep1", running.nextStarted()!!.getStringExtra(ExamReportActivity.PAPER_RELATION_ID))
        assertEquals("模考进行中,进入考场", running.textOf(R.id.btn_sign_up))
        running.click(R.id.btn_sign_up)
        val start = running.nextStarted()!!
        assertEquals(ExamStartActivity::class.java.name, start.component!!.className)
        assertEquals("ep2", start.getStringExtra(PaperActivity.ARG_PAPER_ID))
        // A first sitting carries exam type 1, while the retake below carries 2.
        assertEquals("1", start.getStringExtra(PaperActivity.ARG_EXAM_TYPE))
    }

    @Test
    fun aRetakeCostsDiamondsAndTooFewOpenMakeDiamonds() {
        val screen = signUpScreen("m1")
        screen.retake()
        // The seed gives a 50-diamond retake fee and a 150-diamond balance.
        assertEquals("参加补考需扣除50钻石,当前账户剩余150钻石", latestAlert().message())
        latestAlert().confirm()
        awaitMain { shadowOf(screen).peekNextStartedActivity() != null }
        // 150 - 50 = 100 after the paid retake.
        assertEquals(100, account.diamonds)
        val start = screen.nextStarted()!!
        assertEquals(ExamStartActivity::class.java.name, start.component!!.className)
        assertEquals("ep3", start.getStringExtra(PaperActivity.ARG_PAPER_ID))
        assertEquals("2", start.getStringExtra(PaperActivity.ARG_EXAM_TYPE))

        // Clearing the paid retakes and leaving 20 diamonds makes the next retake unpaid and
        // unaffordable.
        account.examRetakes.clear()
        account.diamonds = 20
        val poor = signUpScreen("m1")
        poor.retake()
        // When the balance is short, the dialog's positive button leads to earning diamonds
        // instead of paying.
        assertEquals("钻石余额不足,去赚钻石", latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        latestAlert().confirm()
        assertEquals(MakeDiamondActivity::class.java.name, poor.nextStarted()!!.component!!.className)
        // Nothing is deducted when the user is sent to earn diamonds.
        assertEquals(20, account.diamonds)
    }

    @Test
    fun aPaidRetakeIsEnteredAgainFreeWhenTheBalanceIsShort() {
        // ep3 counts as already paid, so entering it again costs nothing even with only 20
        // diamonds.
        account.examRetakes.add("ep3")
        account.diamonds = 20
        val screen = signUpScreen("m1")
        screen.retake()
        assertEquals("参加补考需扣除0钻石,当前账户剩余20钻石", latestAlert().message())
        latestAlert().confirm()
        awaitMain { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(ExamStartActivity::class.java.name, screen.nextStarted()!!.component!!.className)
        assertEquals(20, account.diamonds)
    }

    @Test
    fun theExamIsTakenAfterTheCountdownAndHandedIn() {
        val start = launch(ExamStartActivity::class.java, startIntent(System.currentTimeMillis() / 1000 + 3600))
        // The cover shows time left until the end; about an hour minus elapsed test time, so
        // either value is accepted.
        assertTrue(start.textOf(R.id.cover_time).matches(Regex("00:59:\\d\\d|01:00:00")))
        assertEquals("已有121人在作答，速来pk", start.textOf(R.id.fast_subtitle))
        start.click(R.id.fast_start)
        // 4000 ms covers the start countdown, after which the paper screen is opened.
        idle(4000)
        val paper = start.nextStarted()!!
        assertEquals(PaperActivity::class.java.name, paper.component!!.className)
        // The start screen closes once it hands over to the paper.
        assertTrue(start.isFinishing)

        val exam = launch(PaperActivity::class.java, paper)
        // The title shows the current question over the total of five.
        awaitMain { exam.textOf(R.id.toolbar_title) == "1/5" }
        exam.page().clickText("A. 寒热温凉")
        // In an exam the analysis stays hidden after answering.
        assertEquals(View.GONE, exam.page().findViewById<View>(R.id.exercise_question_parse).visibility)
        exam.click(R.id.bottom_submit)
        // One of five is answered, leaving 4 unanswered in the confirm message.
        assertEquals("还有4题未答，确定交卷吗？", latestAlert().message())
        latestAlert().confirm()
        awaitMain { exam.isFinishing }
        // One correct answer is worth 20 points.
        assertEquals("交卷成功，得分20分", latestToast())
        assertEquals(ReportParseActivity::class.java.name, exam.nextStarted()!!.component!!.className)
        // The stored result keeps the chosen option for question 5001.
        assertEquals("A", server.state.examResults.single { it.userId == "1001" && it.paperId == "ep2" }.answers["5001"]!!.answer)
    }

    @Test
    fun theReportShowsScoreRankTypesAndPointsAndSharesItsImage() {
        val report = launch(ExamReportActivity::class.java, Intent().putExtra("paper_relation_id", "ep1"))
        awaitMain { report.textOf(R.id.tv_score) == "80" }
        report.layout()
        assertEquals("总分：100分", report.textOf(R.id.tv_total_score))
        assertEquals("用时:1500秒", report.textOf(R.id.tv_time))
        assertEquals("本期考生: 3人", report.textOf(R.id.tv_student_num))
        assertEquals("100分", report.textOf(R.id.tv_high_score))
        assertEquals("66分", report.textOf(R.id.tv_average_score))
        assertEquals("2", report.textOf(R.id.tv_rank))
        val screen = report.window.decorView
        // The per-type score sits in a sibling of the label's row.
        assertEquals("40分", (screen.findText("单选题得分")!!.parent as View).findViewById<TextView>(R.id.tv_score_num).text.toString())
        val detail = report.findViewById<View>(R.id.rcy_score_detail).findText("单选题")!!.parent as View
        assertEquals("2/3", detail.findViewById<TextView>(R.id.tv_right_num).text.toString())
        assertNotNull(screen.findText("七情配伍"))

        // Tapping share shows the QR overlay used in the shared image; the sheet appears after the
        // 500 ms idle.
        report.click(R.id.iv_right)
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.rl_qr).visibility)
        idle(500)
        val sheet = report.supportFragmentManager.findFragmentByTag(ShareListDialogFragment.TAG)!!
        sheet.view!!.findViewById<View>(R.id.share_wechat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The shared media is an image backed by a file, and the overlay is hidden again
        // afterwards.
        assertNotNull((ShareAction.getLastShared().media as UMImage).file)
        assertEquals(View.GONE, report.findViewById<View>(R.id.rl_qr).visibility)
    }
}
