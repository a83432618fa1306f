package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the application inbox: the rows and how many pages there are.
 */
public class AddApplyListBean implements Serializable {

    private int pageCount;
    private ArrayList<AddApplyItemBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public ArrayList<AddApplyItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<AddApplyItemBean> data) {
        this.data = data;
    }
}
