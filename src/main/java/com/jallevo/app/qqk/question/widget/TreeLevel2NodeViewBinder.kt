/*
 * Binds a chapter row of the chapter tree: the title, a done/total count with the done part in
 * green, and an expand icon and bottom line that follow the node's expanded state. bindView ends
 * by calling onNodeToggled, so the icon and line are correct on first display as well as after
 * each toggle.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * 章节树第二层（章）：标题、已做/总题数，展开图标；收起的最后一章不画底线
 */
open class TreeLevel2NodeViewBinder(itemView: View?) : BaseNodeViewBinder(itemView) {
    override fun getLayoutId(): Int {
        return R.layout.item_tree_exercise_level_2
    }

    override fun bindView(treeNode: TreeNode?) {
        // Nodes whose value is not a tree response are left unbound.
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) return
        val node = treeNode.value as ExerciseTreeListResponse
        itemView.findViewById<TextView>(R.id.item_title).text = node.title
        val count = SpannableStringBuilder("${node.doneCount}/${node.totalCount}")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
        // The span covers only the done count. For "3/20" it runs from 0 to 1 and colours just
        // "3".
        count.setSpan(colorSpan, 0, node.doneCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(R.id.item_count).text = count
        onNodeToggled(treeNode, treeNode.isExpanded)
    }

    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {
        itemView.findViewById<ImageView>(R.id.item_image).setImageResource(
                if (expand) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand
        )
        // The bottom line is hidden only for a collapsed last child; an expanded last chapter
        // keeps it.
        itemView.findViewById<View>(R.id.item_line_bottom).visibility =
                if (!expand && treeNode?.isLastChild == true) View.GONE else View.VISIBLE
    }
}
