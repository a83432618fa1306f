/*
 * Expands or collapses a tree row by editing the adapter's flat list of shown nodes in place, then
 * notifying the adapter so the list view redraws.
 */
package cn.com.melvonex.lxx.module.im.chooseperson.treewidget;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A tap on a row with children opens it (its children are shown below it) or closes it (everything
 * shown below it goes).
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {

    private TreeViewAdapter treeViewAdapter;

    public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
        this.treeViewAdapter = treeViewAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<TreeNode> shown = treeViewAdapter.getTreeNodes();
        TreeNode node = (TreeNode) treeViewAdapter.getItem(position);
        // People (no children list) and empty groups do nothing.
        if (node == null || node.getChildrens() == null || node.getChildrens().size() == 0) {
            return;
        }
        if (node.isExpanded()) {
            node.setExpanded(false);
            // Descendants form one contiguous run right after the node, so removal stops at the
            // first row whose parent chain does not reach it. Each removed row is collapsed so it
            // reopens showing only its direct children.
            while (position + 1 < shown.size() && isBelow(shown.get(position + 1), node)) {
                shown.get(position + 1).setExpanded(false);
                shown.remove(position + 1);
            }
        } else {
            node.setExpanded(true);
            // Only the direct children are inserted, matching the collapsed state they were left
            // in.
            shown.addAll(position + 1, node.getChildrens());
        }
        treeViewAdapter.notifyDataSetChanged();
    }

    private static boolean isBelow(TreeNode node, TreeNode ancestor) {
        for (TreeNode p = node.getParent(); p != null; p = p.getParent()) {
            if (p == ancestor) {
                return true;
            }
        }
        return false;
    }
}
