/*
 * Shows the app-wide settings, whose keys carry a "settings_" prefix, and opens a separate screen
 * to build the timestamp format. Defaults are written through the wrapper helpers on first creation
 * and again when save is pressed. The timestamp screen writes the unprefixed format key directly.
 * This screen therefore re-reads that key on every resume and clears its own changed flag when no
 * edits had been made before opening it.
 */
package org.ZALVEZA.ScrubDC.Activity.Preferences;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.SaveableSharedPreferencesActivity;
import org.ZALVEZA.ScrubDC.BuildConfig;
import org.ZALVEZA.ScrubDC.Components.LinkPreference;
import org.ZALVEZA.ScrubDC.R;

public class SettingsActivity extends SaveableSharedPreferencesActivity {

    /**
     * Records whether this screen already had changes when the timestamp format was tapped.
     * onResume reads it to decide whether to reset the changed state.
     */
    private boolean changedBeforeTap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any key is built, because addPrefixToSettingsKey is used later to find the
        // inflated preferences.
        setPrefixName("settings_");
        // Called with false on first creation, so a recreated screen keeps the copies as edited,
        // and with true from onSavePressed, so both paths share one key list and one set of
        // defaults.
        if (savedInstanceState == null) {
            setPreferenceValues(false);
        }

        addPreferencesFromResource(R.xml.settings_preferences);
        setupTimestampFormatCategory();
        setupThemeSwitcherOption();
    }

    private void setPreferenceValues(boolean savingSettings) {
        //Set the default values used in the settings screen
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        putStringWrapper(editor, sharedPref, "general_nick", "", savingSettings);
        putStringWrapper(editor, sharedPref, "general_description", "", savingSettings);
        putStringWrapper(editor, sharedPref, "general_email", "", savingSettings);

        putBooleanWrapper(editor, sharedPref, "general_dark_theme", false, savingSettings);

        putBooleanWrapper(editor, sharedPref, "general_show_timestamp", true, savingSettings);
        // This default matches the fallback used in updateTimestampPreference.
        putStringWrapper(editor, sharedPref, "general_timestamp_format", "HH:mm:ss", savingSettings);

        putBooleanWrapper(editor, sharedPref, "general_parts", false, savingSettings);
        putBooleanWrapper(editor, sharedPref, "general_joins", false, savingSettings);

        editor.apply();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        myToolbar.setTitle(R.string.settings_title);
        // Replaces the inherited menu with one that includes the info action handled in
        // onOptionsItemSelected.
        myToolbar.getMenu().clear();
        myToolbar.inflateMenu(R.menu.save_info_menu);
    }

    private void setupThemeSwitcherOption() {
        final CheckBoxPreference useDarkTheme = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("general_dark_theme"));

        // The dialog only informs the user. Returning true still stores the new value.
        useDarkTheme.setOnPreferenceChangeListener((preference, newValue) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setMessage(R.string.settings_theme_switch_message);
            builder.setPositiveButton(R.string.new_favourite_ok, null);
            builder.create().show();
            return true;
        });
    }

    private void setupTimestampFormatCategory() {
        final CheckBoxPreference timeStampEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("general_show_timestamp"));
        final Preference timestampFormat = findPreference(addPrefixToSettingsKey("general_timestamp_format"));

        // The format entry starts enabled only when timestamps are shown. The listener added below
        // keeps it in step afterwards.
        timestampFormat.setEnabled(timeStampEnabled.isChecked());
        timestampFormat.setOnPreferenceClickListener(preference ->
        {
            // Captured before leaving, because onResume runs on return and would otherwise have no
            // record of the earlier state.
            changedBeforeTap = haveValuesChanged();
            // Uses request code 2. The chosen format comes back through SharedPreferences, which
            // onResume reads.
            startActivityForResult(new Intent(SettingsActivity.this, TimestampActivity.class), 2);
            return true;
        });

        addListenerForToggleablePreference(timeStampEnabled, timestampFormat);
    }

    private void addListenerForToggleablePreference(CheckBoxPreference checkBox, final Preference target) {
        checkBox.setOnPreferenceChangeListener((preference, newValue) -> {
            // newValue is the checkbox's new Boolean, so the target follows the box on every
            // change.
            target.setEnabled((boolean) newValue);
            return true;
        });
    }

    @Override
    public void onSavePressed() {
        setPreferenceValues(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTimestampPreference();
        // Also runs on the first resume, while changedBeforeTap is still false, so the freshly
        // written defaults do not count as changes.
        resetChangedIfRequired();
    }

    private void resetChangedIfRequired() {
        //Reset the 'values changed' status if nothing had changed before opening the timestamp screen
        if (!changedBeforeTap) {
            resetChanged();
        }
    }

    private void updateTimestampPreference() {
        LinkPreference timestampFormat = (LinkPreference) findPreference(addPrefixToSettingsKey("general_timestamp_format"));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the unprefixed key that TimestampActivity writes on save.
        timestampFormat.setText(sharedPref.getString("general_timestamp_format", "HH:mm:ss"));

        //Hack to show the updated version
        timestampFormat.setEnabled(false);
        timestampFormat.setEnabled(true);
    }

    private void showInfoPane() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.info_pane_layout, null);
        TextView tv = view.findViewById(R.id.info_text_pane);

        String str = getString(R.string.info_pane_text);

        // Replaces the first "-0-" marker with a fixed literal and the first "-1-" with the build
        // time.
        str = str.replaceFirst("-0-", "1.11").replaceFirst("-1-", BuildConfig.BUILD_TIME + "");

        tv.setText(str);

        builder.setView(view).setPositiveButton("Close", (dialog, id) ->
        {
        }).create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_info:
                showInfoPane();
                break;

            default:
                break;
        }

        // The info action is handled above and still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
