// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdk: the call is logged, nothing more.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.i("AppLovinSdk", "initializeSdk " + context.getPackageName());
    }
}
