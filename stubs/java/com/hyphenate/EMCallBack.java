// Stands in for the Easemob IM SDK (com.hyphenate): callback of an IM operation.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
