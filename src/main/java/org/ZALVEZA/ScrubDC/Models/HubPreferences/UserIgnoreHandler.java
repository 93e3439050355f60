package org.ZALVEZA.ScrubDC.Models.HubPreferences;

/**
 * Contract for tracking which user names are ignored and exporting the list as text.
 */
public interface UserIgnoreHandler {
    void userIgnored(String username);
    void userUnIgnored(String username);
    boolean isUserIgnored(String username);

    String getIgnoreList();
}
