package org.ZALVEZA.ScrubDC.Models;

/**
 * A private message's other party and its text. A null message only opens the tab.
 */
public class PrivateMessageMessage
{
    private String username;
    private String message;

    public PrivateMessageMessage(String username, String message)
    {
        this.username = username;
        this.message = message;
    }

    public String getUsername()
    {
        return this.username;
    }

    public String getMessage()
    {
        return this.message;
    }
}
