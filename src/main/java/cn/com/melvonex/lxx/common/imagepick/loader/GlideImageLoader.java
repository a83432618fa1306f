/*
 * Loads a local image file into an ImageView with Glide at a given size, and frees Glide's memory
 * cache on request.
 */
package cn.com.melvonex.lxx.common.imagepick.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;

/**
 * Shows the picker's local images with Glide. It holds no state, so it stays Serializable.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.imagepick_default_image)
                .error(R.drawable.imagepick_default_image)
                .override(width, height)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Uses the application context, so no activity is needed.
        Glide.get(BaseApplication.getContext()).clearMemory();
    }
}
