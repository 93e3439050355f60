/*
 * Holds one hub's connection for CoreService: the hub id, the client's reply Messenger and at most
 * one ConnectionThread. Every send, password and reconnect call forwards to that thread, and does
 * nothing until startConnection has created one.
 */
package org.ZALVEZA.ScrubDC.Service;

import android.os.Messenger;

import org.ZALVEZA.ScrubDC.Components.ConnectionThread;
import org.ZALVEZA.ScrubDC.Models.HubSettings;
import org.ZALVEZA.ScrubDC.Models.PrivateMessageMessage;

class hubConstruct {
    private ConnectionThread connectionThread;
    private Messenger mMessenger;
    private int HubId;

    public hubConstruct(int HubId, Messenger mMessenger) {
        this.HubId = HubId;
        this.mMessenger = mMessenger;
    }

    public void startConnection(HubSettings settings) {
        // Starting again replaces the thread. The old one is told to disconnect, then a new
        // ConnectionThread with the same Messenger is created and started.
        if (connectionThread != null) {
            connectionThread.disconnect();
        }
        connectionThread = new ConnectionThread(settings, mMessenger);
        connectionThread.start();
    }

    public void closeConnection() {
        if (connectionThread != null) {
            connectionThread.disconnect();
        }
    }

    public void reconnect(HubSettings settings) {
        if (connectionThread != null) {
            // The new settings go to the running thread before it is interrupted. With no thread
            // yet, reconnect does nothing and no connection starts.
            connectionThread.reconnect(settings);
            connectionThread.interrupt();
        }
    }

    public void sendMessage(String message) {
        if (connectionThread != null) {
            connectionThread.sendMessage(message);
        }
    }
    public void sendRawMessage(String message) {
        if (connectionThread != null) {
            connectionThread.sendRawMessage(message);
        }
    }

    public void sendPassword(String password) {
        if (connectionThread != null) {
            connectionThread.submitPassword(password);
        }
    }

    public void sendPrivateMessage(PrivateMessageMessage message) {
        if (connectionThread != null) {
            connectionThread.sendPrivateMessage(message.getUsername(), message.getMessage());
        }
    }


}
