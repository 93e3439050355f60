package org.ZALVEZA.ScrubDC.Components;

import android.os.Message;
import android.os.Messenger;

/**
 * Sends one Message to a Messenger off the calling thread. Any failure, such as the remote end
 * being gone, is swallowed.
 */
public class sendMessageOnAnotherThread extends Thread
{
    Message m;
    Messenger msgr;

    public sendMessageOnAnotherThread(Message message, Messenger messenger)
    {
        this.m = message;
        this.msgr = messenger;
    }
    public void run()
    {
        try
        {
            msgr.send(m);
        } catch (Exception e)
        {
            // delivery failures are ignored
        }
    }
}
