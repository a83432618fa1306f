/*
 * Callback pair for a download's outcome: the downloaded File on success, nothing on failure.
 */
package cn.com.melvonex.lxx.common.previewphoto.downloadimg;

import java.io.File;

/**
 * 文件下载的接口回调,下载成功时返回下载后的文件
 */
public interface ImageDownLoadCallBack {
    void onDownLoadSuccess(File file);

    void onDownLoadFailed();
}
