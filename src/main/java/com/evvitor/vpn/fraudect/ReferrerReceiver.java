/*
 * Receives a broadcast and passes its context and intent, unchanged, to a new fraudect
 * IntentListener for handling.
 */
package com.evvitor.vpn.fraudect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fraudect.sdk.global.listener.IntentListener;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new IntentListener().onReceive(context, intent);
    }
}
