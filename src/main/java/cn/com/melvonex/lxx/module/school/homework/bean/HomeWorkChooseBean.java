package cn.com.melvonex.lxx.module.school.homework.bean;

import java.io.Serializable;

/**
 * A class the user may send to ({"classId":"3","className":"一年级1班"}). select is the tick kept on
 * the device while choosing; lists of it travel in the "select_persons" extra.
 */
public class HomeWorkChooseBean implements Serializable {
    private String classId;
    private String className;
    private boolean select;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
