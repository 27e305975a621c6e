/*
 * Renders a first-level exercise-tree node as a title, a done-over-total count with the done part
 * tinted, an expand icon and a bottom divider. bindView sets the whole row from the node's current
 * state. onNodeToggled refreshes only the icon and divider when the tree expands or collapses the
 * node. Subclasses show other counts by overriding bindView and inherit the rest.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

open class TreeLevel1NodeViewBinder(itemView: View?) : BaseNodeViewBinder(itemView) {
    /**
     * The layout, colors and icons come from com.qqk.doctor.huawei.R, while view ids are looked up
     * through the app's R, imported as ViewIds.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_tree_exercise_level_1
    }

    override fun bindView(treeNode: TreeNode?) {
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) return
        val node = treeNode.value as ExerciseTreeListResponse
        itemView.findViewById<TextView>(ViewIds.id.item_title).text = node.title
        val ssBuilder = SpannableStringBuilder("${node.doneCount}/${node.totalCount}")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
        // The span end is the length of doneCount, so for "7" in "7/20" only the leading number is
        // colored.
        ssBuilder.setSpan(colorSpan, 0, node.doneCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(ViewIds.id.item_count).text = ssBuilder
        itemView.findViewById<ImageView>(ViewIds.id.item_image).setImageResource(
                if (treeNode.isExpanded)
                    R.mipmap.treeview_one_node_unexpand
                else
                    R.mipmap.treeview_one_node_expand
        )
        itemView.findViewById<View>(ViewIds.id.item_line_bottom).visibility = if (!treeNode.isExpanded) View.GONE else View.VISIBLE
    }

    /**
     * This uses the expand argument, not treeNode.isExpanded, and never reads treeNode, so a null
     * node still updates the icon and divider.
     */
    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {
        itemView.findViewById<ImageView>(ViewIds.id.item_image).setImageResource(
                if (expand)
                    R.mipmap.treeview_one_node_unexpand
                else
                    R.mipmap.treeview_one_node_expand
        )
        itemView.findViewById<View>(ViewIds.id.item_line_bottom).visibility = if (expand) View.VISIBLE else View.GONE
    }
}
