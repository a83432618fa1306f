/*
 * Serializable wrapper around one list of TransferTeacherItemBean named result, which stays null
 * until set; toString prints that list inside braces.
 */
package cn.com.melvonex.lxx.module.address.classlist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TransferTeacherListBean implements Serializable {
    private ArrayList<TransferTeacherItemBean> result;

    public ArrayList<TransferTeacherItemBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<TransferTeacherItemBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "TransferTeacherListBean{" +
                "result=" + result +
                '}';
    }
}
