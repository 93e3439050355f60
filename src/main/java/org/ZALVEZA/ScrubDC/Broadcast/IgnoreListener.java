package org.ZALVEZA.ScrubDC.Broadcast;

/**
 * Told when a user of one hub is ignored or no longer ignored.
 */
public interface IgnoreListener {
    void userIgnored(String username);

    void userUnIgnored(String username);
}
