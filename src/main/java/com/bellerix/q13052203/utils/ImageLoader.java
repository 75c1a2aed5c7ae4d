/*
 * Loads images from urls on background threads and keeps the results in a SoftReferenceCache that
 * both methods share, keyed by url or by the caller's key. loadDrawable answers at once from the
 * cache, or returns null and later hands the decoded Drawable to the callback on the main thread.
 * getBitmap converts a drawable with DrawableConverter and caches the Bitmap under the given key.
 */
package com.bellerix.q13052203.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载网络图片，结果放在软引用缓存中
 */
public class ImageLoader {
    private SoftReferenceCache cache = new SoftReferenceCache();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * loader.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface ImageLoadCallback {
        void onImageLoaded(ImageView imageView, Drawable drawable, String url);
    }

    /**
     * 缓存中有图片时直接返回；否则返回null，在后台加载，加载完成后在主线程回调
     */
    public Drawable loadDrawable(final ImageView imageView, final String url, final ImageLoadCallback callback) {
        Object cached = cache.get(url);
        if (cached != null) {
            return (Drawable) cached;
        }
        // Each cache miss starts its own thread, so two calls for the same uncached url both
        // download it.
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Drawable drawable = Drawable.createFromStream(in, url);
                    in.close();
                    // createFromStream returns null for bytes it cannot decode; in that case
                    // nothing is cached and the callback is never called.
                    if (drawable == null) {
                        return;
                    }
                    cache.put(url, drawable);
                    handler.post(new Runnable() {
                        public void run() {
                            callback.onImageLoaded(imageView, drawable, url);
                        }
                    });
                } catch (Exception e) {
                    // 加载失败时保留占位图
                }
            }
        }.start();
        return null;
    }

    /**
     * 按key缓存转换后的Bitmap
     */
    public Bitmap getBitmap(String key, Drawable drawable) {
        Object cached = cache.get(key);
        if (cached != null) {
            return (Bitmap) cached;
        }
        Bitmap bitmap = new DrawableConverter().toBitmap(drawable);
        // The cache is shared with loadDrawable, so a key used here must differ from every url
        // loaded there, or the cast above meets a Drawable.
        cache.put(key, bitmap);
        return bitmap;
    }
}
