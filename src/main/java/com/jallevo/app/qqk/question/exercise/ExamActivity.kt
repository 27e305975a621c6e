/*
 * Runs a timed mock exam on top of ExerciseActivity. loadData loads the paper, shows all
 * questions, records the start time and starts the countdown to the end timestamp; when the
 * countdown runs out it calls submit. submit builds records from the questions, saves the paper
 * through UserManager, then sends it. Success clears the local copy and opens ReportParseActivity,
 * while either failure path re-enables submitting so the user can try again. The submitting flag
 * stops the button and the timer from sending twice at once.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.QuestionRecord
import com.jallevo.app.qqk.question.exercise.widget.ExerciseExamTimerView
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

/**
 * 模考答题：作答时不显示对错与解析（也就不用显示对错的答题卡），记下每题用时，倒计时到结束时间；交卷或时间到时提交到服务端，
 * 之后看解析（ReportParseActivity）。提交前答卷存在本地，没交上时报名页会重新提交。
 */
class ExamActivity : ExerciseActivity(), ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    private var toolbarTitleView: TextView? = null
    private var timerView: ExerciseExamTimerView? = null
    private var paperId = ""
    private var startTime = 0L
    /**
     * True from the start of submit until a failure callback runs; while it is true, any further
     * submit call returns at once.
     */
    private var submitting = false

    companion object {
        const val ARG_EXAM_ID = "ARG_EXAM_ID"
        const val ARG_PAPER_ID = "ARG_PAPER_ID"
        /** "1" 模考，"2" 补考 */
        const val ARG_EXAM_TYPE = "ARG_EXAM_TYPE"
        /** 结束时间（秒级时间戳，Long） */
        const val ARG_END_TIMESTAMP = "ARG_END_TIMESTAMP"
    }

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar_exercise_exam

    override fun getBottomLayoutResId(): Int = R.layout.include_bottom_exercise_exam

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        timerView = view.findViewById(R.id.exam_timer)
    }

    override fun onBottomLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.bottom_submit).setOnClickListener {
            // The prompt shows the current unanswered count, and only the confirming button calls
            // submit.
            AppDialogs.showAlert(this, "", "还有${questionCountEmpty()}题未答，确定交卷吗？", "交卷", "继续答题", { submit() }, {})
        }
    }

    override fun loadData() {
        paperId = intent.getStringExtra(ARG_PAPER_ID).orEmpty()
        // Turns on per-question timing in ExerciseActivity; onDestroy turns it off again.
        timingEnabled = true
        AppDialogs.showLoading(this, true, "正在加载试题..")
        ExerciseRepository.ExamRepository.loadPaper(intent.getStringExtra(ARG_EXAM_ID).orEmpty(), paperId, {
            AppDialogs.showLoading(this, false)
            setQuestionList(it)
            showAllQuestion()
            // startTime is set only once the questions are shown, so loading time does not count
            // toward the submitted seconds.
            startTime = System.currentTimeMillis()
            // The extra is in epoch seconds. If it is missing, 0 is used, which is already past,
            // so the first tick shows 00:00:00 and calls submit right away.
            timerView?.setEndTime(intent.getLongExtra(ARG_END_TIMESTAMP, 0))
            timerView?.setOnTimeUp { submit() }
            timerView?.run()
        }, { _, msg ->
            AppDialogs.showLoading(this, false)
            AppToastUtil.showToast(msg, this)
            finish()
        })
    }

    /** 交卷：成功后看解析；没交上时可以再交 */
    private fun submit() {
        if (submitting) return
        submitting = true
        val records = ArrayList<QuestionRecord>()
        // Questions whose toRecord returns null are left out, so records can be shorter than the
        // question list.
        questionList().forEach { it.toRecord()?.let { record -> records.add(record) } }
        // Whole elapsed seconds, with a minimum of 1. Example: 59.9 s gives 59, and 0.4 s gives 1.
        val seconds = maxOf(1, ((System.currentTimeMillis() - startTime) / 1000).toInt())
        // The paper is saved locally before the request, so the answers remain if sending fails.
        UserManager.savePaper(paperId, records, seconds)
        AppDialogs.showLoading(this, true, "正在交卷..")
        ExerciseRepository.ExamPaperRepository.saveQuestions(records, paperId, seconds, {
            AppDialogs.showLoading(this, false)
            // Runs only after the server has accepted the paper: the local copy is cleared and the
            // saved count is reset to 0.
            UserManager.clearPaper("")
            UserManager.setPaperCount(0)
            AppToastUtil.showToast("交卷成功，得分${it.score}分", this)
            startActivity(Intent(this, ReportParseActivity::class.java))
            finish()
        }, { _, msg ->
            submitting = false
            // There are two failure callbacks. One shows the repository's message and the other
            // shows a fixed text; both reset submitting and hide the loading dialog.
            AppDialogs.showLoading(this, false)
            AppToastUtil.showToast(msg, this)
        }, {
            submitting = false
            AppDialogs.showLoading(this, false)
            AppToastUtil.showToast("网络异常，答卷已保存", this)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        timingEnabled = false
    }

    override fun onQuestionPageChanged(index: Int) {
        toolbarTitleView?.text = "${index + 1}/$questionCount"
    }

    /**
     * Hides right/wrong marks and explanations while the user is answering.
     */
    override fun isShowParse(): Boolean = false

    /**
     * Nothing happens on answer, so, unlike LevelActivity, the page does not move forward by
     * itself.
     */
    override fun onUserAnswered(index: Int) {
    }
}
