package com.ralnetor.support.eventbus;

import android.util.Log;

public class LoggingEventBus extends com.a.a.b {

    private static final String TAG = LoggingEventBus.class.getSimpleName();
    private String name = null;

    /**
     * name stays null here, so log lines read "The event bus null ...".
     */
    public LoggingEventBus() {
    }

    public LoggingEventBus(final String name) {
        super(name);
        this.name = name;
    }

    @Override
    public void a(Object object) {
        super.a(object);
        Log.d(TAG, "The event bus " + name + " is register !");
    }

    @Override
    public void b(Object object) {
        super.b(object);
        Log.d(TAG, "The event bus " + name + " is unregister !");
    }

    @Override
    public void c(Object event) {
        // Any Exception from super.c is printed and logged, never passed to the caller.
        try {
            super.c(event);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "The event bus " + name + " is invalid !");
        }
    }

}
