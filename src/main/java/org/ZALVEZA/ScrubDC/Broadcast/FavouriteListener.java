package org.ZALVEZA.ScrubDC.Broadcast;

/**
 * Told when the saved hubs change.
 */
public interface FavouriteListener {
    void onHubUpdate();
}
