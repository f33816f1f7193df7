package com.evvitor.vpn.model.event;

/**
 * Posted on GlobalBus by the main screen's menu icon; MainActivity opens the drawer.
 */
public class OpenDrawerEvent {

    public static OpenDrawerEvent create() {
        return new OpenDrawerEvent();
    }
}
