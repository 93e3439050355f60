/*
 * Lets the user create or edit one favourite hub, using the default shared preferences as a
 * scratch area for the preference screen. On first creation the ACTION extra picks one of two
 * paths: blank the hub keys for a new hub, or copy a stored hub's values into them from
 * FavouritesDatabase. While the activity is resumed, a listener records any preference change so
 * that leaving can offer to save or discard. Saving reads the keys back, rejects a blank name or
 * address, builds a HubPreferences, and adds or updates it depending on whether HubId is still -1.
 */
package org.ZALVEZA.ScrubDC.Activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import java.util.regex.Pattern;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.BasePreferencesActivity;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class NewFavouriteActivity extends BasePreferencesActivity {

    /**
     * Stays -1 unless ACTION is 2; onSavePressed relies on -1 to choose addNewHub over updateHub.
     */
    private int HubId = -1;
    /**
     * Set by spChanged on any shared preference write while resumed; showDiscardDialog only
     * prompts when this is true.
     */
    private boolean changed = false;
    /**
     * Set in setPreferenceValues and, with HubId, kept over a recreation through the saved state;
     * onPostCreate uses it to pick the toolbar title.
     */
    private boolean isForNewHub = false;

    SharedPreferences.OnSharedPreferenceChangeListener spChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeding only happens on first creation, so a recreated activity keeps the values the
        // user has already typed into the shared preferences.
        if(savedInstanceState == null)
            setPreferenceValues();

        // The screen is loaded after seeding so the widgets show the seeded values rather than
        // those left from an earlier hub.
        addPreferencesFromResource(R.xml.new_favourite_preferences);

        setupShareSizeListeners();
    }

    private void setupShareSizeListeners()
    {
        final ListPreference shareType = (ListPreference) findPreference("pref_share_type");
        final Preference shareSize = findPreference("pref_total_share");

        // The stored share type is a string; only value 2 enables the total share field. This sets
        // the starting state, and the listener below keeps it in step with later choices.
        if(Integer.parseInt(shareType.getValue()) == 0x02)
            shareSize.setEnabled(true);
        else
            shareSize.setEnabled(false);

        shareType.setOnPreferenceChangeListener((changedPreference, newValue) -> {
            if(Integer.parseInt((String)newValue) != 0x02)
                shareSize.setEnabled(false);
            else
                shareSize.setEnabled(true);

            // Returning true lets the new share type be stored.
            return true;
        });
    }

    private void setPreferenceValues()
    {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Any ACTION other than new or edit leaves the keys untouched and HubId at -1.
        final int action = getIntent().getExtras().getInt(Constants.INTENT_KEY_ACTION);

        SharedPreferences.Editor editor = prefs.edit();

        if(action == Constants.INTENT_KEY_ACTION_NEW_HUB) {
            isForNewHub = true;
            setPreferencesForNewHub(editor);
        }
        else if(action == Constants.INTENT_KEY_ACTION_EDIT_HUB) {
            HubId = getIntent().getExtras().getInt("HUB_ID");
            setPreferencesForHubEdit(editor);
        }

        // apply writes all the puts as one batch, and the screen loaded afterwards reads them.
        editor.apply();
    }

    private void setPreferencesForNewHub(SharedPreferences.Editor editor)
    {
        editor.putString("hub_name", "");
        editor.putString("hub_address", "");
        editor.putString("hub_nick", "");
        editor.putString("hub_password", "");
        editor.putString("hub_description", "");
        editor.putString("hub_email", "");

        editor.putString("pref_share_type", "0");
        // Total share is kept as the string "val1|val2", which onSavePressed splits back on the
        // pipe.
        editor.putString("pref_total_share", "0|0");

        editor.putBoolean("pref_joins", false);
        editor.putBoolean("pref_parts", false);

        editor.putBoolean("pref_use_ssl", false);
    }

    private void setPreferencesForHubEdit(SharedPreferences.Editor editor)
    {
        FavouritesDatabase favDb = new FavouritesDatabase(this);

        SavedHubPreferences hubPrefs = favDb.getPreferences(HubId);

        editor.putString("hub_name",    hubPrefs.getHubName());
        editor.putString("hub_address", hubPrefs.getHubAddress(true));
        editor.putString("hub_nick",    hubPrefs.getUsername());
        editor.putString("hub_password", hubPrefs.getPassword());
        editor.putString("hub_description", hubPrefs.getDescription());
        editor.putString("hub_email", hubPrefs.getEmail());

        editor.putString("pref_share_type", "" + hubPrefs.getShareType());
        // Same "val1|val2" format as for a new hub, e.g. val1 5 and val2 3 become "5|3".
        editor.putString("pref_total_share", hubPrefs.getVal1() + "|" + hubPrefs.getVal2());

        editor.putBoolean("pref_joins", hubPrefs.getJoins());
        editor.putBoolean("pref_parts", hubPrefs.getParts());

        editor.putBoolean("pref_use_ssl", hubPrefs.getUseSSL());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(isForNewHub)
            myToolbar.setTitle(R.string.new_favourite_title);
        else
            myToolbar.setTitle(R.string.new_favourite_edit);

        myToolbar.setNavigationOnClickListener(v -> finish());

        myToolbar.inflateMenu(R.menu.new_favourite_activity_menu);
        myToolbar.setOnMenuItemClickListener(item -> onOptionsItemSelected(item));
        // Replaces the navigation listener set above, so the navigation button goes through the
        // discard prompt just like the back button.
        myToolbar.setNavigationOnClickListener(v -> showDiscardDialog());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Seeding in onCreate happens before this listener exists, so only edits made while the
        // screen is visible set changed.
        spChanged = (sharedPreferences, key) -> changed = true;
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs    = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistering needs the same listener instance that onResume registered.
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
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("HUB_ID", HubId);
        savedInstanceState.putBoolean("NEW_HUB", isForNewHub);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HubId = savedInstanceState.getInt("HUB_ID");
        isForNewHub = savedInstanceState.getBoolean("NEW_HUB");
    }

    @Override
    public void onBackPressed()
    {
        showDiscardDialog();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                onSavePressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDiscardDialog()
    {
        if(changed)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.new_favourite_back_confirm);

            // Save goes through onSavePressed, which keeps the activity open if the name or
            // address is blank.
            builder.setPositiveButton(R.string.new_favourite_save, (dialog, which) -> onSavePressed());

            builder.setNegativeButton(R.string.new_favourite_discard, (dialog, which) -> {
                Util.ShowToast(R.string.new_favourite_changes_discared);
                finish();
            });

            // A null listener just dismisses the dialog and stays on the screen.
            builder.setNeutralButton(R.string.new_favourite_cancel, null);

            builder.create().show();
        }
        else
        {
            finish();
        }
    }

    private void onSavePressed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String name = prefs.getString("hub_name", "");
        String address = prefs.getString("hub_address", "");

        // A blank name or address shows a toast and returns without saving or finishing.
        if( name.equals(""))
        {
            Util.ShowToast(R.string.new_favourite_name_blank);
            return;
        }

        if( address.equals(""))
        {
            Util.ShowToast(R.string.new_favourite_address_blank);
            return;
        }

        SavedHubPreferences hubPrefs = new SavedHubPreferences(HubId, name, address);

        hubPrefs.setUsername(    prefs.getString("hub_nick", ""));
        hubPrefs.setPassword(    prefs.getString("hub_password", ""));
        hubPrefs.setDescription( prefs.getString("hub_description", ""));
        hubPrefs.setEmail(       prefs.getString("hub_email", ""));

        hubPrefs.setShareType(Integer.parseInt(prefs.getString("pref_share_type", "0")));


        // split takes a regex, so the pipe must be quoted; a bare "|" would be an empty
        // alternation and split between every character.
        String[] values = prefs.getString("pref_total_share", "0|0").split( Pattern.quote( "|" ));

        int val1 = Integer.parseInt(values[0]);
        int val2 = Integer.parseInt(values[1]);

        hubPrefs.setVal1(val1);
        hubPrefs.setVal2(val2);

        final long mult = 1024;

        // Size is val1 times 1024 to the power val2, e.g. "5|3" gives 1024^3 = 1073741824, times 5
        // = 5368709120. Math.pow returns a double, which is cast to long before the multiply.
        long shareSize = (long) Math.pow(mult, val2) * val1;

        hubPrefs.setShareSize(shareSize);

        hubPrefs.setJoins(  prefs.getBoolean("pref_joins", false));
        hubPrefs.setParts( prefs.getBoolean("pref_parts", false));

        hubPrefs.setUseSSL(prefs.getBoolean("pref_use_ssl", false));

        FavouritesDatabase favDb = new FavouritesDatabase(this);

        // -1 means the activity was opened for a new hub.
        if(HubId == -1)
            favDb.addNewHub(hubPrefs);
        else
            favDb.updateHub(hubPrefs);

        finish();
        Util.ShowToast(R.string.new_favourite_changes_saved);
    }
}
