package cn.com.melvonex.lxx.module.school;

import android.view.View;

/**
 * One cell of the school home grid: icon, label, what a tap does, and its badge (type 0 = a red
 * dot only, else the count in msg_num).
 */
public class SchoolMainItemBean {

    private int icon;
    private int icon_text;
    private View.OnClickListener listener;
    private boolean showMsg;
    private int type;
    private String msg_num;

    public SchoolMainItemBean(int icon, int icon_text, View.OnClickListener listener) {
        this.icon = icon;
        this.icon_text = icon_text;
        this.listener = listener;
    }

    public int getIcon() {
        return icon;
    }

    public int getIcon_text() {
        return icon_text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public boolean isShowMsg() {
        return showMsg;
    }

    public void setShowMsg(boolean showMsg) {
        this.showMsg = showMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg_num() {
        return msg_num;
    }

    public void setMsg_num(String msg_num) {
        this.msg_num = msg_num;
    }
}
