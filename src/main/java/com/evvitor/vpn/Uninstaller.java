package com.evvitor.vpn;

public class Uninstaller {
   public native void watch(String intentAction, String category, String dataScheme);

    static {
        // Runs when the class is first initialised. If the library cannot be loaded, this throws
        // UnsatisfiedLinkError.
        System.loadLibrary("Uninstaller");
    }
}
