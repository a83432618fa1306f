/*
 * Shows a list of images as swipeable, zoomable pages. It creates a PhotoView for each page the
 * ViewPager asks for and removes it when the page is dropped, with the view itself as the page
 * key.
 */
package cn.com.melvonex.lxx.common.previewphoto;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import cn.com.melvonex.lxx.common.previewphoto.photoview.PhotoView;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * One zoomable page per image, loaded from its fileUrl. A long press on a page hands that image's
 * fileUrl to the DownloadImgCallback (the viewer offers to save it).
 */
public class ImageShowPagerAdapter extends PagerAdapter {

    public interface DownloadImgCallback {
        void onDownloadImg(String fileUrl);
    }

    private Activity activity;
    private ArrayList<ImageBean> images;
    /**
     * Read on each long press, so a callback set after the pages exist still applies.
     */
    private DownloadImgCallback callback;

    public ImageShowPagerAdapter(Activity activity, ArrayList<ImageBean> images) {
        this.activity = activity;
        this.images = images;
    }

    public void setDownloadImgCallback(DownloadImgCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Captured as final so the long-press listener reports this page's image, not the image of
        // whichever page was built last.
        final String fileUrl = images.get(position).getFileUrl();
        PhotoView photoView = new PhotoView(activity);
        // The page fills the pager, and Glide loads the URL into it asynchronously without a fade.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(activity).load(fileUrl).dontAnimate().into(photoView);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onDownloadImg(fileUrl);
                }
                // The press is consumed even when no callback is set, so it never falls through to
                // other click handling.
                return true;
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
