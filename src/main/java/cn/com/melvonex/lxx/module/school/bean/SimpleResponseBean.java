package cn.com.melvonex.lxx.module.school.bean;

/**
 * A whole response whose result is a single number (e.g. the id of a class just created).
 */
public class SimpleResponseBean {

    private int status;
    private String msg;
    private int result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
