/*
 * Error-book section row: after the parent binding, showCount puts wrong/total in the first count
 * view and hides the other two. showCount is internal so the favourites binder can share it.
 */
package com.jallevo.app.qqk.question.widget

import android.view.View
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode
import kotlinx.android.synthetic.main.item_tree_exercise_level_3.view.*

/**
 * 错题本的节：显示错题数/总题数，点击打开本节错题
 */
class TreeLevel3NodeErrorBookViewBinder(
    itemView: View?,
    listener: (id: String, title: String, parentTitle: String, totalCount: String) -> Unit
) : TreeLevel3NodeViewBinder(itemView, listener) {

    override fun bindView(treeNode: TreeNode?) {
        super.bindView(treeNode)
        val node = treeNode?.value as? ExerciseTreeListResponse ?: return
        showCount(itemView, "${node.wrongCount}/${node.totalCount}")
    }
}

/** 只留一个计数：错题或收藏数/总题数 */
internal fun showCount(itemView: View, count: String) {
    // The synthetic accessors belong to item_tree_exercise_level_3, so itemView must be inflated
    // from that layout.
    itemView.item_count_yes.text = count
    itemView.item_count_no.visibility = View.GONE
    itemView.item_count_nil.visibility = View.GONE
}
