/*
 * Favourites section row: binds as the parent section row does, then replaces the counts with one
 * collected/total count through showCount.
 */
package com.jallevo.app.qqk.question.widget

import android.view.View
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode

/**
 * 收藏本的节：显示收藏数/总题数，点击打开本节收藏的题
 */
class TreeLevel3NodeCollectViewBinder(
    itemView: View?,
    listener: (id: String, title: String, parentTitle: String, totalCount: String) -> Unit
) : TreeLevel3NodeViewBinder(itemView, listener) {

    override fun bindView(treeNode: TreeNode?) {
        super.bindView(treeNode)
        // Only tree responses get the collected count; any other value keeps what the parent
        // bound.
        val node = treeNode?.value as? ExerciseTreeListResponse ?: return
        showCount(itemView, "${node.collectedCount}/${node.totalCount}")
    }
}
