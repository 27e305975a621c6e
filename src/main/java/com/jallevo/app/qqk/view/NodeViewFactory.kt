/*
 * Supplies tree-view row binders, picking one binder class for all rows from the type given at
 * construction.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.BaseNodeViewFactory

/**
 * 树状图的 View 工厂
 */
class NodeViewFactory(val mContext: FragmentActivity, val type: Int, val productId: String,
                      val isBuy: String) : BaseNodeViewFactory() {

    override fun getNodeViewBinder(view: View, level: Int): BaseNodeViewBinder {
        // The level argument is ignored, so every node in the tree gets the same binder; any type
        // other than 1 or 2 gets ThirdLevelTreeView.
        return when (type) {
            1 -> FirstLevelTreeView(view, mContext, productId, isBuy)
            2 -> SecondLevelTreeView(view, mContext)
            else -> ThirdLevelTreeView(view, mContext)
        }
    }
}
