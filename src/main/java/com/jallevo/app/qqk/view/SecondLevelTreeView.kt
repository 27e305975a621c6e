/*
 * Binds a tree row that shows a KnowledgeSite's title and its total score, score and score rate.
 * It also sets the row's divider lines from the node's position among its siblings. Tapping the
 * row does nothing and toggling the node has no effect.
 */
package com.jallevo.app.qqk.view

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.welfare.KnowledgeSite
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

class SecondLevelTreeView(itemView: View, val mContext: FragmentActivity): BaseNodeViewBinder(itemView) {

    @SuppressLint("SetTextI18n")
    override fun bindView(treeNode: TreeNode) {
        // Item clicks are turned off, so tapping the row triggers no click handling.
        treeNode.setItemClickEnable(false)
        // The last child hides k_view_line, so no line is drawn below the final sibling.
        if (treeNode.isLastChild) {
            itemView.findViewById<View>(ViewIds.id.k_view_line).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(ViewIds.id.k_view_line).visibility = View.VISIBLE
        }
        // Only the node with index 1 hides t_view_line; every other index shows it.
        if (treeNode.index == 1) {
            itemView.findViewById<View>(ViewIds.id.t_view_line).visibility = View.INVISIBLE
        } else {
            itemView.findViewById<View>(ViewIds.id.t_view_line).visibility = View.VISIBLE
        }
        // If the node holds any other value type, none of the four text views is set.
        if (treeNode.value is KnowledgeSite) {
            val site = treeNode.value as KnowledgeSite
            itemView.findViewById<TextView>(ViewIds.id.tv_title).text = site.title
            // For example, a totalScore of 100 is shown as "总分100分".
            itemView.findViewById<TextView>(ViewIds.id.tv_all_score).text = "总分" + site.totalScore + "分"
            itemView.findViewById<TextView>(ViewIds.id.tv_score).text = "得分" + site.score + "分"
            itemView.findViewById<TextView>(ViewIds.id.tv_percent).text = "得分率" + site.scoreRate + "%"
        }
    }

    /**
     * Left empty, so expanding or collapsing the node changes nothing in this row.
     */
    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
    }

    override fun getLayoutId(): Int {
        return R.layout.item_knowledge_layout
    }

}
