// Stand-in for the TreeView library's TreeView (com.xf.androidtreeview): a vertical RecyclerView
// that lists the visible nodes under a root; a tap on a row expands or collapses that node.
package com.xf.androidtreeview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xf.androidtreeview.base.BaseNodeViewBinder;
import com.xf.androidtreeview.base.BaseNodeViewFactory;

import java.util.ArrayList;
import java.util.List;

public class TreeView {
    private final TreeNode root;
    private final Context context;
    private final BaseNodeViewFactory factory;
    private RecyclerView recyclerView;

    public TreeView(TreeNode root, Context context, BaseNodeViewFactory factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
    }

    public View getView() {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new Adapter());
        }
        return recyclerView;
    }

    /** Adds to out the children of node, and recursively those of each expanded child. */
    private static void addVisibleChildren(TreeNode node, List<TreeNode> out) {
        for (TreeNode child : node.getChildren()) {
            out.add(child);
            if (child.isExpanded()) addVisibleChildren(child, out);
        }
    }

    private class Adapter extends RecyclerView.Adapter<BaseNodeViewBinder> {
        private final List<TreeNode> visible = new ArrayList<>();

        Adapter() {
            // The rows are collected only once, when getView first builds the adapter, so nodes
            // added or changed later appear only through taps on rows in this stub, unlike the
            // library's TreeView, which has refreshTreeView to rebuild them.
            addVisibleChildren(root, visible);
        }

        @Override
        public int getItemCount() {
            return visible.size();
        }

        @Override
        public int getItemViewType(int position) {
            return visible.get(position).getLevel();
        }

        @Override
        public BaseNodeViewBinder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = factory.getNodeViewBinder(new View(parent.getContext()), viewType).getLayoutId();
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return factory.getNodeViewBinder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final BaseNodeViewBinder holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) toggle(holder, pos);
                }
            });
            holder.bindView(visible.get(position));
        }

        private void toggle(BaseNodeViewBinder holder, int position) {
            TreeNode node = visible.get(position);
            if (!node.isItemClickEnable()) return;
            if (!node.getChildren().isEmpty()) {
                // The rows shown under the node are its visible descendants, whichever way it turns.
                List<TreeNode> rows = new ArrayList<>();
                addVisibleChildren(node, rows);
                if (node.isExpanded()) {
                    visible.subList(position + 1, position + 1 + rows.size()).clear();
                    notifyItemRangeRemoved(position + 1, rows.size());
                } else {
                    visible.addAll(position + 1, rows);
                    notifyItemRangeInserted(position + 1, rows.size());
                }
            }
            node.setExpanded(!node.isExpanded());
            holder.onNodeToggled(node, node.isExpanded());
        }
    }
}
