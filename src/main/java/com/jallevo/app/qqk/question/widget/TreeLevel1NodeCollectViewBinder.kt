/*
 * Fills a first-level tree row for collected questions with collectedCount over totalCount. The
 * layout and toggle handling come from TreeLevel1NodeViewBinder, so this class differs from its
 * parent only in which count bindView shows.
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

class TreeLevel1NodeCollectViewBinder(itemView: View?) : TreeLevel1NodeViewBinder(itemView) {

    override fun bindView(treeNode: TreeNode?) {
        // A null node, or a value that is not an ExerciseTreeListResponse, returns early and
        // leaves the row showing what it last displayed.
        if (treeNode == null || treeNode.value !is ExerciseTreeListResponse) return
        val node = treeNode.value as ExerciseTreeListResponse
        itemView.findViewById<TextView>(ViewIds.id.item_title).text = node.title
        val ssBuilder = SpannableStringBuilder("${node.collectedCount}/${node.totalCount}")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen))
        // Only the collected number is tinted. With collectedCount "3" and totalCount "12" the
        // text is "3/12", and the span covers index 0 up to 1.
        ssBuilder.setSpan(colorSpan, 0, node.collectedCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        itemView.findViewById<TextView>(ViewIds.id.item_count).text = ssBuilder
        itemView.findViewById<ImageView>(ViewIds.id.item_image).setImageResource(
                if (treeNode.isExpanded)
                    R.mipmap.treeview_one_node_unexpand
                else
                    R.mipmap.treeview_one_node_expand
        )
        // The divider shows only while the node is expanded, the same rule onNodeToggled in the
        // parent applies on toggle.
        itemView.findViewById<View>(ViewIds.id.item_line_bottom).visibility = if (!treeNode.isExpanded) View.GONE else View.VISIBLE
    }
}
