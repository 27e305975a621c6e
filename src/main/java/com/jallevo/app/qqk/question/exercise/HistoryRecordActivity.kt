/*
 * Shows a past exercise record as a pager of questions, loading them by the history id in the
 * launching Intent and handing them to the ExerciseActivity base class. The base class reports
 * page changes and answers through onQuestionPageChanged and onUserAnswered, which keep
 * currentQuestionIndex, the toolbar counter and the bottom collect icon in step. The bottom bar
 * switches between all questions and wrong ones only, opens the answer card, toggles the favourite
 * mark and opens a correction screen, while the toolbar shares a link to the current question.
 * Handlers that read the current question first check currentQuestionIndex against the size of
 * ExerciseActivity.questionList().
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.questionShareSign
import com.jallevo.app.qqk.question.CorrectionActivity
import com.qqk.doctor.huawei.R

class HistoryRecordActivity : ExerciseActivity(),
    AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        const val ARG_HISTORY_ID = "ARG_HISTORY_ID"
        /**
         * Result code set when the loaded record has no questions, so the caller can tell that
         * case apart from an ordinary close.
         */
        const val RESULT_EMPTY = 160
    }

    override fun getToolbarLayoutResId(): Int {
        return R.layout.include_toolbar_exercise_chapter
    }

    override fun getBottomLayoutResId(): Int {
        return R.layout.include_bottom_exercise_report_parse
    }

    private var toolbarTitleView: TextView? = null
    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(ViewIds.id.toolbar_title)
        view.findViewById<ImageView>(ViewIds.id.toolbar_back).setOnClickListener { finish() }
        view.findViewById<TextView>(ViewIds.id.toolbar_question).visibility = View.GONE
        view.findViewById<ImageView>(ViewIds.id.toolbar_more).setOnClickListener {
            if (currentQuestionIndex < ExerciseActivity.questionList().size) {
                // The link keeps the scheme, host and path of shareUrl but drops its query, then
                // appends the question id and its questionShareSign value as two more path
                // segments; nothing is shared while shareUrl is null.
                ExerciseActivity.questionList()[currentQuestionIndex].let { question ->
                    shareUrl?.let { shareUrl ->
                        val uri = Uri.parse(shareUrl).buildUpon()
                            .clearQuery()
                            .appendPath(question.id)
                            .appendPath(questionShareSign(question.id))
                            .build()
                        ShareListDialogFragment.share(
                            this,
                            uri.toString(),
                            "求助万能的朋友圈，谁知道这道题答案选什么？",
                            question.title
                        )
                    }
                }
            }
        }
    }

    private var collectView: TextView? = null
    private var parseView: TextView? = null
    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById(ViewIds.id.bottom_parse)
        parseView?.setOnClickListener {
            // With no wrong question the mode is left unchanged and only a toast is shown.
            if (hasErrorQuestion()) {
                if (isShowingAllQuestion()) {
                    showErrorQuestion()
                } else {
                    showAllQuestion()
                }
                // Label and icon are read from isShowingAllQuestion after the switch, so they
                // always match the mode just entered.
                parseView?.text = when (isShowingAllQuestion()) {
                    true -> getString(R.string.label_view_question_answer_no)
                    else -> getString(R.string.label_view_question_answer_all)
                }
                parseView?.setCompoundDrawablesWithIntrinsicBounds(
                    0, when (isShowingAllQuestion()) {
                        true -> R.drawable.ic_view_error
                        else -> R.drawable.ic_view_all
                    }, 0, 0
                )

                //跳到第一道
                firstQuestionPage()
            } else {
                Toast.makeText(
                    this,
                    R.string.label_empty_error_question_tip,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        view.findViewById<TextView>(ViewIds.id.bottom_answer_card).setOnClickListener {
            //显示答题卡
            AnswerCardFragment.newInstance()
                .show(supportFragmentManager, "AnswerCardFragment")
        }
        // Kept so resetBottomView can repaint the collect icon when the page or the favourite mark
        // changes.
        collectView = view.findViewById(ViewIds.id.bottom_collect)
        view.findViewById<TextView>(ViewIds.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }
        view.findViewById<TextView>(ViewIds.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex < ExerciseActivity.questionList().size) {
                val question = ExerciseActivity.questionList()[currentQuestionIndex]
                val intent = Intent(this, CorrectionActivity::class.java)
                intent.putExtra("ARG_QUESTION_ID", question.id)
                startActivity(intent)
            }
        }
    }

    /**
     * The question's own flag is flipped before the repository call, so the icon repainted by
     * resetBottomView changes at once without waiting for the server.
     */
    private fun toggleCollect() {
        if (currentQuestionIndex < ExerciseActivity.questionList().size) {
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            question.let {
                if (it.isCollected) {
                    it.uncollect()
                    ExerciseRepository.ExamPaperRepository.uncollect(it.id, UncollectCallback)
                } else {
                    it.collect()
                    ExerciseRepository.ExamPaperRepository.collect(it.id, CollectCallback)
                }
            }
            resetBottomView(currentQuestionIndex)
        }
    }

    private var currentQuestionIndex = 0
    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Index is zero-based, so the first page of twenty questions reads "1/20".
        toolbarTitleView?.text = "${index + 1}/$questionCount"
        resetBottomView(index)
    }

    /**
     * Repaints only the collect icon, choosing the checked or normal drawable from the question's
     * isCollected flag.
     */
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex < ExerciseActivity.questionList().size) {
            val question = ExerciseActivity.questionList().get(index)
            collectView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                when (question.isCollected) {
                    true -> R.drawable.ic_collect_check
                    else -> R.drawable.ic_collect_normal
                },
                0,
                0
            )
        }
    }

    override fun loadData() {
        // A missing extra becomes an empty string, so a missing id and a blank id both take the
        // toast-and-finish path.
        val historyId = intent.getStringExtra(ARG_HISTORY_ID) ?: ""
        if (historyId.isBlank()) {
            Toast.makeText(
                this,
                R.string.label_error_arg_tip,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else {
            ExerciseRepository.ExamPaperRepository.loadQuestions(historyId) { questionList ->
                if (questionList.isEmpty()) {
                    setResult(RESULT_EMPTY)
                    finish()
                } else {
                    // Questions already answered open with their result shown, as in chapter
                    // practice; the favourite mark is the server's.
                    questionList.forEach { question ->
                        question.showResult = question.isAnswered()
                    }
                    setQuestionList(questionList)
                    // A freshly loaded record starts in the all-questions mode that the parse
                    // button toggles away from.
                    showAllQuestion()
                }
            }
        }
    }

    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        // After each answer the parse button is shown only while at least one wrong question
        // exists, since it has nothing to filter otherwise.
        parseView?.visibility = when (hasErrorQuestion()) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * The tapped position on the answer card is passed straight to showQuestionPage.
     */
    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    /**
     * Passed to the repository as the completion callback and does nothing, so the local mark set
     * by toggleCollect stands as it is.
     */
    private object UncollectCallback : () -> Unit {
        override fun invoke() {

        }
    }

    private object CollectCallback : () -> Unit {
        override fun invoke() {

        }
    }
}
