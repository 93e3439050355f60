/*
 * Drops broadcasts tagged with another hub id, then maps each of four actions to one HubListener
 * call, passing the string extras on as they arrive.
 */
package org.ZALVEZA.ScrubDC.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ZALVEZA.ScrubDC.Utils.Constants;

/**
 * Turns password and private message broadcasts for one hub into listener calls; broadcasts for
 * other hubs are ignored.
 */
public class HubReceiver extends BroadcastReceiver {
    private final int hubId;
    private final HubListener listener;

    public HubReceiver(int hubId, HubListener listener) {
        this.hubId = hubId;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a server id reads as -1, so it only reaches a receiver built for hub
        // -1.
        if (intent.getIntExtra(Constants.BROADCAST_SERVER_ID, -1) != hubId) {
            return;
        }
        String action = intent.getAction();
        // An action outside these four falls through with no call.
        if (Constants.BROADCAST_CANCEL_PASSWORD.equals(action)) {
            listener.onCancelPassword();
        } else if (Constants.BROADCAST_SUBMIT_PASSWORD.equals(action)) {
            listener.onSubmitPassword(intent.getStringExtra(Constants.BROADCAST_SUBMIT_PASSWORD));
        } else if (Constants.BROADCAST_SEND_PM.equals(action)) {
            // The recipient travels under BROADCAST_USER_UPDATE and the text under the action's
            // own name, so senders must use these two keys.
            listener.onSendPrivateMessage(intent.getStringExtra(Constants.BROADCAST_USER_UPDATE),
                    intent.getStringExtra(Constants.BROADCAST_SEND_PM));
        } else if (Constants.BROADCAST_OPEN_PM.equals(action)) {
            listener.openPM(intent.getStringExtra(Constants.BROADCAST_OPEN_PM));
        }
    }
}
