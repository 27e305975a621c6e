/*
 * Fill-in variant of the choice explanation that uses a reference-answer label and hides the
 * correct-rate row.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context

/**
 * 填空题的解析：参考答案与你的答案、解析、考点
 */
class QuestionParseInput(context: Context) : QuestionParseChoice(context) {
    override val answerLabel = "参考答案"

    init {
        setTotalInfoVisible(false)
    }
}
