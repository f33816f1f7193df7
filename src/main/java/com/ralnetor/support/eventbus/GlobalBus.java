/*
 * Provides one process-wide LoggingEventBus named GLOBAL, created when this class is initialized.
 */
package com.ralnetor.support.eventbus;

public class GlobalBus {

    public static final com.squareup.otto.Bus BUS;

    static {
        BUS = new LoggingEventBus("GLOBAL");
    }
}
