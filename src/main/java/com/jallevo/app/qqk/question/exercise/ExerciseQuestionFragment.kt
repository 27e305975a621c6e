/*
 * Shows one exercise question, taken by index from the shared ExerciseActivity.questionList(), by
 * filling three FrameLayouts with a title widget, an answer widget and a parse widget. The widgets
 * are chosen by question type: "4" uses the input widgets, "5" the multi-choice answer widget, and
 * any other type the single-choice widgets. Answer callbacks write the user's answer back into the
 * shared list entry, notify the host through OnQuestionFragmentChangedListener, then call
 * updateParse to lock the answer widget and show the parse. Visibility hints measure how long the
 * question was on screen and store it when timing is enabled.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.question.exercise.widget.UpdateAnswerOperateStatusListener
import com.jallevo.app.qqk.question.exercise.widget.UpdateUserAnswerListener
import com.jallevo.app.qqk.question.exercise.widget.QuestionAnswerChoice
import com.jallevo.app.qqk.question.exercise.widget.QuestionAnswerInput
import com.jallevo.app.qqk.question.exercise.widget.QuestionAnswerMultiChoice
import com.jallevo.app.qqk.question.exercise.widget.QuestionParseChoice
import com.jallevo.app.qqk.question.exercise.widget.QuestionParseInput
import com.jallevo.app.qqk.question.exercise.widget.QuestionTitleMulti
import com.jallevo.app.qqk.question.exercise.widget.QuestionTitleSingle
import com.jallevo.app.qqk.user.UserManager as UserSession

import java.util.HashMap

/**
 * @desc 练习Activity对应的Fragment，显示题目，解析Layout以指定格式处理
 */
class ExerciseQuestionFragment : Fragment() {

