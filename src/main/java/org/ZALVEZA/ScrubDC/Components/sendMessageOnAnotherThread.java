/*
 * Sends one Message through a Messenger from a new thread once start is called, so the caller does
 * not wait on send; calling run directly would send on the caller's thread.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.os.Message;
import android.os.Messenger;

public class sendMessageOnAnotherThread extends Thread
{
    Message message;
    Messenger messenger;

    public sendMessageOnAnotherThread(Message message, Messenger messenger)
    {
        this.message = message;
        this.messenger = messenger;
    }
    public void run()
    {
        try
        {
            messenger.send(message);
        } catch (Exception e)
        {
            // delivery failures are ignored
        }
    }
}
