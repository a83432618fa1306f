package cn.com.melvonex.lxx.module.school.syllabus.bean;

import java.util.List;

/**
 * The whole reply of SCHOOL_SYLLABUS_LIST: one SyllabusBean per class.
 */
public class SyllabusResponseBean {
    private List<SyllabusBean> result;

    public List<SyllabusBean> getResult() {
        return result;
    }

    public void setResult(List<SyllabusBean> result) {
        this.result = result;
    }
}
