/*
 * Getter-only page of notice-box rows, shaped like NB_Service but holding NB_Services_Item; absent
 * counts read 0 and absent data reads null.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;

/**
 * One page of the notice box (listMessageV2): {"pageCount":..,"recordCount":..,"data":[NB_Services_Item]}.
 */
public class NB_Services {
    private int pageCount;
    private int recordCount;
    private ArrayList<NB_Services_Item> data;

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public ArrayList<NB_Services_Item> getData() {
        return data;
    }
}
