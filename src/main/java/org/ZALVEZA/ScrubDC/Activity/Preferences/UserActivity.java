/*
 * Shows one hub user's details from intent extras and offers ignore, unignore and private-message
 * actions. On first creation the extras are copied into "user_*" shared keys so the inflated
 * preferences can display them. The actions are not carried out here; they are sent as broadcasts
 * carrying the hub id and the user's name. For the current user, the actions are disabled.
 */
package org.ZALVEZA.ScrubDC.Activity.Preferences;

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
    /**
     * Held so the navigation listener can set the result on this activity.
     */
    private Activity activity;
    private int hubId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Util.setTheme(this);

        username = getIntent().getExtras().getString("general_nick");

        hubName = getIntent().getExtras().getString("general_hub_name");
        hubId = getIntent().getExtras().getInt("general_hub_id");

        // Copied only on first creation; after recreation the stored keys are reused.
        if (savedInstanceState==null) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("user_nick", username);
            editor.putString("user_description", getIntent().getExtras().getString("general_description"));
            editor.putString("user_email", getIntent().getExtras().getString("general_email"));
            editor.putString("user_tag", getIntent().getExtras().getString("general_tag"));
            editor.putString("user_share", getIntent().getExtras().getString("general_fake_share_size"));
            editor.putString("user_ip", getIntent().getExtras().getString("general_ip"));
            editor.putBoolean("user_ignore", getIntent().getExtras().getBoolean("general_ignore"));

            editor.apply();
        }
        boolean isMe = getIntent().getExtras().getBoolean("general_is_me");

        addPreferencesFromResource(R.xml.user_preferences);
        final CheckBoxPreference ignoreUser = (CheckBoxPreference)findPreference("user_ignore");
        // Checking the box sends an ignore broadcast and unchecking it sends an unignore one.
        // Returning true keeps the change.
        ignoreUser.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean ignored = (boolean)newValue;

            if(ignored)
            {
                 broadcastUserIgnored(username);
            }else
            {
                broadcastUserUnIgnored(username);
            }
            return true;
        });

        final PreferenceScreen openPM = (PreferenceScreen)findPreference("user_pm");
        openPM.setOnPreferenceClickListener(preference -> {
            // The screen closes before the open-PM broadcast is sent.
            finish();
            broadcastOpenPM();
            return true;
        });

        // The user's own entry cannot be ignored or messaged, so both items are disabled and made
        // unselectable.
        if(isMe)
        {
            ignoreUser.setEnabled(false);
            ignoreUser.setSelectable(false);
            openPM.setEnabled(false);
            openPM.setSelectable(false);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        myToolbar.setTitle(username + " - " + hubName);

        myToolbar.setNavigationOnClickListener(view ->
        {
            // Leaving through the toolbar's navigation button reports a cancelled result.
            activity.setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    private void broadcastUserIgnored(String username)
    {
        // Each broadcast reuses its action string as the extra key for the user's name, with
        // SERVER_ID identifying the hub.
        Intent intent = new Intent("IGNORE_USER");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("IGNORE_USER", username);

        this.sendBroadcast(intent);
    }

    public void broadcastUserUnIgnored(String username) {
        Intent intent = new Intent("UNIGNORE_USER");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("UNIGNORE_USER", username);

        this.sendBroadcast(intent);
    }

    public void broadcastOpenPM()
    {
        Intent intent = new Intent("OPEN_PM");
        intent.putExtra("SERVER_ID", hubId);
        intent.putExtra("OPEN_PM", username);

        this.sendBroadcast(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }
}
