/*
 * Fills a second-level error-book row with wrongCount over totalCount, the wrong count in green,
 * and second-level icons. It overrides only bindView of TreeLevel2NodeViewBinder.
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

class TreeLevel2NodeErrorBookViewBinder(itemView: View?) : TreeLevel2NodeViewBinder(itemView) {
    override fun bindView(treeNode: TreeNode?) {
        // A null node or a foreign value type returns early without changing any view.
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) return
        val node = treeNode.value as ExerciseTreeListResponse
        itemView.findViewById<TextView>(ViewIds.id.item_title).text = node.title
        val ssBuilder = SpannableStringBuilder("${node.wrongCount}/${node.totalCount}")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
        // The tint length follows the wrongCount string. For "0" in "0/8", only one character is
        // colored.
        ssBuilder.setSpan(colorSpan, 0, node.wrongCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(ViewIds.id.item_count).text = ssBuilder
        // The icon choice is the reverse of what the names suggest: expanded picks "unexpand".
        itemView.findViewById<ImageView>(ViewIds.id.item_image).setImageResource(
                if (treeNode.isExpanded)
                    R.mipmap.treeview_two_node_unexpand
                else
                    R.mipmap.treeview_two_node_expand
        )
        // The divider is hidden only when the node is both collapsed and its parent's last child.
        itemView.findViewById<View>(ViewIds.id.item_line_bottom).visibility = if (!treeNode.isExpanded && treeNode.isLastChild) View.GONE else View.VISIBLE
    }
}
