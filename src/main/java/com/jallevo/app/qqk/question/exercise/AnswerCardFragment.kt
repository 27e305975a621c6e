/*
 * Builds the answer card dialog entirely in code from ExerciseActivity's shared question list and
 * counters. It contains a count line, a five-column grid of numbered cells inside a scroll view,
 * and a clear button. Cell and clear clicks go to the host activity through Listener, and then the
 * dialog dismisses. The view is built once in onCreateView, so it shows the state at the moment it
 * opened.
 */
package com.jallevo.app.qqk.question.exercise

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * 答题卡：答对、答错、未答的题数，每道题一格（绿色答对、红色答错、灰色未答），
 * 点一格跳到那道题，“清空答案”清除当前列表的作答。宿主 Activity 实现 Listener。
 */
class AnswerCardFragment : DialogFragment() {

    /**
     * position is the zero-based index into questionList(); the cell labels show index + 1.
     */
    interface Listener {
        fun onAnswerCardClicked(position: Int)
        fun onClearAnswer()
    }

    companion object {
        fun newInstance(): AnswerCardFragment = AnswerCardFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // 16dp converted to pixels. Example: at density 2.0 it is 32px, so cells are 64px square
        // with 8px margins on each side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        // With as?, a host that does not implement Listener gives null, and the clicks then only
        // dismiss the dialog.
        val listener = activity as? Listener
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)

        val countView = TextView(context)
        countView.text = "答对 ${ExerciseActivity.questionCountRight()}　答错 ${ExerciseActivity.questionCountWrong()}" +
                "　未答 ${ExerciseActivity.questionCountEmpty()}"
        layout.addView(countView)

        val grid = GridLayout(context)
        grid.columnCount = 5
        ExerciseActivity.questionList().forEachIndexed { index, question ->
            val cell = TextView(context)
            cell.text = (index + 1).toString()
            cell.gravity = Gravity.CENTER
            // Unanswered cells get dark text on gray. Answered cells get white text on green when
            // right and on red otherwise.
            cell.setTextColor(if (question.isAnswered) Color.WHITE else Color.parseColor("#333333"))
            cell.setBackgroundColor(Color.parseColor(when {
                !question.isAnswered -> "#DDDDDD"
                question.isRight -> "#00B956"
                else -> "#E53935"
            }))
            cell.setOnClickListener {
                listener?.onAnswerCardClicked(index)
                dismiss()
            }
            grid.addView(cell, GridLayout.LayoutParams().apply {
                width = padding * 2
                height = padding * 2
                setMargins(padding / 4, padding / 4, padding / 4, padding / 4)
            })
        }
        val scroll = ScrollView(context)
        scroll.addView(grid)
        // Height 0 with weight 1 gives the scroll view all the space left between the count line
        // and the clear button, so a long grid scrolls instead of pushing the button off screen.
        layout.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))

        val clearView = TextView(context)
        clearView.text = "清空答案"
        clearView.gravity = Gravity.CENTER
        clearView.setPadding(0, padding / 2, 0, 0)
        clearView.setTextColor(Color.parseColor("#00B956"))
        clearView.setOnClickListener {
            listener?.onClearAnswer()
            dismiss()
        }
        layout.addView(clearView)
        return layout
    }
}
