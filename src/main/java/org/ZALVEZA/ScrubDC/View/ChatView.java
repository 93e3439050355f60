package org.ZALVEZA.ScrubDC.View;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayDeque;

import org.ZALVEZA.ScrubDC.Models.MagnetLink;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.Util;

/**
 * Chat text of a hub or private message tab: one line per AppendText, optional timestamp and IP in
 * front, clickable web and magnet links, and at most CHAT_VIEW_MAX_CHAT_LINES lines.
 */
public class ChatView extends TextView {
    private static final int OP_COLOR = Color.parseColor("#5ba617");
    private static final String IP_MARKER = "IP";

    private final SpannableStringBuilder chatText = new SpannableStringBuilder();
    // Length of each line kept, counting the newline in front of every line but the first.
    private final ArrayDeque<Integer> lineLengths = new ArrayDeque<>();

    private boolean showTimestamp;
    private String timestampFormat = "";

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChatViewDetails(int hubId, boolean showTimestamp, String format) {
        this.showTimestamp = showTimestamp;
        this.timestampFormat = format == null ? "" : format;
    }

    public void AppendText(String text) {
        AppendText(text, false, "");
    }

    public void AppendText(String text, boolean isOp, String ip) {
        SpannableStringBuilder line = new SpannableStringBuilder(lineLengths.isEmpty() ? "" : "\n");
        int start = line.length();
        line.append(createPrefix(ip)).append(createLinks(text));
        if (isOp) {
            line.setSpan(new ForegroundColorSpan(OP_COLOR), start, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        chatText.append(line);
        lineLengths.addLast(line.length());

        while (lineLengths.size() > Constants.CHAT_VIEW_MAX_CHAT_LINES) {
            // The oldest line goes along with the newline in front of the line after it.
            int removed = lineLengths.removeFirst() + 1;
            lineLengths.addFirst(lineLengths.removeFirst() - 1);
            chatText.delete(0, removed);
        }
        setText(chatText);
    }

    /**
     * The time in the hub's pattern; an "IP" marker at its start puts "[ip]" first.
     */
    private String createPrefix(String ip) {
        if (!showTimestamp) {
            return "";
        }
        String prefix = "";
        String pattern = timestampFormat;
        if (pattern.startsWith(IP_MARKER)) {
            pattern = pattern.substring(IP_MARKER.length()).trim();
            if (ip != null && ip.length() > 0) {
                prefix = "[" + ip + "] ";
            }
        }
        if (pattern.length() > 0) {
            prefix += Util.getDateFromFormat(pattern) + " ";
        }
        return prefix;
    }

    /**
     * Links web addresses, and shows each magnet link by its formatted name linked to the link.
     */
    private SpannableStringBuilder createLinks(String text) {
        SpannableStringBuilder line = new SpannableStringBuilder(text);
        Linkify.addLinks(line, Linkify.WEB_URLS);

        int searchFrom = 0;
        for (MagnetLink magnet : MagnetLink.getMagnetLinksFromString(text)) {
            String original = magnet.getOriginalStringSequence();
            int start = line.toString().indexOf(original, searchFrom);
            if (start < 0) {
                continue;
            }
            int end = start + original.length();
            for (URLSpan span : line.getSpans(start, end, URLSpan.class)) {
                line.removeSpan(span);
            }
            String name = magnet.getFormattedName();
            line.replace(start, end, name);
            line.setSpan(new URLSpan(original), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchFrom = start + name.length();
        }
        return line;
    }
}
