/*
 * Holds one hub peer's name, share size, profile fields, op and ignore flags and IP, with the
 * username fixed at construction. A new User starts as non-op with IP "?", and makeOP and updateIp
 * change these later; op status can be set but never cleared. Share sizes are formatted through
 * the static humanReadableByteCount, which MagnetLink also uses.
 */
package org.ZALVEZA.ScrubDC.Models;

import java.util.Locale;

/**
 * Class that represents a peer in a Hub.
 */
public class User
{
    private String username;
    private long shareSize;
    private String description;
    private String tag;
    private boolean isOp;
    private String email;
    private String ip;
    private boolean isIgnored;

    public String getUsername()
    {
        return username;
    }

    public boolean isOp()
    {
        return isOp;
    }

    public long getRawShareSize()
    {
        return shareSize;
    }

    public String getDescription()
    {
        return description;
    }

    public String getTag()
    {
        return tag;
    }

    public String getEmail()
    {
        return email;
    }

    public String getIp()
    {
        return this.ip;
    }

    public boolean isIgnored() {
        return this.isIgnored;
    }

    public void setIsIgnored(boolean isIgnored) {
        this.isIgnored = isIgnored;
    }

    public void updateIp(String ip)
    {
        this.ip = ip;
    }

    public void makeOP()
    {
        isOp = true;
    }

    public void updateDetails(long shareSz, String description, String tag, String email)
    {
        this.shareSize = shareSz;
        this.description = description;
        this.tag = tag;
        this.email = email;
    }

    public String getHumanReadableShareSize()
    {
        return humanReadableByteCount(shareSize, false);
    }

    /**
     * Values below the unit print as plain bytes, so 512 gives "512 B". Otherwise exp is the whole
     * power of the unit and picks the prefix: 1536 with si false gives exp 1, prefix "Ki" and
     * "1.50 KiB". Locale.US keeps a dot as the decimal separator.
     */
    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format(Locale.US, "%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public User(String username, long sharesize, String description, String tag, String email, boolean isIgnored)
    {
        this.username = username;
        this.shareSize = sharesize;
        this.description = description;
        this.tag = tag;
        this.isOp = false;
        this.email = email;
        this.ip = "?";
        this.isIgnored = isIgnored;
    }
}
