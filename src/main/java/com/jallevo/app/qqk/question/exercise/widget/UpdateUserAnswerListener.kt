/*
 * Single-method callback that hands an ExerciseQuestionResponse to setParseData.
 */
package com.jallevo.app.qqk.question.exercise.widget

import com.jallevo.app.qqk.network.ExerciseQuestionResponse

interface UpdateUserAnswerListener {
    fun setParseData(question: ExerciseQuestionResponse)

}
