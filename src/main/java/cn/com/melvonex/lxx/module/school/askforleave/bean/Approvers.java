package cn.com.melvonex.lxx.module.school.askforleave.bean;

import java.util.ArrayList;

/**
 * The whole answer of the approver list and the approver search: {"status":0,"msg":"","result":[Approver]}.
 */
public class Approvers {
    private ArrayList<Approver> result;

    public ArrayList<Approver> getResult() {
        return result;
    }
}
