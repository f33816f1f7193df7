// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: the call is logged,
// nothing more.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
