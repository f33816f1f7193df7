/*
 * Keeps the status bar height and screen width in one static, string-keyed map shared by the whole
 * process. Each getter asks DisplayUtils only on its first call and serves the stored value after
 * that. The setters overwrite stored entries directly.
 */
package com.ralnetor.support.widget;

import android.content.Context;

import com.ralnetor.support.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class WindowSizeCache {

    private static Map<String, Integer> cache = new HashMap<>();

    public static int getStatusBarHeight(Context context) {
        final String key = "status_bar_height";
        if (cache.containsKey(key)) {
            // A stored value always wins over recomputing, so after the first call only the
            // setters can change what is returned.
            return cache.get(key);
        } else {
            int height = DisplayUtils.getStatusBarHeight(context);
            cache.put(key, height);
            return height;
        }
    }

    public static void setStatusBarHeight(Context context, int height) {
        // Writes the same key the getter reads, so an explicit height replaces whatever
        // DisplayUtils reported.
        cache.put("status_bar_height", height);
    }

    public static int getWindowWidth(Context context) {
        final String key = "window";
        if (cache.containsKey(key)) {
            return cache.get(key);
        } else {
            int width = DisplayUtils.getScreenSize(context).x;
            cache.put(key, width);
            return width;
        }
    }

    public static void setVirtualBarHeight(Context context, int virtualBarHeight) {
        cache.put("virtual_bar_height", virtualBarHeight);
    }
}
