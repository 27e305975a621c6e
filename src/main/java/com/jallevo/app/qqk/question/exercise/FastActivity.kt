/*
 * Reuses LevelActivity's flow with questions from loadFastQuestions and replaces the result step.
 * saveResult sets the cover title to resultTitle, hides the sunshine row, and sends the records of
 * the questions with the elapsed seconds as a practice record. Subclasses change only the title
 * and the question source.
 */
package com.jallevo.app.qqk.question.exercise

import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.QuestionRecord
import com.qqk.doctor.huawei.R

/**
 * 快速练习：从当前考试目标的科目里取一组题，做法与闯关相同；结果只有答对、答错、未答，
 * 作答记录存到练习记录
 */
open class FastActivity : LevelActivity() {

    /**
     * Taken when the activity object is created, so the elapsed time includes loading.
     */
    private val startTime = System.currentTimeMillis()
    protected open val resultTitle = "快速练习"

    override fun loadData() {
        AppDialogs.showLoading(this, true, "正在加载试题..")
        ExerciseRepository.loadFastQuestions(::showQuestions) {
            AppDialogs.showErrorDialog(this) { finish() }
        }
    }

    override fun saveResult(cover: View) {
        cover.findViewById<TextView>(R.id.result_title).text = resultTitle
        cover.findViewById<View>(R.id.result_sunbeam_layout).visibility = View.GONE
        val records = ArrayList<QuestionRecord>()
        questionList().forEach { it.toRecord()?.apply { records.add(this) } }
        // Nothing is sent when no question produces a record.
        if (records.isNotEmpty()) {
            val seconds = (System.currentTimeMillis() - startTime) / 1000
            ExerciseRepository.ExamPaperRepository.saveRecords(records, seconds.toInt()) {}
        }
    }
}
