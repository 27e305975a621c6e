/*
 * Stem for case-material questions. The case text sits in a grey box inserted at index 0, above
 * the inherited text and image rows. setTitle sends title into that box and content into the
 * question row.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.widget.TextView

/**
 * 病例（材料）题的题干：病例在上方的灰底框里，问题在下
 */
class QuestionTitleMulti(context: Context) : QuestionTitleSingle(context) {
    private val caseView = TextView(context)

    init {
        caseView.setBackgroundColor(Color.parseColor("#F2F2F2"))
        caseView.setTextColor(Color.parseColor("#333333"))
        caseView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
        addView(caseView, 0)
    }

    override fun setTitle(title: String, content: String) {
        caseView.text = title
        titleView.text = content
    }
}
