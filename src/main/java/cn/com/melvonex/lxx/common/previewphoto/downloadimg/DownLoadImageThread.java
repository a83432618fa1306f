/*
 * Downloads the image at a URL into Glide's cache on whatever thread runs it, then reports the
 * cached file or a failure through the callback given at construction. run blocks until Glide
 * finishes, and the callback fires on that same thread.
 */
package cn.com.melvonex.lxx.common.previewphoto.downloadimg;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 本地线程开启下载图片,结果通过回调返回
 */
public class DownLoadImageThread implements Runnable{
    private String url;
    private ImageDownLoadCallBack callBack;
    private Context context;
    public DownLoadImageThread(Context context,String url, ImageDownLoadCallBack callBack) {
        this.url = url;
        this.callBack=callBack;
        this.context=context;
    }
    /**
     * 开启线程调用的run方法,实现下载功能
     */
    @Override
    public void run() {
        File result = null;
        try {
            result = Glide.with(context)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Any exception leaves result null, so both errors and a missing file end in
            // onDownLoadFailed, and exactly one callback fires per run.
            if (result!=null){
                callBack.onDownLoadSuccess(result);
            }else {
                callBack.onDownLoadFailed();
            }
        }
    }

}
