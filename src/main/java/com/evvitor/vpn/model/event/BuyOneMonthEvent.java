package com.evvitor.vpn.model.event;

/**
 * Posted on GlobalBus by the drawer's VIP row; MainActivity hands it to the content fragment.
 */
public class BuyOneMonthEvent {

    public static BuyOneMonthEvent create() {
        return new BuyOneMonthEvent();
    }
}
