/*
 * Pairs an int type code, for which USER_CONNECTED and USER_DISCONNECTED are defined, with an info
 * string; both are fixed once built.
 */
package org.ZALVEZA.ScrubDC.Models;

public class UserUpdate
{
    public static final int USER_CONNECTED = 1;
    public static final int USER_DISCONNECTED = 3;

    private int type;
    private String infoString;

    public int getType()
    {
        return this.type;
    }

    public String getInfoString()
    {
        return this.infoString;
    }

    public UserUpdate(int type, String infoString)
    {
        this.type = type;
        this.infoString = infoString;
    }
}
