/*
 * Forwards hubs update broadcasts to a FavouriteListener and ignores intents with any other
 * action.
 */
package org.ZALVEZA.ScrubDC.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ZALVEZA.ScrubDC.Utils.Constants;

/**
 * Passes the hubs update broadcast on to its listener.
 */
public class FavouritesReceiver extends BroadcastReceiver {
    private final FavouriteListener listener;

    public FavouritesReceiver(FavouriteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side means a null action matches nothing and does not
        // throw.
        if (Constants.INTENT_HUBS_UPDATE.equals(intent.getAction())) {
            listener.onHubUpdate();
        }
    }
}
