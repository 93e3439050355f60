package org.ZALVEZA.ScrubDC.Broadcast;

/**
 * Requests addressed to one hub's tab.
 */
public interface HubListener {
    void openPM(String username);

    void onSendPrivateMessage(String recipient, String message);

    void onCancelPassword();

    void onSubmitPassword(String password);
}
