/*
 * Holds one like on a circle post: its own id plus the id and display name of the user who gave
 * it. It implements Serializable so it can pass through Java serialization. FavortListAdapter
 * reads only the name.
 */
package cn.com.melvonex.lxx.module.school.circle.bean;

import java.io.Serializable;

public class CircleGreatBean implements Serializable {
    private long id;
    private long  operatorUserId;
    private String operatorUserName;

    public CircleGreatBean(){}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(long operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public String getOperatorUserName() {
        return operatorUserName;
    }

    public void setOperatorUserName(String operatorUserName) {
        this.operatorUserName = operatorUserName;
    }

    @Override
    public String toString() {
        // Prints all three fields, with the name in quotes, so a null name shows as 'null'.
        return "CircleGreatBean{" +
                "id=" + id +
                ", operatorUserId=" + operatorUserId +
                ", operatorUserName='" + operatorUserName + '\'' +
                '}';
    }
}
