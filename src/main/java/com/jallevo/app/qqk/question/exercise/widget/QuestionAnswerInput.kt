/*
 * A fill-in answer box built in code, with an EditText stacked above a submit button. A submit
 * click passes the typed text to the listener unless it is blank. setQuestion copies the stored
 * answer into the field, and setEnable locks or unlocks both views.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseQuestionResponse

/**
 * 填空题：输入答案后点“提交”
 */
class QuestionAnswerInput(context: Context) : LinearLayout(context), UpdateAnswerOperateStatusListener {
    private val inputView = EditText(context)
    private val submitView = TextView(context)

    init {
        orientation = VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, 0)
        inputView.hint = "请输入答案"
        addView(inputView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        submitView.text = "提交"
        submitView.setTextColor(Color.WHITE)
        submitView.setBackgroundColor(Color.parseColor("#00B956"))
        submitView.setPadding(padding, padding / 2, padding, padding / 2)
        addView(submitView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Each call replaces the submit button's click listener.
     */
    fun setOnSubmitClickListener(listener: (String) -> Unit) {
        submitView.setOnClickListener {
            val answer = inputView.text.toString()
            // Blank input (empty or spaces only) is ignored. Other text is passed untrimmed, so "
            // 12 " stays " 12 ".
            if (answer.isNotBlank()) listener(answer)
        }
    }

    override fun setQuestion(question: ExerciseQuestionResponse) {
        // Comparing first avoids resetting the text and cursor when the field already holds this
        // answer.
        if (inputView.text.toString() != question.userAnswer) inputView.setText(question.userAnswer)
    }

    override fun setEnable(isEnable: Boolean) {
        inputView.isEnabled = isEnable
        submitView.isEnabled = isEnable
    }
}