    companion object {
        private const val ARG_INDEX = "ARG_INDEX"

        /**
         * @desc 创建一个新的Fragment实例
         */
        fun newInstance(questionIndex: Int): ExerciseQuestionFragment {
            // The index travels in the arguments bundle, so a fragment recreated by the system
            // still gets it back in onCreate.
            return ExerciseQuestionFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INDEX, questionIndex)
                }
            }
        }
    }

    /**
     * 当前题在题目列表中的下标
     */
    private var index: Int = 0

    /**
     * These stay null when the created widget does not implement the matching interface, and
     * updateParse then skips them.
     */
    private var questionAnswer: UpdateAnswerOperateStatusListener? = null
    private var questionParse: UpdateUserAnswerListener? = null
    private var changedListener: OnQuestionFragmentChangedListener? = null


    private var parseLayout: View? = null

    /**
     * Set and read only by setUserVisibleHint to time one visible stretch of the question.
     */
    private var questionVisibleEntryTimestamp: Long = 0
    private var showing: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the index stays 0, so the first question is shown.
        arguments?.let {
            index = it.getInt(ARG_INDEX)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.qqk.doctor.huawei.R.layout.fragment_exercise, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The index must lie within questionList, or this lookup throws.
        val question = ExerciseActivity.questionList()[index]
        // 题干部分
        view.findViewById<FrameLayout>(R.id.exercise_question_title).removeAllViews()
        // The container is cleared first so it ends up holding exactly one title widget.
        view.findViewById<FrameLayout>(R.id.exercise_question_title).addView(
            when (question.getType()) {
                "4" -> QuestionTitleMulti(view.context).apply {
                    this.setTitle(question.getTitle(), question.getContent())
                    this.setImage(question.getImage())
                }
                else -> QuestionTitleSingle(view.context).apply {
                    this.setTitle(question.getTitle(), question.getContent())
                    this.setImage(question.getImage())
                }
            }
        )
        // 作答部分
        view.findViewById<FrameLayout>(R.id.exercise_question_answer).removeAllViews()
        view.findViewById<FrameLayout>(R.id.exercise_question_answer).addView(
            when (question.getType()) {
                "4" -> (QuestionAnswerInput(view.context)).apply {
                    this.setQuestion(question)
                    this.setOnSubmitClickListener {
                        // The callback reads the entry at index again when it fires instead of
                        // using the captured question.
                        val q = ExerciseActivity.questionList()[index]
                        q.setUserAnswer(it)
                        // With no listener attached (detached, or a host that does not implement
                        // it), the result is shown by default.
                        q.setShowResult(changedListener?.isShowParse() ?: true)
                        changedListener?.onUserAnswered(index)
                        updateParse(q)
                    }
                }
                "5" -> (QuestionAnswerMultiChoice(view.context)).apply {
                    this.setQuestion(question)
                    this.setOnUserChoiceListener {
                        val q = ExerciseActivity.questionList()[index]
                        q.setUserAnswer(it)
                        q.setShowResult(changedListener?.isShowParse() ?: true)
                        changedListener?.onUserAnswered(index)
                        updateParse(q)
                    }
                }
                else -> (QuestionAnswerChoice(view.context)).apply {
                    this.setQuestion(question)
                    this.setOnUserChoiceListener {
                        val q = ExerciseActivity.questionList()[index]
                        q.setUserAnswer(it)
                        q.setShowResult(changedListener?.isShowParse() ?: true)
                        changedListener?.onUserAnswered(index)
                        updateParse(q)
                    }
                }
            }.apply {
                if (this is UpdateAnswerOperateStatusListener) {
                    // The answer widget is kept only through this interface, so a widget type
                    // without it never gets enable or refresh calls.
                    this@ExerciseQuestionFragment.questionAnswer = this
                }
            }
        )
        // 解析部分
        parseLayout = view.findViewById<FrameLayout>(R.id.exercise_question_parse)
        view.findViewById<FrameLayout>(R.id.exercise_question_parse).removeAllViews()
        view.findViewById<FrameLayout>(R.id.exercise_question_parse).addView(
            when (question.getType()) {
                "4" -> QuestionParseInput(view.context).apply {
                    this.setParseData(question)
                }
                else -> QuestionParseChoice(view.context).apply {
                    this.setParseData(question)
                    // Only the choice parse widget receives the total-info flag from the user
                    // session.
                    this.setTotalInfoVisible(UserSession.isShowTotalInfo())
                }
            }.apply {
                if (this is UpdateUserAnswerListener) {
                    this@ExerciseQuestionFragment.questionParse = this
                }
            }
        )
        // Running once on creation restores a previously answered question to its locked state
        // with the parse shown.
        updateParse(question)
    }

    /**
     * When showParse is set the answer widget is always disabled. Otherwise it is disabled only
     * when the question is answered and showResult is true. The parse is visible for (answered and
     * showResult) or showParse, because && binds tighter than ||. For example, answered with
     * showResult false gives an enabled widget and a hidden parse.
     */
    private fun updateParse(question: ExerciseQuestionResponse) {
        if (question.showParse) {
            questionAnswer?.setEnable(false)
        } else {
            questionAnswer?.setEnable(!(question.isAnswered() && question.showResult))
        }
        this.questionAnswer?.setQuestion(question)
        this.questionParse?.setParseData(question)
        parseLayout?.visibility = if (question.isAnswered() && question.showResult || question.showParse)
            View.VISIBLE
        else
            View.GONE
    }

    interface OnQuestionFragmentChangedListener {
        fun onUserAnswered(index: Int)
        /**
         * Hosts that do not override this default always show the result after answering.
         */
        fun isShowParse(): Boolean = true
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The listener is kept only if the host context implements the interface; otherwise
        // answers are recorded without notification.
        if (context is OnQuestionFragmentChangedListener) {
            changedListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        changedListener = null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            this.questionVisibleEntryTimestamp = System.currentTimeMillis()
            showing = true
        } else {
            // The flag makes sure time is recorded only after a matching visible hint, not on a
            // hidden hint that arrives first.
            if (showing) {
                showing = false
                // Integer division truncates, so 2700 ms gives 2 seconds and 500 ms gives 0, which
                // the next check raises to 1.
                var seconds = (System.currentTimeMillis() - this.questionVisibleEntryTimestamp) / 1000
                if (seconds <= 0) {
                    seconds = 1
                }
                if (ExerciseActivity.isTimingEnabled()) {
                    ExerciseActivity.questionList()[this.index].apply {
                        this.setTimeSpent(seconds.toInt())
                    }
                }
            }
        }
    }

    // Findviewbyid优化
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A hit returns the cached view. On a miss the view is looked up in the fragment's hierarchy,
     * and only a non-null result is stored, in a map created on first use. Before onCreateView, or
     * after it with no matching id, the result is null.
     */
    fun findCachedView(i: Int): View? = viewCache?.get(i) ?: view?.findViewById<View>(i)?.apply {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        viewCache?.put(i, this)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Clearing on view destruction stops findCachedView from returning views of the destroyed
     * hierarchy after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
