/*
 * Lets the user build a timestamp format from date, time and IP options, with a live preview. Each
 * change posts a recalculation that reads the checkbox and list preferences and assembles
 * finalTimestamp. It then formats the current time with that string for the example preference.
 * Saving stores the option keys and writes finalTimestamp to the unprefixed
 * "general_timestamp_format" key, which SettingsActivity reads on resume.
 */
package org.ZALVEZA.ScrubDC.Activity.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.SaveableSharedPreferencesActivity;
import org.ZALVEZA.ScrubDC.Components.EditTextPreference;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class TimestampActivity extends SaveableSharedPreferencesActivity {

    /**
     * The last built format. recalculateTimestamp fills it in onCreate, so it is set before any
     * save.
     */
    String finalTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPrefixName("timestamp_");
        // Copied only on first creation; after recreation the copies keep the user's choices.
        if (savedInstanceState == null) {
            setPreferenceValues(false);
        }
        addPreferencesFromResource(R.xml.timestamp_preferences);

        setupTimeFormatCategory();
        setupDateFormatCategory();
        setupIpCategory();

        // Runs once so the preview and finalTimestamp exist before the user changes anything.
        recalculateTimestamp();
    }

    private void setPreferenceValues(boolean savingSettings) {
        //Set the default values used in the timestamp screen
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        putBooleanWrapper(editor, sharedPref, "include_time", true,savingSettings);
        putStringWrapper(editor, sharedPref, "time_format", "0",savingSettings);
        putBooleanWrapper(editor, sharedPref, "use_24hr", true,savingSettings);
        putBooleanWrapper(editor, sharedPref, "include_am_pm", false,savingSettings);

        putBooleanWrapper(editor, sharedPref, "include_date", false,savingSettings);
        putStringWrapper(editor, sharedPref, "date_format", "0",savingSettings);

        putBooleanWrapper(editor, sharedPref, "include_ip", false,savingSettings);

        // Only the save path writes the assembled format, so opening this screen never changes the
        // setting.
        if (savingSettings) {
            editor.putString("general_timestamp_format", finalTimestamp);
        }
        editor.apply();
    }

    private void triggerSettingsRecalculation()
    {
        //Recalculate shortly afterwards on the main thread
        new Handler(Looper.getMainLooper()).postDelayed(this::recalculateTimestamp, 10);
    }

    /**
     * Toggling the checkbox enables or disables every preference in the array to match, then
     * schedules a preview refresh.
     */
    private void addCategoryEnabledListener(final CheckBoxPreference preference, final Preference[] preferences)
    {
        preference.setOnPreferenceChangeListener((p, newValue) ->
        {
            for (Preference aPref : preferences) {
                aPref.setEnabled((boolean) newValue);
            }
            triggerSettingsRecalculation();
            return true;
        });
    }

    private void addChangeListener(final Preference preference)
    {
        preference.setOnPreferenceChangeListener((p, newValue) ->
        {
            triggerSettingsRecalculation();
            return true;
        });
    }

    private void setupTimeFormatCategory()
    {
        final CheckBoxPreference timeEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_time"));
        final Preference timeFormat = findPreference(addPrefixToSettingsKey("time_format"));
        final Preference use24hr = findPreference(addPrefixToSettingsKey("use_24hr"));
        final Preference includeAmPm = findPreference(addPrefixToSettingsKey("include_am_pm"));

        addCategoryEnabledListener(timeEnabled, new Preference[]{timeFormat, use24hr, includeAmPm});
        // The initial enabled state follows the stored checkbox, because the listener fires only
        // on later changes.
        timeFormat.setEnabled(timeEnabled.isChecked());
        use24hr.setEnabled(timeEnabled.isChecked());
        includeAmPm.setEnabled(timeEnabled.isChecked());

        addChangeListener(timeFormat);
        addChangeListener(use24hr);
        addChangeListener(includeAmPm);
    }

    private void setupDateFormatCategory()
    {
        final CheckBoxPreference dateEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_date"));
        final Preference dateFormat = findPreference(addPrefixToSettingsKey("date_format"));

        addCategoryEnabledListener(dateEnabled, new Preference[]{dateFormat});
        dateFormat.setEnabled(dateEnabled.isChecked());

        addChangeListener(dateFormat);
    }

    private void setupIpCategory()
    {
        final CheckBoxPreference includeIP = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_ip"));

        // The IP checkbox enables nothing else; it only triggers a recalculation.
        addChangeListener(includeIP);
    }

    private void recalculateTimestamp() {

        //Build a timestamp string
        finalTimestamp = "";

        //Which parts are included?
        final CheckBoxPreference dateEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_date"));
        final CheckBoxPreference timeEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_time"));
        final CheckBoxPreference ipEnabled = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_ip"));

        if (dateEnabled.isChecked()) {
            final ListPreference dateFormat = (ListPreference) findPreference(addPrefixToSettingsKey("date_format"));
            // The list's visible entry text is used as the format. The trailing space separates it
            // from a time part.
            finalTimestamp += dateFormat.getEntry() + " ";
        }

        if (timeEnabled.isChecked()) {
            final ListPreference timeFormat = (ListPreference) findPreference(addPrefixToSettingsKey("time_format"));
            final CheckBoxPreference use24hr = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("use_24hr"));
            final CheckBoxPreference includeAmPm = (CheckBoxPreference) findPreference(addPrefixToSettingsKey("include_am_pm"));

            String tFormat = (String) timeFormat.getEntry();

            if (!use24hr.isChecked()) {
                // Only the first "HH" is swapped: an entry of "HH:mm:ss" with 24-hour off and
                // AM/PM on becomes "hh:mm:ss a", which counts hours 1 to 12.
                tFormat = tFormat.replaceFirst("HH", "hh");
            }
            if (includeAmPm.isChecked()) {
                tFormat += " a";
            }
            finalTimestamp += tFormat;
        }

        // Removes the trailing space left when only the date is included.
        finalTimestamp = finalTimestamp.trim();

        // The preview is formatted before the IP marker is added, so "IP" never reaches the date
        // formatter.
        String date = Util.getDateFromFormat(finalTimestamp);

        if (ipEnabled.isChecked()) {
            // With IP on, the preview gets a fixed bracketed address in front. The stored format
            // gets an "IP" marker, which stands alone when no date or time part is included.
            date = "[123.456.789.255] " + date;
            if (finalTimestamp.length() > 0) {
                finalTimestamp = "IP " + finalTimestamp;
            } else {
                finalTimestamp = "IP";
            }
        }

        EditTextPreference example = (EditTextPreference) findPreference(addPrefixToSettingsKey("example"));
        example.setText(date);

        //Have to hack to show the updated textvalue
        example.setEnabled(false);
        example.setEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        myToolbar.setTitle(R.string.timestamp_title);
    }

    @Override
    public void onSavePressed() {
        setPreferenceValues(true);
    }
}
