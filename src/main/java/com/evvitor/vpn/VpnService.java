/*
 * Started-only service: onBind returns null, so clients cannot bind to it. On each creation, and
 * only when the phone-state permission is granted and the device runs below Lollipop, onCreate
 * calls Uninstaller.watch with the device id, a fixed string and the default locale.
 */
package com.evvitor.vpn;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.ralnetor.support.DisplayUtils;

import java.util.Locale;

public class VpnService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            new Uninstaller().watch(DisplayUtils.getDeviceId(this), "1.0.3",
                    Locale.getDefault().toString());
        }
    }
}
