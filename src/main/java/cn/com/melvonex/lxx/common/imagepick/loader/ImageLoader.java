/*
 * Serializable contract for drawing a URL into an ImageView at a given size and clearing the
 * memory cache.
 */
package cn.com.melvonex.lxx.common.imagepick.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable{
    void displayImage(Activity activity, String url, ImageView imageView, int width, int height);
    void clearMemoryCache();
}
