// Stand-in for the TreeView library's TreeNode (com.xf.androidtreeview): one node of the tree,
// holding a value, a level, its children and its expanded state.
package com.xf.androidtreeview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private int level;
    private boolean expanded;
    private boolean itemClickEnable = true;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.setLevel(-1);
        root.setExpanded(true);
        return root;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void addChild(TreeNode child) {
        if (child == null) return;
        child.parent = this;
        children.add(child);
    }

    /** The live list of children: callers may clear it. */
    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** 1-based position among the parent's children; 0 when the node has no parent. */
    public int getIndex() {
        return parent == null ? 0 : parent.children.indexOf(this) + 1;
    }

    /** True when this node is the last child of its parent (false for a node without parent). */
    public boolean isLastChild() {
        if (parent == null) return false;
        List<TreeNode> siblings = parent.children;
        return !siblings.isEmpty() && siblings.get(siblings.size() - 1) == this;
    }

    public boolean isItemClickEnable() {
        return itemClickEnable;
    }

    public void setItemClickEnable(boolean itemClickEnable) {
        this.itemClickEnable = itemClickEnable;
    }
}
