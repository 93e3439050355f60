/*
 * Shows one chat user's details as a read-mostly preference screen, filled from the extras of the
 * starting intent. On first creation the extras are copied into user_* preference keys that the
 * screen displays. Ticking the ignore checkbox or tapping the PM item sends a broadcast that
 * carries hubId as SERVER_ID, and the user name under an extra key named after the action. When
 * the general_is_me extra is true, both controls are disabled.
 */
package org.ZALVEZA.ScrubDC.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.BasePreferencesActivity;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class UserActivity extends BasePreferencesActivity {
    private String username;
    private String hubName;
    private int hubId;

    /**
     * Reference to this activity, used by the toolbar navigation listener to set the result.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        Util.setTheme(this);

        // Also used later by the ignore and PM broadcasts.
        username = getIntent().getExtras().getString("general_nick"); // Used for toolbar title too
        hubName = getIntent().getExtras().getString("general_hub_name");// Used for toolbar title
        hubId = getIntent().getExtras().getInt("general_hub_id");

        // Fill the preferences with the user's details passed in the intent
        if (savedInstanceState == null) {
            // Runs only on first creation; a recreated activity shows whatever is already stored
            // under the user_* keys.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("user_nick", username);
            editor.putString("user_description", getIntent().getExtras().getString("general_description"));
            editor.putString("user_email", getIntent().getExtras().getString("general_email"));
            editor.putString("user_tag", getIntent().getExtras().getString("general_tag"));
            // The shown share value comes from the general_fake_share_size extra as a string.
            editor.putString("user_share", getIntent().getExtras().getString("general_fake_share_size"));
            editor.putString("user_ip", getIntent().getExtras().getString("general_ip"));
            editor.putBoolean("user_ignore", getIntent().getExtras().getBoolean("general_ignore"));
            editor.apply();
        }
        final boolean isMe = getIntent().getExtras().getBoolean("general_is_me");

        // Load the user preferences UI
        addPreferencesFromResource(R.xml.user_preferences);

        // Set up a listener for when the ignore user preference is changed (user clicks the checkbox)
        // to broadcast that the user is ignored or unignored
        final CheckBoxPreference ignorePref = (CheckBoxPreference) findPreference("user_ignore");
        // newValue is a Boolean that the cast unboxes. The broadcast goes out before the value is
        // stored, and returning true lets it be stored.
        ignorePref.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue)
                broadcastUserIgnored(username);
            else
                broadcastUserUnIgnored(username);
            return true;
        });

        // Set up a listener for when the user clicks the "PM" preference to open a private chat
        final PreferenceScreen openPM = (PreferenceScreen) findPreference("user_pm");
        // finish does not stop this listener, so the PM broadcast is still sent after the close is
        // requested.
        openPM.setOnPreferenceClickListener(preference -> {
            finish();
            broadcastOpenPM();
            return true;
        });

        // If this is me, disable the ignore checkbox and PM button
        if (isMe) {
            // Making it unselectable as well as disabled means it cannot be clicked.
            ignorePref.setEnabled(false);
            ignorePref.setSelectable(false);

            openPM.setEnabled(false);
            openPM.setSelectable(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Title has the form "nick - hub name".
        myToolbar.setTitle(username + " - " + hubName);
        myToolbar.setNavigationOnClickListener(v -> {
            // Reports RESULT_CANCELED to the caller before closing.
            activity.setResult(RESULT_CANCELED);
            finish();
        });
    }

    private void broadcastUserIgnored(String user) {
        // The action name and the extra key are the same string.
        Intent intent = new Intent("IGNORE_USER");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("IGNORE_USER", user);
        sendBroadcast(intent);
    }

    public void broadcastUserUnIgnored(String user) {
        Intent intent = new Intent("UNIGNORE_USER");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("UNIGNORE_USER", user);
        sendBroadcast(intent);
    }

    public void broadcastOpenPM() {
        Intent intent = new Intent("OPEN_PM");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("OPEN_PM", username);
        sendBroadcast(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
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
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }
}
