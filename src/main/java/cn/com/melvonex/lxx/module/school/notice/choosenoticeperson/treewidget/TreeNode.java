package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.treewidget;

import java.util.ArrayList;

import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean.NoticeUserBean;

/**
 * One row of the notice recipient tree: a class, the 家长/学生 group of a class, the teachers root,
 * or a person. A person has null childrens; a group with no members has an empty list and is
 * marked not OK (nodeOK false), so it can't be ticked.
 */
public class TreeNode {
    private TreeNode parent;
    private NoticeUserBean data;
    private ArrayList<TreeNode> childrens;
    private boolean select;
    private boolean nodeOK = true;
    private boolean expanded;

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public NoticeUserBean getData() {
        return data;
    }

    public void setData(NoticeUserBean data) {
        this.data = data;
    }

    public ArrayList<TreeNode> getChildrens() {
        return childrens;
    }

    public void setChildrens(ArrayList<TreeNode> childrens) {
        this.childrens = childrens;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isNodeOK() {
        return nodeOK;
    }

    public void setNodeOK(boolean nodeOK) {
        this.nodeOK = nodeOK;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * A person, the only kind of node that is a recipient itself.
     */
    public boolean isLastLevel() {
        return childrens == null;
    }

    public boolean isCanSelect() {
        return isLastLevel() && nodeOK;
    }

    /**
     * Whether ticking this row selects anybody: a person, or a node with a person below it.
     */
    public boolean isTreeNodeCanSelect() {
        if (!nodeOK) {
            return false;
        }
        if (childrens == null) {
            return true;
        }
        for (TreeNode child : childrens) {
            if (child.isTreeNodeCanSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ticks or unticks everything below this node (groups without members stay unticked), then
     * updates the nodes above: a node is ticked when all its tickable children are.
     */
    public void setTreeNodeSelect(boolean select) {
        if (childrens != null) {
            for (TreeNode child : childrens) {
                if (child.isNodeOK()) {
                    child.setSelect(select);
                    child.setTreeNodeSelect(select);
                }
            }
        }
        TreeNode node = parent;
        while (node != null) {
            boolean all = false;
            for (TreeNode child : node.getChildrens()) {
                if (child.isNodeOK()) {
                    all = child.isSelect();
                    if (!all) {
                        break;
                    }
                }
            }
            node.setSelect(all);
            node = node.getParent();
        }
    }

    /**
     * The nodes without children below this one (itself when it has none).
     */
    public ArrayList<TreeNode> getLeafNode() {
        ArrayList<TreeNode> leaves = new ArrayList<TreeNode>();
        if (childrens == null || childrens.size() == 0) {
            leaves.add(this);
        } else {
            for (TreeNode child : childrens) {
                leaves.addAll(child.getLeafNode());
            }
        }
        return leaves;
    }

    public int getSelectNum() {
        int num = 0;
        for (TreeNode leaf : getLeafNode()) {
            if (leaf.isCanSelect() && leaf.isSelect()) {
                num++;
            }
        }
        return num;
    }

    public int getTotalNum() {
        int num = 0;
        for (TreeNode leaf : getLeafNode()) {
            if (leaf.isCanSelect()) {
                num++;
            }
        }
        return num;
    }
}
