/*
 * Runs as a bound Android service that owns every hub connection and takes commands from clients
 * over a Messenger. IncomingHandler reads each Message's what as a command code, arg1 as the hub
 * id and obj as the payload. It forwards the command to that hub's hubConstruct in the hubs map. A
 * hub must first be registered with its reply Messenger; start, send, password, reconnect and stop
 * commands for ids not in the map are dropped. The first bind puts the service in the foreground
 * with a low-priority ongoing notification. Unbinding closes all connections, empties the map and
 * leaves the foreground.
 */
package org.ZALVEZA.ScrubDC.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;

import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.Models.HubSettings;
import org.ZALVEZA.ScrubDC.Models.PrivateMessageMessage;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_DEREGISTER_HANDLER;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_RECONNECT;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_REGISTER_HANDLER;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_SEND_MESSAGE;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_SEND_PRIVATE_MESSAGE;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_SEND_RAW_MESSAGE;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_START_CONNECTION;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_STOP_CONNECTION;
import static org.ZALVEZA.ScrubDC.Utils.Constants.MESSAGE_TYPE_HUB_SUBMIT_PASSWORD;

public class CoreService extends Service {
    /**
     * Clients get this Messenger's binder from onBind. Every message they send is queued to
     * IncomingHandler, which runs on the Looper of the thread that constructs the service.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int hubId = msg.arg1;
            Object data = msg.obj;

            // Each case checks containsKey first, so a command for an id that was never
            // registered, or was deregistered, does nothing. Codes not listed here are ignored.
            // The casts expect obj to match the command: a HubSettings for start and reconnect, a
            // String for plain, raw and password sends, and a PrivateMessageMessage for private
            // messages.
            switch (msg.what) {
                case MESSAGE_TYPE_HUB_REGISTER_HANDLER:{
                    // Registering again under an existing id closes the old entry's connection
                    // before replacing it.
                    if (hubs.containsKey(hubId)) {
                        hubs.get(hubId).closeConnection();
                    }
                    // obj must be the client's Messenger. The new hubConstruct keeps it and passes
                    // it to each ConnectionThread it starts.
                    hubs.put(hubId, new hubConstruct(hubId, (Messenger) data));
                    break;
                }
                case MESSAGE_TYPE_HUB_DEREGISTER_HANDLER: {
                    if (hubs.containsKey(hubId)) {
                        hubs.remove(hubId);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_START_CONNECTION: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.startConnection((HubSettings) data);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_SEND_MESSAGE: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.sendMessage((String) data);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_SEND_RAW_MESSAGE: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.sendRawMessage((String) data);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_STOP_CONNECTION: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.closeConnection();
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_RECONNECT: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.reconnect((HubSettings) data);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_SUBMIT_PASSWORD: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.sendPassword((String)data);
                    }
                    break;
                }
                case MESSAGE_TYPE_HUB_SEND_PRIVATE_MESSAGE: {
                    if (hubs.containsKey(hubId)) {
                        hubConstruct h = hubs.get(hubId);
                        h.sendPrivateMessage((PrivateMessageMessage)data);
                    }
                    break;
                }
            }

        }
    }

    /**
     * Maps hub id to its connection holder. Closed and cleared on unbind.
     */
    private HashMap<Integer, hubConstruct> hubs = new HashMap<>();
    /**
     * Counts onBind calls. The foreground setup runs only while the count is still zero, that is,
     * on the first bind.
     */
    private int bindCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        if (bindCount == 0) {
            setupForeground();
        }
        bindCount++;
        return mMessenger.getBinder();
    }

    private void setupForeground() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notificationicon)
                        .setContentTitle(Util.getString(R.string.app_name))
                        .setOngoing(true)
                        .setContentText(Util.getString(R.string.notification_title));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the notification is marked secret, so it is hidden on a secure
            // lock screen, and it is given minimum priority.
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET)
                    .setPriority(NotificationCompat.PRIORITY_MIN);

        }

        Intent resultIntent = new Intent(this, HubsActivity.class);
        mBuilder.setAutoCancel(true);
        resultIntent.addCategory("Something here");
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this,0,resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        // startForeground marks the service as foreground and shows the built notification under
        // id 2. Util is then handed this instance.
        startForeground(2, mBuilder.build());
        Util.setCoreService(this);
    }

    /**
     * Reports whether an id is registered in hubs, not whether a connection is open. A registered
     * hub that was never started, or was stopped, still returns true.
     */
    public boolean isConnectedToHub(int HubId) {
        return hubs.containsKey(HubId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last client is gone, so each hub's connection is closed before its entry is dropped.
        // Returning false means onRebind won't be called.
        for (hubConstruct h : hubs.values()) {
            h.closeConnection();
        }
        hubs.clear();
        // Passing true also removes the notification shown by setupForeground.
        stopForeground(true);
        return false;
    }

}
