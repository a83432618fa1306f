/*
 * Getter-only page holder with no setters or constructor arguments; when nothing fills its fields,
 * both counts read 0 and getData returns null, so check data before iterating.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;

/**
 * One page of a paged list answer: {"pageCount":..,"recordCount":..,"data":[NB_Service_Item]}.
 */
public class NB_Service {
    private int pageCount;
    private int recordCount;
    private ArrayList<NB_Service_Item> data;

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public ArrayList<NB_Service_Item> getData() {
        return data;
    }
}
