// Stand-in for the Flurry SDK's com.flurry.android.FlurryAgent: calls are logged, nothing more.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Logs each call to logcat under the FlurryAgent tag, unlike Flurry, which records and uploads
 * analytics events.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventId + " " + parameters);
    }

    public static class Builder {

        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            Log.i(TAG, "build " + apiKey + " logEnabled=" + logEnabled);
        }
    }
}
