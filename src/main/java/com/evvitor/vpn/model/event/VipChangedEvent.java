package com.evvitor.vpn.model.event;

/**
 * Posted on GlobalBus when VpnState's VIP fields change; the main screen refreshes its VIP views.
 */
public class VipChangedEvent {

    public static VipChangedEvent create() {
        return new VipChangedEvent();
    }
}
