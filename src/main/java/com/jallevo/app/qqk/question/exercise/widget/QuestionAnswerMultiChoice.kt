/*
 * Adds a sorted set of chosen letters on top of the single-choice rows. Taps toggle letters and
 * redraw, and only the confirm button reports the joined answer. setQuestion seeds the set from
 * the stored answer before the parent builds and renders the rows, and selected hands the set to
 * render.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseQuestionResponse

/**
 * 多选题的选项：点选项选中或取消，点“确定”作答（答案为按字母排序的选项，如 "AC"）
 */
class QuestionAnswerMultiChoice(context: Context) : QuestionAnswerChoice(context) {
    /**
     * Sorted, so joinToString gives a stable order: tapping C and then A yields "AC".
     */
    private val chosen = sortedSetOf<String>()
    private val submitView = TextView(context)

    init {
        submitView.text = "确定"
        submitView.setTextColor(Color.WHITE)
        submitView.setBackgroundColor(Color.parseColor("#00B956"))
        submitView.setPadding(padding, padding / 2, padding, padding / 2)
        submitView.setOnClickListener {
            // An empty selection sends nothing.
            if (chosen.isNotEmpty()) listener?.invoke(chosen.joinToString(""))
        }
        addView(submitView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setQuestion(question: ExerciseQuestionResponse) {
        chosen.clear()
        // Each character of userAnswer becomes one letter, so "BD" seeds {B, D}.
        question.userAnswer.forEach { chosen.add(it.toString()) }
        super.setQuestion(question)
    }

    override fun setEnable(isEnable: Boolean) {
        super.setEnable(isEnable)
        submitView.isEnabled = isEnable
    }

    override fun onOptionClicked(letter: String) {
        // remove returns false when the letter was absent, so one tap selects a letter and the
        // next tap deselects it.
        if (!chosen.remove(letter)) chosen.add(letter)
        render()
    }

    override fun selected(): String = chosen.joinToString("")
}
