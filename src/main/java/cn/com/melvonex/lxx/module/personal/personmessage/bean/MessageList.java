/*
 * Holds one page of Message items plus the total page count, and is Serializable so it can go into
 * an Intent or a Bundle.
 */
package cn.com.melvonex.lxx.module.personal.personmessage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of system messages and the number of pages.
 */
public class MessageList implements Serializable {

    private int pageCount;
    /**
     * Null until setData is called.
     */
    private ArrayList<Message> data;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<Message> getData() {
        return data;
    }

    public void setData(ArrayList<Message> data) {
        this.data = data;
    }
}
