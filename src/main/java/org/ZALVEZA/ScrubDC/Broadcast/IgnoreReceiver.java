/*
 * Passes ignore and unignore events for a single hub to an IgnoreListener and drops broadcasts
 * tagged with any other hub id.
 */
package org.ZALVEZA.ScrubDC.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ZALVEZA.ScrubDC.Utils.Constants;

/**
 * Turns ignore and unignore broadcasts for one hub into listener calls; the user travels under
 * the action's own name.
 */
public class IgnoreReceiver extends BroadcastReceiver {
    private final int hubId;
    private final IgnoreListener listener;

    public IgnoreReceiver(int hubId, IgnoreListener listener) {
        this.hubId = hubId;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing server id reads as -1, which only matches a receiver created with hub id -1.
        if (intent.getIntExtra(Constants.BROADCAST_SERVER_ID, -1) != hubId) {
            return;
        }
        String action = intent.getAction();
        if (Constants.BROADCAST_IGNORE_USER.equals(action)) {
            // A missing username extra arrives as null and is passed on unchanged.
            listener.userIgnored(intent.getStringExtra(Constants.BROADCAST_IGNORE_USER));
        } else if (Constants.BROADCAST_UN_IGNORE_USER.equals(action)) {
            listener.userUnIgnored(intent.getStringExtra(Constants.BROADCAST_UN_IGNORE_USER));
        }
    }
}
