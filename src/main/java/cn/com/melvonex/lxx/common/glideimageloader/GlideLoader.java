/*
 * Static helpers that load images from URLs, files, resource ids or any model into an ImageView
 * through Glide's fluent request builder. Each call starts from Glide.with and ends in
 * into(imageView), which binds the request to that view.
 */
package cn.com.melvonex.lxx.common.glideimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class GlideLoader {

    /**
     * load image with Glide
     */
    public static void loadUrl(Context context, String url,ImageView imageView,int default_img) {
        // Caches the transformed result on disk; the same drawable id is shown while loading and
        // on failure.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(default_img)
                .error(default_img)
                .into(imageView);
    }

    /**
     * load local image with Glide
     *
     */
    public static void loadLocalImage(Context context, File file, ImageView imageView,int default_img) {
        Glide.with(context).load(file).asBitmap().placeholder(default_img)
                .error(default_img)
                .into(imageView);
    }

    /**
     * load gif image with Glide
     *
     */
    public static void loadGifImage(Context context, int gif_img, ImageView imageView) {
        // gif_img is a resource id, and asGif makes Glide decode it as an animated GIF.
        Glide.with(context).load(gif_img).asGif().into(imageView);
    }


    public static void loadImageWithHighPriority(Object url, ImageView imageView) {
        // A null model returns at once and leaves the ImageView unchanged.
        if (url == null) {
            return;
        }

        // Takes the context from the view itself; dontAnimate skips the fade-in so the bitmap
        // appears at once.
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .priority(Priority.HIGH)
                .dontAnimate()
                .listener(new RequestListener<Object, Bitmap>() {
                    // Both listener methods return false, so Glide keeps its default handling and
                    // delivers the error or the bitmap to the target.
                    @Override
                    public boolean onException(Exception e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }
}
