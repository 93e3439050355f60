/*
 * Holds a favourite hub's name and id, which stay fixed, and its auto-connect flag, the only
 * mutable field, which toggleAutoConnect inverts on each call.
 */
package org.ZALVEZA.ScrubDC.Models;

public class FavouriteHub
{

    private String name;
    private int id;
    private boolean autoConnect;

    public FavouriteHub(String name, int id, boolean ac) {
        this.name = name;
        this.id = id;
        this.autoConnect = ac;
    }

    public String getName() {
        return this.name;
    }

    public int getID() {
        return this.id;
    }

    public boolean getAutoConnect() {
        return this.autoConnect;
    }

    public void toggleAutoConnect() {
        this.autoConnect = !this.autoConnect;
    }
}
