/*
 * Holds one saved hub's connection and chat settings in memory and serves them through the
 * HubPreferences getters. The constructor takes the port from the address text after the first
 * colon and otherwise keeps Constants.DEFAULT_PORT. updatePreferences then fills the nick,
 * description and email from the app's default shared preferences while they are still empty, and
 * rereads the timestamp settings on every call. The ignore list is a list of names. setIgnoreList
 * loads it from a '$'-joined string, and userIgnored and userUnIgnored write it back in full
 * through FavouritesDatabase, keyed by the hub ID, whenever they change it.
 */
package org.ZALVEZA.ScrubDC.Models.HubPreferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;

@SuppressWarnings("unused")
public class SavedHubPreferences implements HubPreferences, UserIgnoreHandler {
    private int hubID;
    private String hubName;
    private String hubAddress;
    /**
     * An empty string means unset, which lets updatePreferences fill in the global value; the same
     * holds for description and email.
     */
    private String username = "";
    private String password = "";
    private String description = "";
    private String email = "";

    private long shareSize = 0;
    private int shareType = 0x0;
    /**
     * Set only in the constructor from hubAddress; setHubAddress does not change it.
     */
    private int port;
    private boolean useSSL = false;
    private int val1 = 0x0;
    private int val2 = 0x0;

    private boolean showJoins = false;
    private boolean showParts = false;

    /**
     * In-memory copy of the ignore list; the stored copy is rewritten whole from getIgnoreList on
     * each add or remove.
     */
    private ArrayList<String> ignoredUsers;

    private boolean showTimestamp = true;
    private String dateTimeFormat = "HH:mm:ss";

    public SavedHubPreferences(int id, String hubName, String hubAddress) {
        hubID = id;
        this.hubName = hubName;
        this.hubAddress = hubAddress;
        ignoredUsers = new ArrayList<>();

        port = Constants.DEFAULT_PORT;
        // Only the text after the first colon is parsed, so "host:411" gives 411. For "host:abc"
        // or "a:1:2" parseInt throws, the exception is swallowed and the default port stays.
        if (hubAddress.contains(":")) {
            String portText = hubAddress.substring(hubAddress.indexOf(":") + 1);
            try {
                port = Integer.parseInt(portText);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Per-hub identity values take precedence: each one is copied from the global settings only
     * while it is still the empty string. Timestamp visibility and format are overwritten from the
     * global settings on every call. The settings are read through the context from
     * Util.getActivity().
     */
    public void updatePreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Util.getActivity());
        if (username.equals("")) {
            username = sharedPref.getString("general_nick", "");
        }

        if (description.equals("")) {
            description = sharedPref.getString("general_description", "");
        }

        if (email.equals("")) {
            email = sharedPref.getString("general_email", "");
        }

        showTimestamp = sharedPref.getBoolean("general_show_timestamp", true);
        dateTimeFormat = sharedPref.getString("general_timestamp_format", "HH:mm:ss");
    }

    public int getHubId() {
        return hubID;
    }

    public String getHubName() {
        return hubName;
    }

    /**
     * Without the port, the colon and the text after it are removed, so "host:411" gives "host".
     * An address with no colon is returned unchanged either way.
     */
    public String getHubAddress(boolean withPort) {
        if (withPort) {
            return hubAddress;
        } else {
            if (hubAddress.contains(":")) {
                String portText = hubAddress.substring(hubAddress.indexOf(":") + 1);
                return hubAddress.replace(":" + portText, "");
            }
        }
        return hubAddress;
    }


    /**
     * Does not parse the port again, so getPort keeps the value derived from the constructor's
     * address.
     */
    public void setHubAddress(String hubAddress) {
        this.hubAddress = hubAddress;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public long getShareSize() {
        return shareSize;
    }

    public void setShareSize(long shareSize) {
        this.shareSize = shareSize;
    }

    @Override
    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public boolean getUseSSL() {
        return useSSL;
    }

    public int getVal1() {
        return val1;
    }

    public void setVal1(int val1) {
        this.val1 = val1;
    }

    public int getVal2() {
        return val2;
    }

    public void setVal2(int val2) {
        this.val2 = val2;
    }

    @Override
    public boolean getShowTimestamp() {
        return showTimestamp;
    }

    @Override
    public String getTimestampFormat() {
        return dateTimeFormat;
    }

    @Override
    public boolean getJoins() {
        return showJoins;
    }

    public void setJoins(boolean showJoins) {
        this.showJoins = showJoins;
    }

    @Override
    public boolean getParts() {
        return showParts;
    }

    public void setParts(boolean showParts) {
        this.showParts = showParts;
    }
    
    /**
     * Splits on the '$' that getIgnoreList writes after each name. "a$b$" adds a and b, because
     * String.split drops the trailing empty piece. Names are appended without a duplicate check,
     * and an empty string adds nothing.
     */
    public void setIgnoreList(String ignoreList) {
        if (ignoreList.equals("")) {
            return;
        }
        String[] usernames = ignoreList.split("\\$");
        Collections.addAll(ignoredUsers, usernames);
    }

    /**
     * Does nothing if the name is already listed; otherwise it adds the name and saves the whole
     * list for this hub ID.
     */
    public void userIgnored(String username) {
        if (isUserIgnored(username)) {
            return;
        }
        ignoredUsers.add(username);
        new FavouritesDatabase(Util.getActivity()).updateIgnoreList(hubID, getIgnoreList());
    }

    /**
     * Does nothing if the name is absent. ArrayList.remove(Object) removes only the first equal
     * entry before the list is saved.
     */
    public void userUnIgnored(String username) {
        if (!isUserIgnored(username)) {
            return;
        }
        ignoredUsers.remove(username);
        new FavouritesDatabase(Util.getActivity()).updateIgnoreList(hubID, getIgnoreList());
    }

    /**
     * Exact, case-sensitive match via String.equals.
     */
    public boolean isUserIgnored(String username) {
        for (String user : ignoredUsers) {
            if (user.equals(username)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Every name is followed by '$', so two names give "a$b$" and an empty list gives the empty
     * string. setIgnoreList parses this same format.
     */
    public String getIgnoreList() {
        String output = "";
        for (String ignoredUser : ignoredUsers) {
            output += ignoredUser + "$";
        }
        return output;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }
}
