package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * A class found by its number. classId is a number: callers test it against 0 and hand it on as a
 * long extra. Passed whole in the "addClassSearchBean" extra.
 */
public class AddClassSearchBean implements Serializable {
    private long classId;
    private String className;
    private String adviserName;
    private String avatar;
    private String wishes;
    private String schoolName;
    private String alias;

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getAdviserName() {
        return adviserName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getWishes() {
        return wishes;
    }

    public void setWishes(String wishes) {
        this.wishes = wishes;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getAlias() {
        return alias;
    }
}
