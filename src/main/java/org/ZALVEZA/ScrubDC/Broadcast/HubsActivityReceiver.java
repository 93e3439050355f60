/*
 * Maps three broadcast actions to HubsActivityListener calls. Unlike the per-hub receivers it does
 * not filter by hub id, so broadcasts for any hub reach one instance.
 */
package org.ZALVEZA.ScrubDC.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ZALVEZA.ScrubDC.Utils.Constants;

/**
 * Turns title, password and menu broadcasts into listener calls. Private message notifications
 * are left to Components.NotificationManager.
 */
public class HubsActivityReceiver extends BroadcastReceiver {
    private final HubsActivityListener listener;

    public HubsActivityReceiver(HubsActivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the branches, because each comparison starts from the
        // constant.
        String action = intent.getAction();
        if (Constants.BROADCAST_TITLE_UPDATE.equals(action)) {
            // The tab id is read from the extra keyed by the action name itself, not from
            // BROADCAST_SERVER_ID; a missing id arrives as -1.
            listener.onTitleUpdate(intent.getIntExtra(Constants.BROADCAST_TITLE_UPDATE, -1),
                    intent.getStringExtra(Constants.BROADCAST_NEW_TITLE));
        } else if (Constants.BROADCAST_REQUEST_PASSWORD.equals(action)) {
            listener.onPasswordRequest(intent.getIntExtra(Constants.BROADCAST_SERVER_ID, -1));
        } else if (Constants.BROADCAST_MENU_UPDATE.equals(action)) {
            listener.onMenuUpdate(intent.getIntExtra(Constants.BROADCAST_SERVER_ID, -1));
        }
    }
}
