/*
 * Shows the error-book questions for one knowledge point, using the question list shared through
 * ExerciseActivity. loadData reads the id and titles from the intent and asks ExamPaperRepository
 * for the questions. An empty result finishes with RESULT_EMPTY; otherwise the questions are
 * patched and handed to setQuestionList and showAllQuestion. Page changes update
 * currentQuestionIndex, the toolbar counter and the collect button, and the delete and collect
 * buttons act on the question at that index.
 */
package com.jallevo.app.qqk.question.exercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamPaperRepository

/**
 * 错题本
 * 包含答题卡模块和习题模块，
 */
class ErrorBookActivity : ExerciseActivity(), AnswerCardFragment.Listener, ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    /**
     * Null until onToolbarLayoutCreated runs, which is why later uses call it with ?.
     */
    private var toolbarTitleView: TextView? = null
    private var collectView: TextView? = null
    /**
     * Zero-based index of the page on screen, set only by onQuestionPageChanged.
     */
    private var currentQuestionIndex = 0
    //知识点
    private var knowledgePoint: String = ""

    companion object {
        /**
         * Result code used when the error book has no questions, set just before finishing.
         */
        const val RESULT_EMPTY = 160
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_ID = "ARG_ID"
        const val ARG_PARENT_TITLE = "ARG_PARENT_TITLE"
    }

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById<TextView>(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
    }

    override fun onBottomLayoutCreated(view: View) {

        view.findViewById<TextView>(R.id.bottom_delete).setOnClickListener {
            // After a deletion shrinks the list, this index can point past the end, so the tap
            // does nothing.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
                return@setOnClickListener
            }
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            AppDialogs.showLoading(this, true)
            // The callback reloads the whole list instead of removing one item; if the reload
            // comes back empty, the activity finishes with RESULT_EMPTY.
            ExamPaperRepository.deleteQuestion(question.id) {
                loadData()
                AppDialogs.showLoading(this, false)
            }

        }
        collectView = view.findViewById<TextView>(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }

    }

    private fun toggleCollect() {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
            return
        }
        val question = ExerciseActivity.questionList()[currentQuestionIndex]
        // The local flag changes first and the request has an empty callback, so the button
        // updates at once and the repository's outcome is not checked.
        if(question.isCollected){
            question.uncollect()
            ExamPaperRepository.uncollect(question.id) {}
        }else{
            question.collect()
            ExamPaperRepository.collect(question.id) {}
        }
        resetBottomView(currentQuestionIndex)
    }

    /**
     * 初始化加载的知识点
     */
    override fun loadData() {
        val id = intent.getStringExtra(ARG_ID).orEmpty()
        knowledgePoint = intent.getStringExtra(ARG_TITLE).orEmpty()
        ExerciseActivity.exerciseTitle = knowledgePoint
        // Falls back to the app name when the caller sends no parent title.
        ExerciseActivity.parentTitle = intent.getStringExtra(ARG_PARENT_TITLE) ?: getString(R.string.app_name)

        ExamPaperRepository.loadErrorBook(id, {
            if(it.isEmpty()){
                setResult(RESULT_EMPTY)
                finish()
            }else{
                it.forEach { question ->
                    //如果知识点为空，使用当前知识点标题
                    if(question.knowledgePoint.isNullOrBlank()){
                        question.knowledgePoint = knowledgePoint
                    }
                    question.sourceTitle = ""

                }
                setQuestionList(it)
                showAllQuestion()
            }
        }, {
            AppDialogs.showErrorDialog(this) {
                finish()
            }
        })
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Shows a one-based position, e.g. index 0 of 12 questions gives "1/12".
        toolbarTitleView?.setText("${index + 1}/${questionCount}")
        resetBottomView(index)
    }

    private fun resetBottomView(index: Int) {
        // There is no bounds check here, so callers must pass an index inside the list.
        val question = ExerciseActivity.questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(0, if (question.isCollected) {
            R.drawable.ic_collect_check
        } else {
            R.drawable.ic_collect_normal
        }, 0, 0)
        collectView?.text = getString(if (question.isCollected) {
            R.string.label_has_collected
        } else {
            R.string.label_collect
        })
    }

    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
    }

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    override fun getBottomLayoutResId(): Int {
        return R.layout.include_bottom_exercise_errpr_book
    }

    override fun getToolbarLayoutResId(): Int {
        return R.layout.include_toolbar
    }


}
