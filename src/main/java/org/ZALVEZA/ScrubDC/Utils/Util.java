/*
 * Holds process-wide static state (the registered activity, the CoreService and an id counter) and
 * offers helpers built on it. These show toasts and look up strings through the stored activity,
 * pick the theme from the dark-theme setting, log under one tag, filter typed input and parse chat
 * lines.
 */
package org.ZALVEZA.ScrubDC.Utils;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Service.CoreService;

/**
 * Static helpers shared across the app. initStaticVariables must run first, because most of them
 * go through the kept activity.
 */
public class Util {
    private static final String LOG_TAG = "ScrubDC";

    private static Activity activity;
    private static CoreService coreService;
    private static final AtomicInteger lastId = new AtomicInteger(0);

    /**
     * Drop the protocol's separators as they are typed.
     */
    public static final InputFilter[] filterPipesAndDollarsArray = new InputFilter[]{createFilter("|$")};
    public static final InputFilter[] filterPipesDollarsAndSpacesArray = new InputFilter[]{createFilter("|$ ")};

    private static InputFilter createFilter(final String dropped) {
        // Removes every character listed in dropped from the inserted range; pasting "a|b$"
        // through the pipes-and-dollars filter inserts "ab".
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (dropped.indexOf(c) < 0) {
                    kept.append(c);
                }
            }
            // null keeps the source unchanged
            return kept.length() == end - start ? null : kept.toString();
        };
    }

    public static void initStaticVariables(Activity mainActivity) {
        activity = mainActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setTheme(Activity target) {
        // Takes effect only when called before the activity sets its content view. A setting that
        // was never stored falls back to false, the light theme.
        boolean dark = PreferenceManager.getDefaultSharedPreferences(target)
                .getBoolean(Constants.SETTINGS_DARK_THEME, false);
        target.setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme);
    }

    public static String getString(int resId) {
        return activity.getString(resId);
    }

    public static void ShowToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public static void ShowToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void Log(String message) {
        android.util.Log.d(LOG_TAG, message);
    }

    public static void Log(String message, Exception e) {
        android.util.Log.e(LOG_TAG, message, e);
    }

    /**
     * A new id on each call, unique within the process.
     */
    public static int getID() {
        // incrementAndGet makes the first id 1 and keeps ids distinct across threads; past
        // Integer.MAX_VALUE it wraps to negative values.
        return lastId.incrementAndGet();
    }

    public static void setCoreService(CoreService service) {
        coreService = service;
    }

    public static CoreService getCoreService() {
        return coreService;
    }

    /**
     * "nick" for a chat line "&lt;nick&gt; text", "" for any other line.
     */
    public static String getUsernameFromChatString(String text) {
        if (text == null || !text.startsWith("<")) {
            return "";
        }
        int end = text.indexOf("> ");
        // end > 1 rejects an empty nick: "<> hi" gives "", "<bob> hi" gives "bob", and a line with
        // no "> " gives "".
        return end > 1 ? text.substring(1, end) : "";
    }

    /**
     * The time now in the given SimpleDateFormat pattern.
     */
    public static String getDateFromFormat(String pattern) {
        // Builds a new SimpleDateFormat on each call, using the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
