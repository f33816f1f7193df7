/*
 * Exposes watch, a native method from the library loaded statically.
 */
package com.evvitor.vpn;

public class Uninstaller {
   public native void watch(String deviceId, String versionName, String locale);

    static {
        System.loadLibrary("Uninstaller");
    }
}
