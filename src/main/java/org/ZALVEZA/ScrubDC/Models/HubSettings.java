/*
 * Holds one hub's connection and identity settings: id, address, port, SSL flag, username,
 * description, share size, password and email. The constructor sets all fields once, and
 * afterwards they are only read through getters.
 */
package org.ZALVEZA.ScrubDC.Models;

/**
 * Class that represents the settings of a hub
 */
public class HubSettings
{
    private String address;
    private int port;
    private String username;
    private int hubid;
    private boolean usingSSL;
    private String description;
    private long sharesize;
    private String password;
    private String email;

    /**
     * Arguments run id, address, port, SSL flag, then username, so callers must follow this order
     * rather than the field order, where username comes before the id.
     */
    public HubSettings(int newHubID, String newAdress, int newPort, boolean newUsingSSL, String newUsername, String newDescription, long newSharesize, String newPassword, String newEmail)
    {
        hubid = newHubID;
        address = newAdress;
        port = newPort;
        username = newUsername;
        usingSSL = newUsingSSL;
        description = newDescription;
        sharesize = newSharesize;
        password = newPassword;
        email = newEmail;
    }


    public String getAddress()
    {
        return address;
    }

    public int getPort()
    {
        return port;
    }

    public boolean isUsingSSL()
    {
        return usingSSL;
    }

    public String getUsername()
    {
        return username;
    }

    public String getDescription()
    {
        return description;
    }

    public long getShareSize()
    {
        return sharesize;
    }

    public String getEmail()
    {
        return email;
    }

    public int getHubId()
    {
        return hubid;
    }

    public String getPassword() { return password; }
}
