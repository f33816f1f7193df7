package com.evvitor.vpn.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.ralnetor.test.R;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

/**
 * Loads country flags on the app's Volley queue and keeps the decoded flags in memory. The blank
 * flag stands in while a flag loads and when it cannot be had.
 */
public class CountryFlagLoader {
    private static CountryFlagLoader instance;

    private final RequestQueue mQueue;
    private final ImageLoader mImageLoader;

    private CountryFlagLoader(RequestQueue queue) {
        mQueue = queue;
        final LruCache<String, Bitmap> cache = new LruCache<>(64);
        mImageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        // Flags are small: each is shown as soon as it arrives rather than in timed batches.
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Follows the app's queue: after VolleyManager.init starts a new queue, a new loader is made.
     */
    public static synchronized CountryFlagLoader getInstance(Context context) {
        if (VolleyManager.getRequestQueue() == null) {
            VolleyManager.init(context);
        }
        if (instance == null || instance.mQueue != VolleyManager.getRequestQueue()) {
            instance = new CountryFlagLoader(VolleyManager.getRequestQueue());
        }
        return instance;
    }

    /**
     * Must be called on the main thread; the listener hears the result there.
     */
    public void loadFlag(String url, ImageLoader.ImageListener listener) {
        mImageLoader.get(url, listener);
    }

    public ImageLoader.ImageListener createImageViewListener(ImageView view) {
        return ImageLoader.getImageListener(view, R.mipmap.ic_country_blank, R.mipmap.ic_country_blank);
    }
}
