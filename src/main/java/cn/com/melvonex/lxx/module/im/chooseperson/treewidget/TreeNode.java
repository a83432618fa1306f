package cn.com.melvonex.lxx.module.im.chooseperson.treewidget;

import cn.com.melvonex.lxx.module.im.chooseperson.bean.UserBean;

import java.util.ArrayList;

/**
 * One node of the person picker's tree: a class, a role group ("老师", "家长", "学生"), the friends
 * ("通讯录") or, with no children list, a person. A person already in the group (exist 1) stays
 * ticked and can't be unticked.
 */
public class TreeNode {

    private TreeNode parent;
    private UserBean data;
    private ArrayList<TreeNode> childrens;
    private boolean select;
    private boolean expanded;
    private boolean nodeOK = true;

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }

    /**
     * null for a person.
     */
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

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * False for a role group without people.
     */
    public boolean isNodeOK() {
        return nodeOK;
    }

    public void setNodeOK(boolean nodeOK) {
        this.nodeOK = nodeOK;
    }

    /**
     * A person, or a node with no children list.
     */
    public boolean isLastLevel() {
        return childrens == null;
    }

    /**
     * A person (whose data may be picked).
     */
    public boolean isCanSelect() {
        return childrens == null;
    }

    /**
     * Whether the tick box may change: a person not yet in the group, or a group with such a person.
     */
    public boolean isTreeNodeCanSelect() {
        if (childrens == null) {
            return data == null || data.getExist() != 1;
        }
        if (!nodeOK) {
            return false;
        }
        for (TreeNode leaf : getLeafNode()) {
            if (leaf.isTreeNodeCanSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ticks or unticks everything below (people already in the group stay ticked), then sets each
     * node above as ticked when all its people are.
     */
    public void setTreeNodeSelect(boolean select) {
        cascade(select);
        for (TreeNode node = parent; node != null; node = node.parent) {
            node.select = node.getTotalNum() > 0 && node.getSelectNum() == node.getTotalNum();
        }
    }

    private void cascade(boolean select) {
        if (childrens == null) {
            this.select = select || (data != null && data.getExist() == 1);
            return;
        }
        this.select = select;
        for (TreeNode child : childrens) {
            child.cascade(select);
        }
    }

    public int getSelectNum() {
        int num = 0;
        for (TreeNode leaf : getLeafNode()) {
            if (leaf.select) {
                num++;
            }
        }
        return num;
    }

    public int getTotalNum() {
        return getLeafNode().size();
    }

    /**
     * The people below this node (the node itself for a person).
     */
    public ArrayList<TreeNode> getLeafNode() {
        ArrayList<TreeNode> leaves = new ArrayList<>();
        if (childrens == null) {
            leaves.add(this);
        } else {
            for (TreeNode child : childrens) {
                leaves.addAll(child.getLeafNode());
            }
        }
        return leaves;
    }
}
