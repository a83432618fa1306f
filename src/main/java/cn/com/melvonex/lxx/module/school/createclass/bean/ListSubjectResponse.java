package cn.com.melvonex.lxx.module.school.createclass.bean;

import java.util.ArrayList;

/**
 * The whole subject-list response; only result is read.
 */
public class ListSubjectResponse {

    private ArrayList<Subject> result;

    public ArrayList<Subject> getResult() {
        return result;
    }

    public void setResult(ArrayList<Subject> result) {
        this.result = result;
    }
}
