/*
 * Extends Otto's Bus so that register and unregister each write a debug log line naming the bus.
 * post catches any Exception from delivery instead of passing it to the caller.
 */
package com.ralnetor.support.eventbus;

import android.util.Log;

public class LoggingEventBus extends com.squareup.otto.Bus {

    private static final String TAG = LoggingEventBus.class.getSimpleName();
    private String name = null;

    /**
     * With this constructor name stays null, so log lines show "null" as the bus name.
     */
    public LoggingEventBus() {
    }

    public LoggingEventBus(final String name) {
        super(name);
        this.name = name;
    }

    @Override
    public void register(Object object) {
        // The log line is written only after super.register returns, so a registration that throws
        // is never logged.
        super.register(object);
        Log.d(TAG, "The event bus " + name + " is register !");
    }

    @Override
    public void unregister(Object object) {
        super.unregister(object);
        Log.d(TAG, "The event bus " + name + " is unregister !");
    }

    @Override
    public void post(Object event) {
        // Any Exception from super.post is printed and logged, never passed to the caller.
        try {
            super.post(event);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "The event bus " + name + " is invalid !");
        }
    }

}
