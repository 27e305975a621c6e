/*
 * Shows a review screen for a finished exercise, built on the question list that
 * ExerciseActivity.questionList() returns. loadData marks every question to show its parse and
 * displays the full list. The question fragment then reports page changes into
 * currentQuestionIndex. The toolbar share button, the collect toggle and the correction button all
 * read that index, and each first checks it against the list size. The bottom bar also switches
 * between all questions and error questions and opens the answer card, whose callbacks jump to a
 * page or clear answers.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.questionShareSign
import com.jallevo.app.qqk.question.CorrectionActivity
import com.qqk.doctor.huawei.R

/**
 * Both listener interfaces are how the answer card and the question pages call back here:
 * onAnswerCardClicked and onClearAnswer come from the card, and onQuestionPageChanged and
 * onUserAnswered come from the pages.
 */
class ReportParseActivity : ExerciseActivity(), AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    private var toolbarTitleView: TextView? = null
    private var parseView: TextView? = null
    private var collectView: TextView? = null

    /**
     * Starts at 0 and changes only in onQuestionPageChanged, so an empty list leaves it equal to
     * the list size, which is why every reader checks it before indexing.
     */
    private var currentQuestionIndex = 0

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(ViewIds.toolbar_title)

        view.findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener {
            finish()
        }

        val questionView = view.findViewById<TextView>(ViewIds.toolbar_question)
        questionView.visibility = View.GONE

        val moreView = view.findViewById<ImageView>(ViewIds.toolbar_more)
        moreView.setOnClickListener {
            // With an empty list, index 0 equals size 0, so the tap does nothing.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
                return@setOnClickListener
            }

            val question = ExerciseActivity.questionList()[currentQuestionIndex]

            // When shareUrl is null, the tap is silently ignored.
            shareUrl?.let {

                val url = Uri.parse(it).buildUpon()
                    .clearQuery()
                    .appendPath(question.id)
                    .appendPath(questionShareSign(question.id))
                    .build()

                val text = question.content

                ShareListDialogFragment.share(
                    this,
                    url.toString(),
                    "求助万能的朋友圈，谁知道这道题答案选什么？",
                    text
                )
            }
        }
    }

    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById(ViewIds.bottom_parse)
        parseView?.setOnClickListener {

            // Switching only makes sense when some question was answered wrongly; otherwise a
            // toast is shown and the view and label stay unchanged.
            if (!hasErrorQuestion()) {
                Toast.makeText(this, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }

            if (isShowingAllQuestion()) {
                showErrorQuestion()
            } else {
                showAllQuestion()
            }

            // The label and icon are chosen after the switch, so they follow the state just
            // entered rather than the one before the tap.
            parseView?.text = getString(
                if (isShowingAllQuestion())
                    R.string.label_view_question_answer_no else
                    R.string.label_view_question_answer_all
            )

            parseView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                if (isShowingAllQuestion())
                    R.drawable.ic_view_error else
                    R.drawable.ic_view_all,
                0,
                0
            )

            // The displayed list has just been replaced, so paging restarts at its first question.
            firstQuestionPage()
        }

        val cardView = view.findViewById<TextView>(ViewIds.bottom_answer_card)
        cardView.setOnClickListener {
            AnswerCardFragment.newInstance()
                .show(supportFragmentManager, "AnswerCardFragment")
        }

        collectView = view.findViewById(ViewIds.bottom_collect)
        view.findViewById<TextView>(ViewIds.bottom_collect).setOnClickListener {
            toggleCollect()
        }

        val correctionView = view.findViewById<TextView>(ViewIds.bottom_correction)
        correctionView.setOnClickListener {
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
                return@setOnClickListener
            }

            val question = ExerciseActivity.questionList()[currentQuestionIndex]

            // Opens the correction screen for the current question only, passing its id.
            val correctionIntent = Intent(this, CorrectionActivity::class.java)
            correctionIntent.putExtra("ARG_QUESTION_ID", question.id)
            startActivity(correctionIntent)
        }
    }

    private fun toggleCollect() {

        if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
            return
        }

        val question = ExerciseActivity.questionList()[currentQuestionIndex]

        // The question's own flag is flipped first and the repository call gets an empty callback,
        // so the icon updates at once and does not wait for or react to the server result.
        if (question.isCollected) {
            question.uncollect()
            ExerciseRepository.ExamPaperRepository.uncollect(question.id) {}
        } else {
            question.collect()
            ExerciseRepository.ExamPaperRepository.collect(question.id) {}
        }

        // Redraws only the collect icon, from the flag set just above.
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // The title is 1-based: index 2 of 10 questions shows "3/10".
        toolbarTitleView?.text = "${index + 1}/${questionCount}"

        resetBottomView(index)
    }

    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
            return
        }

        val question = ExerciseActivity.questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            if (question.isCollected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal,
            0,
            0
        )
    }

    override fun loadData() {
        // Every question is marked to show its parse before the full list is displayed, since this
        // screen reviews finished answers; the full list is chosen first, whichever view the
        // previous screen left.
        isShowAllQuestion = true
        ExerciseActivity.questionList().forEach {
            it.setShowParse(true)
        }
        showAllQuestion()
    }

    /**
     * Answering can change whether any error exists, so the switch button is hidden when there is
     * none to filter to.
     */
    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        parseView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    /**
     * The card's position is passed straight through as the page to show.
     */
    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_chapter
    override fun getBottomLayoutResId() = R.layout.include_bottom_exercise_report_parse

    companion object {
        /**
         * Extra key for a title; nothing in this class reads it.
         */
        const val ARG_TITLE = "ARG_TITLE"
    }
}
