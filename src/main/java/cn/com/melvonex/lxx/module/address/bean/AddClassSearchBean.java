package cn.com.melvonex.lxx.module.address.bean;

/**
 * A class found by its number (class search).
 */
public class AddClassSearchBean {

    private int classId;
    private String className;
    private String adviserName;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getAdviserName() {
        return adviserName;
    }
}
