package com.evvitor.vpn.model.event;

/**
 * Posted on GlobalBus by the drawer's share row and the gift popup; MainActivity shows the share dialog.
 */
public class ShareOnFacebookEvent {

    public static ShareOnFacebookEvent create() {
        return new ShareOnFacebookEvent();
    }
}
