/*
 * Holds one page of join requests, with pageCount as the server's page total. data has no default
 * value, so it is null when the answer carries no list.
 */
package cn.com.melvonex.lxx.module.school.club.newmember.bean;

import cn.com.melvonex.lxx.module.school.club.bean.ClubApplyListItem;

import java.util.ArrayList;

/**
 * One page of a club's join requests.
 */
public class ApplyData {

    private int pageCount;
    private ArrayList<ClubApplyListItem> data;

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<ClubApplyListItem> getData() {
        return data;
    }
}
