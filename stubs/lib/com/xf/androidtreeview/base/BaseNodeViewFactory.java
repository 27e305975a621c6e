// Stand-in for the TreeView library's BaseNodeViewFactory (com.xf.androidtreeview): picks the row
// binder for a node level.
package com.xf.androidtreeview.base;

import android.view.View;

public abstract class BaseNodeViewFactory {

    public abstract BaseNodeViewBinder getNodeViewBinder(View view, int level);
}
