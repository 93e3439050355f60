/*
 * Receives Messages from the core service and turns each into a call on the HubTab given at
 * construction. It chooses the callback by msg.what and casts msg.obj to the type that callback
 * expects. As a Handler, it runs handleMessage on the thread of the Looper it was created with, so
 * the HubTab is called from that thread. Any what value not listed falls through to the base
 * Handler.
 */
package org.ZALVEZA.ScrubDC.Models;

import android.os.Handler;
import android.os.Message;

import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.View.Tab.HubTab;

/**
 * Used to handle messages passed from the core service to the hub windows
 */
public class IncomingHandler extends Handler
{
    private HubTab hub;

    public IncomingHandler(HubTab h)
    {
        hub = h;
    }
    @Override
    public void handleMessage(Message msg)
    {
        // For each what value, the sender must put the matching type in msg.obj, otherwise the
        // cast throws ClassCastException; a null obj passes the cast.
        switch(msg.what)
        {
            case Constants.MESSAGE_TYPE_CONNECTION_TITLE_CHANGE:
                hub.OnTitleChange((String) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_USER_UPDATE:
                hub.OnUserUpdate((UserUpdate) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_ADD_TEXT:
                hub.OnAddText((String) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_STATE_CHANGE:
                hub.OnStateChanged((String) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_OP_LIST:
                hub.onOpList((String) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_IP_LIST:
                hub.onIpList((String) msg.obj);
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_PRIVATE_MESSAGE:
                hub.onPrivateMessage((PrivateMessageMessage) msg.obj);
                break;
            // The password request carries no payload, so msg.obj is not read.
            case Constants.MESSAGE_TYPE_CONNECTION_NEEDS_PASSWORD:
                hub.onPasswordRequested();
                break;
            case Constants.MESSAGE_TYPE_CONNECTION_USER_COMMAND:
                hub.onNewUserCommand((UserCommand) msg.obj);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
