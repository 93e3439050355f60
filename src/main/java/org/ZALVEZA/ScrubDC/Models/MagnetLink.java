/*
 * Holds one magnet link's hash, file name, byte size and exact matched text, and parses chat text
 * into such links. getMagnetLinksFromString finds each "magnet:?" run up to the next space, splits
 * its query on "&" and reads the xt, xl and dn fields. getFormattedName then shows the name and
 * size in binary units through User.humanReadableByteCount.
 */
package org.ZALVEZA.ScrubDC.Models;

import android.net.UrlQuerySanitizer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Class for representing magnet: links
 */
public class MagnetLink
{
    private String hash;
    private String fileName;
    private long fileSize;
    private String originalStringSequence;

    public MagnetLink(String hash, String filename, long filesize, String originalStringSequence)
    {
        this.hash = hash;
        this.fileName = filename;
        this.fileSize = filesize;
        this.originalStringSequence = originalStringSequence;
    }

    public String getHash()
    {
        return this.hash;
    }

    public String fileName()
    {
        return this.fileName;
    }

    public long getFileSize()
    {
        return this.fileSize;
    }

    public String getOriginalStringSequence()
    {
        return this.originalStringSequence;
    }

    public String getFormattedName()
    {
        return "[MAGNET] " + this.fileName + " (" + User.humanReadableByteCount(this.fileSize, false) + ")";
    }

    /**
     * Parses a string to see if it contains any magnet: links and then returns them as an array of MagnetLinks
     */
    public static MagnetLink[] getMagnetLinksFromString(String text)
    {
        UrlQuerySanitizer uqs = new UrlQuerySanitizer();
        ArrayList<MagnetLink> links = new ArrayList<>();
        Pattern p = Pattern.compile("magnet:\\?[^ ]*");
        Matcher m = p.matcher(text);
        while(m.find())
        {
            String link = m.group();
            // Drops the 8 characters of "magnet:?", leaving only the query.
            String query = link.substring(8);
            String[] parts = query.split("&");
            // A link needs at least three fields. Links missing any of xt, dn or a numeric xl are
            // dropped below, and when a field repeats, the last one wins.
            if(parts.length > 2)
            {
                String hash = "";
                String fn = "";
                long fs = 0;
                boolean hasHash = false;
                boolean hasFN = false;
                boolean hasFS = false;
                for(String p1 : parts)
                {
                    if(p1.startsWith("xt="))
                    {
                        hasHash = true;
                        hash = p1.substring(3);
                    }
                    else if(p1.startsWith("xl="))
                    {
                        try
                        {
                            // An xl that is not a valid long leaves hasFS false, so the link is
                            // skipped.
                            fs = Long.parseLong(p1.substring(3));
                            hasFS = true;
                        } catch (Exception e) {}
                    }
                    else if(p1.startsWith("dn="))
                    {
                        hasFN = true;
                        p1 = p1.substring(3);
                        // Decoded twice so that a name escaped twice comes out plain; for example,
                        // "a%2520b" becomes "a%20b" and then "a b".
                        fn = uqs.unescape(uqs.unescape(p1));
                    }
                }
                if(hasHash && hasFN && hasFS)
                {
                    links.add(new MagnetLink(hash, fn, fs, link));
                }
            }
        }
        return links.toArray(new MagnetLink[links.size()]);
    }
}
