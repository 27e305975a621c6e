/*
 * Shows the explanation block under an answered choice question: four stacked text rows (correct
 * answer with the user's answer, site-wide correct rate, analysis, knowledge point) and then an
 * optional ad image. The constructor builds and styles the rows once. setParseData fills them from
 * one question response, and setTotalInfoVisible can hide the correct-rate row. The ad comes from
 * ExerciseActivity.parseAd at the moment setParseData runs, so it appears only if that value is
 * already set.
 */
package com.jallevo.app.qqk.question.exercise.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.question.exercise.ExerciseActivity

/**
 * 选择题的解析：正确答案与你的答案、全站正确率、解析、考点，下方是解析页广告
 */
open class QuestionParseChoice(context: Context) : LinearLayout(context), UpdateUserAnswerListener {
    /**
     * Subclasses can override this label. It is read only in setParseData, not during
     * construction, so an override is already in effect by then.
     */
    protected open val answerLabel = "正确答案"
    private val answerView = TextView(context)
    private val totalInfoView = TextView(context)
    private val analysisView = TextView(context)
    private val pointView = TextView(context)
    private val adView = ImageView(context)

    init {
        orientation = VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        listOf(answerView, totalInfoView, analysisView, pointView).forEach {
            it.setTextColor(Color.parseColor("#333333"))
            it.setPadding(0, 0, 0, padding / 2)
            addView(it)
        }
        adView.adjustViewBounds = true
        adView.visibility = View.GONE
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun setParseData(question: ExerciseQuestionResponse) {
        // An unanswered question shows a fixed placeholder instead of whatever userAnswer holds.
        val mine = if (question.isAnswered) question.userAnswer else "未作答"
        answerView.text = "$answerLabel：${question.answer}　你的答案：$mine"
        totalInfoView.text = "全站正确率：${question.rightRate}"
        analysisView.text = "解析：${question.analysis}"
        pointView.text = "考点：${question.knowledgePoint}"
        // With no parse ad the method ends here, and the image keeps whatever visibility it
        // already has.
        val ad = ExerciseActivity.parseAd ?: return
        adView.visibility = View.VISIBLE
        ImageLoader.load(adView, ad.imageUrl)
        adView.setOnClickListener { WebActivity.start(context, ad.linkValue, true, ad.title ?: "") }
    }

    fun setTotalInfoVisible(visible: Boolean) {
        totalInfoView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
