/*
 * Serializable wrapper around a list of HomeWorkChooseBean items, which the request in
 * HomeWorkChoosePersonActivity parses into. The list starts empty, and is null only if setResult
 * is given null.
 */
package cn.com.melvonex.lxx.module.school.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeWorkChooseBeanList implements Serializable {
    private ArrayList<HomeWorkChooseBean> result = new ArrayList<>();

    public ArrayList<HomeWorkChooseBean> getResult() {
        return this.result;
    }

    public void setResult(ArrayList<HomeWorkChooseBean> result) {
        this.result = result;
    }

    public String toString() {
        return "HomeWorkChooseBeanList{result=" + this.result + '}';
    }
}
