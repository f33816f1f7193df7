/*
 * Sets the process up at startup. A static block registers LocalCertificateKeyStoreProvider when
 * the class loads. onCreate stores the application context, starts the analytics and ad SDKs, then
 * sets up Prefs and VolleyManager. scheduleVpnStateCheck uses the stored context to set an alarm
 * for CheckVpnStateService.
 */
package com.evvitor.vpn;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.ralnetor.support.Prefs;
import com.evvitor.vpn.connection.security.LocalCertificateKeyStoreProvider;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

import java.security.Security;

public class VPNApplication extends Application {

    /**
     * Null until onCreate runs, and both getAppContext and scheduleVpnStateCheck depend on it.
     */
    private static Context appContext;

    static {
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void scheduleVpnStateCheck(long delay) {
        Intent intent = new Intent(appContext.getApplicationContext(), CheckVpnStateService.class);
        // The same request code and intent yield the same PendingIntent, so each call replaces any
        // pending alarm instead of adding one. For example, a delay of 60000 fires about a minute
        // after the last call.
        PendingIntent pendingIntent = PendingIntent.getService(appContext.getApplicationContext(), 1325, intent, 0);
        AlarmManager manager = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AppLovinSdk.initializeSdk(appContext);

        Prefs.setContext(this);
        VolleyManager.init(this);
    }
}
