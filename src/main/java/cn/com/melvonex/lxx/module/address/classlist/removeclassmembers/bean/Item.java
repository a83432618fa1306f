/*
 * Wraps one ClassListItemBean and reads its name, parent type, avatar, user id, son id and lesson
 * id from it on every call, so later changes to that bean show through; only the tick can change
 * on the Item itself.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import cn.com.melvonex.lxx.module.address.classlist.bean.ClassListItemBean;

/**
 * One member row of the removal list, made from a roster entry; userType 1 student, 2 parent,
 * 4 teacher. choice is the row's tick.
 */
public class Item {

    private ClassListItemBean bean;
    private int userType;
    private boolean choice;

    /**
     * bean must not be null, since every getter except getUserType and isChoice dereferences it;
     * userType is fixed here and choice starts false.
     */
    public Item(ClassListItemBean bean, int userType) {
        this.bean = bean;
        this.userType = userType;
    }

    public String getName() {
        return bean.getUserName();
    }

    public String getParentType() {
        return bean.getParentType();
    }

    public String getHeadimg() {
        return bean.getAvatar();
    }

    public String getId() {
        return bean.getUserId();
    }

    public String getSonId() {
        return bean.getSonId();
    }

    public String getClassLessonId() {
        return bean.getClassLessonId();
    }

    public int getUserType() {
        return userType;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
