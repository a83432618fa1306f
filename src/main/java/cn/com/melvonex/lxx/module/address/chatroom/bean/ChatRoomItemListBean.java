/*
 * Holds a serializable list of ChatRoomItemBean entries in the field result, read and replaced
 * through its getter and setter, and printed whole by toString.
 */
package cn.com.melvonex.lxx.module.address.chatroom.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatRoomItemListBean implements Serializable{

    ArrayList<ChatRoomItemBean> result;

    public ArrayList<ChatRoomItemBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ChatRoomItemBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ChatRoomItemListBean{" +
                "result=" + result +
                '}';
    }
}
