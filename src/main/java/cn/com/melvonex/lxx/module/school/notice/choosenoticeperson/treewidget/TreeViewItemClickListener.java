package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A tap on a class or group row opens it (its children are shown below it) or closes it (all rows
 * below it are taken out). The adapter's list is the flat list of shown rows.
 */
public class TreeViewItemClickListener implements AdapterView.OnItemClickListener {
    private TreeViewAdapter treeViewAdapter;

    public TreeViewItemClickListener(TreeViewAdapter treeViewAdapter) {
        this.treeViewAdapter = treeViewAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TreeNode node = (TreeNode) treeViewAdapter.getItem(position);
        if (node == null || node.getChildrens() == null || node.getChildrens().size() == 0) {
            return;
        }
        ArrayList<TreeNode> shown = treeViewAdapter.getTreeNodes();
        if (node.isExpanded()) {
            collapse(node, shown);
        } else {
            node.setExpanded(true);
            shown.addAll(position + 1, node.getChildrens());
        }
        treeViewAdapter.notifyDataSetChanged();
    }

    private void collapse(TreeNode node, ArrayList<TreeNode> shown) {
        node.setExpanded(false);
        for (TreeNode child : node.getChildrens()) {
            if (child.isExpanded()) {
                collapse(child, shown);
            }
            shown.remove(child);
        }
    }
}
