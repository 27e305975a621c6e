/*
 * Binds a tree row that shows only the text form of the node's value in a title view. Toggling the
 * node does nothing.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R as ViewIds
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

class ThirdLevelTreeView(itemView: View, mContext: FragmentActivity):
        BaseNodeViewBinder(itemView) {
    override fun getLayoutId(): Int {
        return R.layout.item_parent_course
    }

    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {}

    override fun bindView(treeNode: TreeNode) {
        // Uses the value's toString(), so any value type is accepted; how it reads depends on that
        // type's toString().
        itemView.findViewById<TextView>(ViewIds.id.tv_title_name).text = treeNode.value.toString()
    }

}
