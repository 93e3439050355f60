/*
 * Read-only view of one hub connection's settings: user identity, port and SSL flag, chat display
 * options, password and share figures.
 */
package org.ZALVEZA.ScrubDC.Models.HubPreferences;

public interface HubPreferences {

    String getUsername();
    String getDescription();
    String getEmail();
    int getPort();
    boolean getUseSSL();
    boolean getShowTimestamp();
    String getTimestampFormat();
    boolean getJoins();
    boolean getParts();

    String getPassword();

    long getShareSize();
    int getShareType();
}
