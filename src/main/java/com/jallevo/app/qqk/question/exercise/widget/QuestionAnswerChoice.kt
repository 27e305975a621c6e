/*
 * Draws the options of one question as lettered rows and reports a tap as the option's letter
 * through the listener. setQuestion rebuilds the rows only when the option count changes, then
 * calls render. render colors each row from the question's answer, the selected letters, and
 * whether the result may be shown. selected and onOptionClicked are open so the multi-choice
 * subclass can keep its own selection.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseQuestionResponse

/**
 * 单选题的选项：点一个选项即作答。显示结果或解析时正确选项为绿色，选错的选项为红色。
 */
open class QuestionAnswerChoice(context: Context) : LinearLayout(context), UpdateAnswerOperateStatusListener {
    protected val padding = (16 * resources.displayMetrics.density).toInt()
    private var current: ExerciseQuestionResponse? = null
    protected var listener: ((String) -> Unit)? = null
    private val optionViews = ArrayList<TextView>()

    init {
        orientation = VERTICAL
        setPadding(padding, padding, padding, 0)
    }

    fun setOnUserChoiceListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun setQuestion(question: ExerciseQuestionResponse) {
        current = question
        // Option lists of the same size reuse the existing rows and their click handlers.
        if (optionViews.size != question.options.size) {
            optionViews.forEach { removeView(it) }
            optionViews.clear()
            question.options.forEachIndexed { index, option ->
                val letter = letter(index)
                val view = TextView(context)
                view.text = "$letter. $option"
                view.textSize = 15f
                view.setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
                view.setOnClickListener { onOptionClicked(letter) }
                optionViews.add(view)
                // Rows are inserted by index, so they stay above any view a subclass added
                // earlier, such as the multi-choice submit button.
                addView(view, index)
            }
        }
        render()
    }

    override fun setEnable(isEnable: Boolean) {
        optionViews.forEach { it.isEnabled = isEnable }
    }

    protected open fun onOptionClicked(letter: String) {
        listener?.invoke(letter)
    }

    /** 当前选中的选项字母 */
    protected open fun selected(): String = current?.userAnswer ?: ""

    protected fun render() {
        val question = current ?: return
        // The result is revealed when explanations are on, or when the question is answered and
        // results are shown; && binds tighter than ||.
        val reveal = question.showParse || question.isAnswered && question.showResult
        optionViews.forEachIndexed { index, view ->
            val letter = letter(index)
            // contains works letter by letter, so for a stored answer "AC" both A and C count as
            // chosen.
            val chosen = selected().contains(letter)
            val right = question.answer.contains(letter)
            // The green case is checked first, so a correct option the user chose shows green, a
            // wrong choice shows red, and every other row stays dark.
            view.setTextColor(Color.parseColor(when {
                reveal && right -> "#00B956"
                reveal && chosen -> "#E53935"
                else -> "#333333"
            }))
            // The background marks the selection whether or not the result is revealed.
            view.setBackgroundColor(Color.parseColor(if (chosen) "#E6F7EE" else "#FFFFFF"))
        }
    }

    /**
     * Index 0 gives "A" and index 2 gives "C".
     */
    protected fun letter(index: Int): String = ('A' + index).toString()
}
