/*
 * A saveable screen that edits copies of settings. Each copy's key is the setting's key with a
 * prefix, so the screen's preferences use prefixed keys. Opening copies each setting into its
 * copy, and saving copies it back; discarding leaves the settings as they were.
 */
package org.ZALVEZA.ScrubDC.Activity.Skeleton;

import android.content.SharedPreferences;

import org.ZALVEZA.ScrubDC.R;

public abstract class SaveableSharedPreferencesActivity extends SaveablePreferencesActivity {

    private String prefix = "";

    protected void setPrefixName(String prefix) {
        this.prefix = prefix;
    }

    @Override
    protected int backConfirmMessage() {
        return R.string.settings_back_confirm;
    }

    protected String addPrefixToSettingsKey(String key) {
        return prefix + key;
    }

    /**
     * Copies key into its prefixed copy when opening, or the copy back into key when saving,
     * using defaultValue when the source is missing.
     */
    protected void putStringWrapper(SharedPreferences.Editor editor, SharedPreferences prefs, String key,
                                    String defaultValue, boolean saving) {
        String from = saving ? addPrefixToSettingsKey(key) : key;
        String to = saving ? key : addPrefixToSettingsKey(key);
        editor.putString(to, prefs.getString(from, defaultValue));
    }

    protected void putBooleanWrapper(SharedPreferences.Editor editor, SharedPreferences prefs, String key,
                                     boolean defaultValue, boolean saving) {
        String from = saving ? addPrefixToSettingsKey(key) : key;
        String to = saving ? key : addPrefixToSettingsKey(key);
        editor.putBoolean(to, prefs.getBoolean(from, defaultValue));
    }
}
