package cn.com.melvonex.lxx.module.school.circle.bean;

/**
 * What the circle opens with (Circle_Has_New_Circle): the current class and the number of unread
 * circle messages.
 */
public class CircleNewBean {
    private String classId;
    private int msgNum;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }
}
