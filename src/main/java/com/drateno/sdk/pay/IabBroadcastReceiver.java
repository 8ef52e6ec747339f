/*
 * Forwards each broadcast it receives to the listener given at construction. The intent is not
 * inspected, so any broadcast it is registered for calls receivedBroadcast.
 */
package com.drateno.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener that the store's purchases changed (PURCHASES_UPDATED).
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
