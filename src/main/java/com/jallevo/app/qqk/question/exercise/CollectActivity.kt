/*
 * Replays the questions collected in one chapter, using ExerciseActivity's question pages.
 * loadData fetches them by the ARG_ID extra; it finishes with RESULT_EMPTY when none come back,
 * and otherwise installs and shows them. currentQuestionIndex follows page changes and drives the
 * bottom collect toggle, which flips the local flag, tells the server and redraws the button.
 * Answer card jumps and answer clearing come back through AnswerCardFragment.Listener.
 */
package com.jallevo.app.qqk.question.exercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamPaperRepository
import com.qqk.doctor.huawei.R

/**
 * 收藏本：一个章节收藏的题，可重做、取消收藏；没有收藏时返回 RESULT_EMPTY（160）
 */
class CollectActivity : ExerciseActivity(), AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    private var toolbarTitleView: TextView? = null
    private var collectView: TextView? = null
    /**
     * Changed only in onQuestionPageChanged; it stays 0 until the first page change arrives.
     */
    private var currentQuestionIndex = 0

    companion object {
        const val RESULT_EMPTY = 160
        const val ARG_ID = "ARG_ID"
    }

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar

    override fun getBottomLayoutResId(): Int = R.layout.include_bottom_exercise_collect

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
    }

    override fun onBottomLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            AnswerCardFragment.newInstance().show(supportFragmentManager, "AnswerCardFragment")
        }
        collectView = view.findViewById(R.id.bottom_collect)
        collectView?.setOnClickListener {
            // Ignores taps made before the list is loaded, when any index would be out of range.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            // The local flag flips before the server call, and that call's callback does nothing,
            // so the button follows the tap at once.
            if (question.isCollected) {
                question.uncollect()
                ExamPaperRepository.uncollect(question.id) {}
            } else {
                question.collect()
                ExamPaperRepository.collect(question.id) {}
            }
            resetBottomView(currentQuestionIndex)
        }
    }

    override fun loadData() {
        ExamPaperRepository.loadCollectQuestions(intent.getStringExtra(ARG_ID).orEmpty(), {
            // An empty list never reaches setQuestionList; the calling screen sees RESULT_EMPTY
            // instead.
            if (it.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
            } else {
                setQuestionList(it)
                showAllQuestion()
            }
        }, {
            AppDialogs.showErrorDialog(this) { finish() }
        })
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Example: index 0 with 12 questions shows "1/12".
        toolbarTitleView?.text = "${index + 1}/$questionCount"
        resetBottomView(index)
    }

    /**
     * Sets the top drawable and the label from the question's isCollected flag. The index check
     * skips calls made before the questions have loaded.
     */
    private fun resetBottomView(index: Int) {
        if (index >= ExerciseActivity.questionList().size) return
        val collected = ExerciseActivity.questionList()[index].isCollected
        collectView?.setCompoundDrawablesWithIntrinsicBounds(0,
                if (collected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal, 0, 0)
        collectView?.text = getString(if (collected) R.string.label_has_collected else R.string.label_collect)
    }

    /**
     * Redraws the collect button for the question that was just answered.
     */
    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
    }

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }
}
