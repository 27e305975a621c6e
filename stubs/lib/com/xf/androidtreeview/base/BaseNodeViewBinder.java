// Stand-in for the TreeView library's BaseNodeViewBinder (com.xf.androidtreeview): the view holder
// of one tree row; it names its layout and binds a node into it.
package com.xf.androidtreeview.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.xf.androidtreeview.TreeNode;

public abstract class BaseNodeViewBinder extends RecyclerView.ViewHolder {

    public BaseNodeViewBinder(View itemView) {
        super(itemView);
    }

    public abstract int getLayoutId();

    public abstract void bindView(TreeNode treeNode);

    /** Called after a tap on the row has expanded (true) or collapsed (false) the node. */
    public void onNodeToggled(TreeNode treeNode, boolean expand) {
    }
}
