package org.ZALVEZA.ScrubDC.Models;

import android.os.Handler;
import android.os.Message;

import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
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
    /**
     * msg.what picks the HubTab callback, and msg.obj must be of the cast type for that code, or a
     * ClassCastException is thrown. Codes without a case here go to Handler's default handling.
     */
    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 8:
                hub.OnTitleChange((String) msg.obj);
                break;
            case 9:
                hub.OnUserUpdate((UserUpdate) msg.obj);
                break;
            case 5:
                hub.OnAddText((String) msg.obj);
                break;
            case 7:
                hub.OnStateChanged((String) msg.obj);
                break;
            case 10:
                hub.onOpList((String) msg.obj);
                break;
            case 11:
                hub.onIpList((String) msg.obj);
                break;
            case 12:
                hub.onPrivateMessage((PrivateMessageMessage) msg.obj);
                break;
            // Code 6 carries no payload, so msg.obj is not read.
            case 6:
                hub.onPasswordRequested();
                break;
            case 17:
                hub.onNewUserCommand((UserCommand) msg.obj);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
