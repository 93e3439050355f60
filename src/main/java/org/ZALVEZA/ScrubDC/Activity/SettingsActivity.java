/*
 * Edits general app settings that the preference screen writes straight into the default shared
 * preferences. onCreate keeps a snapshot of the starting values, so discarding means writing the
 * snapshot back, while saving only needs to close the screen. A listener registered while resumed
 * sets changed, which decides whether leaving asks save, discard or cancel. Checkboxes enable or
 * disable the preference that depends on them, and a timestamp pattern is rejected unless
 * SimpleDateFormat accepts it.
 */
package org.ZALVEZA.ScrubDC.Activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.text.SimpleDateFormat;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.BasePreferencesActivity;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class SettingsActivity extends BasePreferencesActivity {

    /**
     * Set by spChanged on any preference write while resumed; both the discard prompt and the save
     * toast depend on it.
     */
    private boolean changed = false;
    SharedPreferences.OnSharedPreferenceChangeListener spChanged;

    /**
     * Snapshot filled by captureInitialValues, kept over a recreation through the saved state, and
     * written back by unDoChanges.
     */
    private String startingUserName, startingDescription, startingEmail, startingShareSize, startingTimeStamp;
    private boolean startingFakeShare, startingUseTimeStamp, startingUseDarkTheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The snapshot is taken before the screen loads and before the change listener exists, so
        // it holds the values from before any edit made here. A recreated screen takes the first
        // snapshot back, and changed with it, in onRestoreInstanceState.
        captureInitialValues();

        addPreferencesFromResource(R.xml.settings_preferences);

        setupFakeShareCategory();
        setupTimestampFormatCategory();
        setupThemeSwitcherOption();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        myToolbar.setTitle(R.string.settings_title);
        // Reuses the favourite editor's menu; its action_save item is handled in
        // onOptionsItemSelected.
        myToolbar.inflateMenu(R.menu.new_favourite_activity_menu);
        myToolbar.setOnMenuItemClickListener(item -> onOptionsItemSelected(item));
        myToolbar.setNavigationOnClickListener(v -> showDiscardDialog());
    }

    // Show a message to the user whenever the dark theme option is changed
    private void setupThemeSwitcherOption() {
        CheckBoxPreference useDarkTheme = (CheckBoxPreference) findPreference("general_dark_theme");
        // The dialog only informs; returning true still stores the new theme value.
        useDarkTheme.setOnPreferenceChangeListener((preference, newValue) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.settings_theme_switch_message);
            builder.setPositiveButton(R.string.new_favourite_ok, null);
            builder.create().show();
            return true;
        });
    }

    private void captureInitialValues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        startingUserName = prefs.getString("general_nick", "");
        startingDescription = prefs.getString("general_description", "");
        startingEmail = prefs.getString("general_email", "");
        startingFakeShare = prefs.getBoolean("general_fake_share", false);
        startingShareSize = prefs.getString("general_fake_share_size", "0|0");
        startingUseDarkTheme = prefs.getBoolean("general_dark_theme", false);
        // When a key is missing, these defaults are what unDoChanges writes back, so a discard
        // leaves the key explicitly stored with the default.
        startingUseTimeStamp = prefs.getBoolean("general_show_timestamp", true);
        startingTimeStamp = prefs.getString("general_timestamp_format", "HH:mm:ss");
    }

    private void setupFakeShareCategory() {
        CheckBoxPreference enableFakeShare = (CheckBoxPreference) findPreference("general_fake_share");
        Preference shareSize = findPreference("general_fake_share_size");

        // Sets the starting enabled state from the checkbox; the listener added below keeps it in
        // step afterwards.
        shareSize.setEnabled(enableFakeShare.isChecked());

        addListenerForToggleablePreference(enableFakeShare, shareSize);
    }

    private void setupTimestampFormatCategory() {
        CheckBoxPreference enableTimestamp = (CheckBoxPreference) findPreference("general_show_timestamp");
        Preference timestampFormat = findPreference("general_timestamp_format");

        timestampFormat.setEnabled(enableTimestamp.isChecked());

        // Add a preference listener to check the timestamp is a valid input and let the user know if it isn't
        timestampFormat.setOnPreferenceChangeListener((pref, newValue) -> {
            try {
                // SimpleDateFormat throws IllegalArgumentException for a bad pattern, e.g. one
                // containing the unknown letter q. Returning false then refuses the value, so the
                // stored format stays the last one it accepted.
                new SimpleDateFormat((String) newValue);
                return true;
            } catch (Exception e) {
                Util.ShowToast("Invalid timestamp format");
                return false;
            }
        });

        addListenerForToggleablePreference(enableTimestamp, timestampFormat);
    }

    // Add a listener that toggles the second preference (dependent on the first) depending on the
    // value of the first preference
    private void addListenerForToggleablePreference(CheckBoxPreference toggler, Preference dependantPreference)
    {
        // For a CheckBoxPreference newValue is a Boolean. Setting this listener replaces any
        // change listener already on the checkbox, and returning true lets the value be stored.
        toggler.setOnPreferenceChangeListener((pref, newValue) -> {
            dependantPreference.setEnabled((Boolean) newValue);
            return true;
        });
    }

    // If we leave the activity without saving the data we need to reset the values back to their
    // initial state
    private void unDoChanges() {
        // Restores every snapshot value, including the theme flag, so a discard also undoes a
        // theme switch made here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("general_nick", startingUserName);
        editor.putString("general_description", startingDescription);
        editor.putString("general_email", startingEmail);
        editor.putBoolean("general_fake_share", startingFakeShare);
        editor.putString("general_fake_share_size", startingShareSize);
        editor.putBoolean("general_show_timestamp", startingUseTimeStamp);
        editor.putString("general_timestamp_format", startingTimeStamp);
        editor.putBoolean("general_dark_theme", startingUseDarkTheme);
        editor.apply();

        Util.ShowToast(R.string.new_favourite_changes_discared);
        finish();
    }

    private void showDiscardDialog() {
        if (changed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.settings_back_confirm);

            // Values were already written as they were edited, so saving only confirms and closes.
            builder.setPositiveButton(R.string.new_favourite_save, (dialog, which) -> {
                Util.ShowToast(R.string.new_favourite_changes_saved);
                finish();
            });

            // Discard writes the snapshot back and then finishes.
            builder.setNegativeButton(R.string.new_favourite_discard, (dialog, which) -> unDoChanges());

            builder.setNeutralButton(R.string.new_favourite_cancel, null);

            builder.create().show();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        spChanged = (sharedPreferences, key) -> changed = true;
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(spChanged);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArray("starting", new String[]{startingUserName, startingDescription,
                startingEmail, startingShareSize, startingTimeStamp});
        savedInstanceState.putBooleanArray("startingFlags", new boolean[]{startingFakeShare,
                startingUseTimeStamp, startingUseDarkTheme, changed});
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String[] starting = savedInstanceState.getStringArray("starting");
        startingUserName = starting[0];
        startingDescription = starting[1];
        startingEmail = starting[2];
        startingShareSize = starting[3];
        startingTimeStamp = starting[4];
        boolean[] flags = savedInstanceState.getBooleanArray("startingFlags");
        startingFakeShare = flags[0];
        startingUseTimeStamp = flags[1];
        startingUseDarkTheme = flags[2];
        changed = flags[3];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // The toast only appears if something changed; either way the values are already
                // stored, and the activity simply closes.
                if (changed)
                    Util.ShowToast(R.string.new_favourite_changes_saved);

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
