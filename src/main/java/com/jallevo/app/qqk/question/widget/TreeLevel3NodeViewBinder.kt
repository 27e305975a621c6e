/*
 * Binds one third-level tree row to an ExerciseTreeListResponse value: it sets the title, three
 * labelled answer counts and the icon, and decides whether the connecting bottom line is shown.
 * When the node is toggled, it recomputes that line and passes the exercise id, title, parent
 * title and total count to the listener given at construction. Nodes that are null or hold another
 * value type are left untouched by both methods.
 */
package com.jallevo.app.qqk.question.widget

import android.graphics.Color
import android.support.annotation.StringRes
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder
import kotlinx.android.synthetic.main.item_tree_exercise_level_3.view.*

open class TreeLevel3NodeViewBinder(
    itemView: View?,
    private val listener: (id: String, title: String, parentTitle: String, totalCount: String) -> Unit
) : BaseNodeViewBinder(itemView) {

    @Suppress("UNCHECKED_CAST")
    override fun bindView(treeNode: TreeNode?) {
        // A null node or a value of another type returns early, so the row keeps whatever it
        // showed from an earlier binding.
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) {
            return
        }

        val exercise = treeNode.value as ExerciseTreeListResponse

        itemView.item_title.text = exercise.title

        // Each count row becomes the string resource label, a space, then the count, with only the
        // label coloured.
        SetCountFunction(itemView.item_count_yes, R.string.label_answer_yes, exercise.yesCount)
        SetCountFunction(itemView.item_count_no, R.string.label_answer_no, exercise.noCount)
        SetCountFunction(itemView.item_count_nil, R.string.label_answer_nil, exercise.nilCount)

        itemView.item_image.setImageResource(R.mipmap.treeview_three_node)

        val parent = treeNode.parent
        // The bottom line is hidden when both the parent and this node are last children, or when
        // this node is a last child and its groupId differs from lastGroupId. onNodeToggled repeats this
        // rule, so keep the two in step.
        itemView.item_line_bottom.visibility = if (parent.isLastChild && treeNode.isLastChild) {
            View.GONE
        } else if (treeNode.isLastChild && exercise.groupId != exercise.lastGroupId) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) {
            return
        }

        val exercise = treeNode.value as ExerciseTreeListResponse

        val parent = treeNode.parent
        itemView.item_line_bottom.visibility = if (parent.isLastChild && treeNode.isLastChild) {
            View.GONE
        } else if (treeNode.isLastChild && exercise.groupId != exercise.lastGroupId) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The safe cast makes the parent title an empty string when the parent's value is not an
        // exercise, instead of throwing.
        val parentTitle = (treeNode.parent.value as? ExerciseTreeListResponse)?.title.orEmpty()
        // The expand flag is never checked, so the listener fires on both expanding and
        // collapsing.
        listener.invoke(exercise.id, exercise.title, parentTitle, exercise.totalCount)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_tree_exercise_level_3
    }

    @Suppress("ObjectPropertyName", "FunctionName")
    private object SetCountFunction : Function3<TextView, Int, String, Unit> {
        override fun invoke(view: TextView, @StringRes stringId: Int, count: String) {
            val label = view.context.getString(stringId)
            val span = SpannableStringBuilder("$label $count")
            val color = Color.parseColor("#999999")
            // The span covers indices 0 until label.length, so with label "Yes" and count "12"
            // only "Yes" in "Yes 12" is coloured; INCLUSIVE_EXCLUSIVE extends the colour to text
            // inserted at the start but not at the end.
            span.setSpan(ForegroundColorSpan(color), 0, label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view.text = span
        }
    }
}
