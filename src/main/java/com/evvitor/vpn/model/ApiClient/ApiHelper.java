package com.evvitor.vpn.model.ApiClient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ralnetor.support.DisplayUtils;
import com.ralnetor.test.R;
import com.evvitor.vpn.VPNApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * What every API request shares: the device fields sent as "user", the server address and the
 * reading of the answer envelope {code, message, systemTimeInMillis, data}.
 */
public class ApiHelper {
    private static final String TAG = ApiHelper.class.getSimpleName();

    /**
     * The device fields named as in DeviceInfo. The server keys its users by "imei".
     */
    public static Map<String, Object> buildDeviceParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("imei", DisplayUtils.getDeviceId(context));
        params.put("country", Locale.getDefault().getCountry());
        params.put("language", Locale.getDefault().getLanguage());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
        params.put("platform", "android");
        params.put("systemVersion", Build.VERSION.RELEASE);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("versionName", info.versionName);
            params.put("versionCode", String.valueOf(info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no package info", e);
        }
        return params;
    }

    /**
     * The server setting (string api_base_url) plus the path. The system property "api.base.url",
     * when set, takes its place, so a run can point the app at another server.
     */
    public static String buildUrl(String path) {
        String base = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(base)) {
            base = VPNApplication.getAppContext().getString(R.string.api_base_url);
        }
        return base + path;
    }

    /**
     * True for code 0; any other code, or no answer, is logged with the server's message.
     */
    public static boolean isResponseOk(Context context, JSONObject response) {
        if (response != null && response.optInt("code", -1) == 0) {
            return true;
        }
        Log.w(TAG, "server refused: " + (response == null ? null : response.optString("message")));
        return false;
    }

    public static void handleRequestError(Context context, VolleyError error) {
        int status = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
        Log.w(TAG, "request failed, HTTP status " + status, error);
    }
}
