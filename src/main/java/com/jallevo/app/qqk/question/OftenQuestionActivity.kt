/*
 * Reuses the quick practice flow with a different question source. loadData shows a loading dialog
 * and hands the loaded questions to showQuestions; on failure, an error dialog closes the screen.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.FastActivity

/**
 * 高频考点：当前考试目标里有两道以上题考到的考点的题，做法与快速练习相同
 */
class OftenQuestionActivity : FastActivity() {
    /**
     * Title that FastActivity.saveResult writes on the result cover.
     */
    override val resultTitle = "高频考点"

    override fun loadData() {
        AppDialogs.showLoading(this, true, "正在加载试题..")
        ExerciseRepository.ExamPaperRepository.loadOftenQuestions(::showQuestions) {
            AppDialogs.showErrorDialog(this) { finish() }
        }
    }
}
