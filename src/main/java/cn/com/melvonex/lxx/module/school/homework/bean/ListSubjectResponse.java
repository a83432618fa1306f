package cn.com.melvonex.lxx.module.school.homework.bean;

import java.util.ArrayList;

/**
 * The whole subject-list response; only result is read.
 */
public class ListSubjectResponse {

    private ArrayList<Subject> result;

    public ArrayList<Subject> getResult() {
        return result;
    }
}
