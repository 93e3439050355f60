package org.ZALVEZA.ScrubDC.Broadcast;

/**
 * Requests from the tabs to the activity that holds them.
 */
public interface HubsActivityListener {
    void onTitleUpdate(int tabId, String title);

    void onPasswordRequest(int hubId);

    void onMenuUpdate(int hubId);
}
