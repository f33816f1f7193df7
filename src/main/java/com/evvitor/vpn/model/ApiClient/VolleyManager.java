package com.evvitor.vpn.model.ApiClient;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue. init must run before the first request.
 */
public class VolleyManager {
    private static RequestQueue requestQueue;

    /**
     * A second call stops the old queue, dropping its pending requests, and starts a new one.
     */
    public static void init(Context context) {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
