/*
 * Holds the app's VPN selection and connection state in static fields shared across the whole
 * process. reset() clears the selection, start time, server list and the last and pending indexes,
 * and leaves lastTime, connected and blockIpList unchanged.
 */
package com.evvitor.vpn.model;

import com.evvitor.vpn.connection.data.VpnInfo;

import java.util.ArrayList;
import java.util.List;

public class VpnState {
    public static int selectedIndex = -1;
    public static String selectedName = null;
    public static long startTime = 0;
    public static List<VpnInfo> vpnList = new ArrayList<>();

    public static Integer lastIndex = -1;
    public static Integer pendingIndex = -1;
    public static long lastTime = 0;
    public static boolean connected = false;

    public static List<DeviceInfo.BlockIp> blockIpList;

    public static void reset(){
        selectedIndex = -1;
        selectedName = null;
        startTime = 0;
        // Empties an existing list in place, so code holding the same list sees it cleared; a new
        // list is made only if the field is null.
        if(vpnList == null){
            vpnList = new ArrayList<>();
        }else{
            vpnList.clear();
        }
        lastIndex = -1;
        pendingIndex = -1;
    }
}
