// Stands in for the Easemob IM SDK (com.hyphenate.exceptions): the checked error of an IM call.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    private int errorCode = -1;

    public HyphenateException(String description) {
        super(description);
    }

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
