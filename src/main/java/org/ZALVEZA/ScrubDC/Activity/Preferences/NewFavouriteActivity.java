/*
 * Edits one favourite hub's details on a preference screen backed by the default
 * SharedPreferences. On first creation, the intent's ACTION extra decides whether the hub keys are
 * reset to blank defaults or filled from the FavouritesDatabase entry for HUB_ID. The inflated
 * preferences then display those values. Pressing save reads the keys back and checks for a name
 * and address. It then packs them into a SavedHubPreferences and adds or updates the database row,
 * depending on hubId.
 */
package org.ZALVEZA.ScrubDC.Activity.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.ZALVEZA.ScrubDC.Activity.Skeleton.SaveablePreferencesActivity;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class NewFavouriteActivity extends SaveablePreferencesActivity {

    //This is -1 for a new hub, or the ID of a hub we are editing
    private int hubId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values are written only on first creation, so a recreated activity keeps what the user
        // already entered into the shared keys; it only takes the edited hub's id again.
        if (savedInstanceState == null) {
            this.setPreferenceValues();
        } else if (getIntent().getExtras().getInt(Constants.INTENT_KEY_ACTION)
                == Constants.INTENT_KEY_ACTION_EDIT_HUB) {
            hubId = getIntent().getExtras().getInt("HUB_ID");
        }

        // Inflated after the keys are written, so each preference shows the value just stored for
        // its key.
        addPreferencesFromResource(R.xml.new_favourite_preferences);

        setupShareSizeListeners();
    }

    private boolean isForNewHub() {
        return hubId==-1;
    }

    /**
     * The total share entry is usable only while the share type's value parses to 2. This is
     * checked once for the stored value and again for each new choice. Both parses throw if the
     * value is not an integer string.
     */
    private void setupShareSizeListeners()
    {
        final ListPreference shareType = (ListPreference) findPreference("pref_share_type");
        final Preference shareSize = findPreference("pref_total_share");
        if (Integer.parseInt(shareType.getValue()) == 2) {
            shareSize.setEnabled(true);
        } else {
            shareSize.setEnabled(false);
        }

        shareType.setOnPreferenceChangeListener((preference, newValue) ->
        {
            if (Integer.parseInt((String) newValue) != 2) {
                shareSize.setEnabled(false);
            } else {
                shareSize.setEnabled(true);
            }
            return true;
        });
    }

    private void setPreferenceValues() {
        //Set a bunch of default values used in the new hub dialog
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The new hub action resets the keys and the edit action loads a stored hub. Any other
        // value writes nothing and leaves hubId at -1.
        int action = getIntent().getExtras().getInt(Constants.INTENT_KEY_ACTION);
        if (action == Constants.INTENT_KEY_ACTION_NEW_HUB)
        {
            setPreferencesForNewHub(editor);

        }else if(action == Constants.INTENT_KEY_ACTION_EDIT_HUB)
        {
            //Hub ID is only set when editing
            hubId = getIntent().getExtras().getInt("HUB_ID");
            setPreferencesForHubEdit(editor);
        }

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
        // Share size is kept as two integers joined by a pipe, which onSavePressed splits apart
        // again.
        editor.putString("pref_total_share", "0|0");

        editor.putBoolean("pref_joins", false);
        editor.putBoolean("pref_parts", false);

        editor.putBoolean("pref_use_ssl", false);
    }

    private void setPreferencesForHubEdit(SharedPreferences.Editor editor)
    {
        FavouritesDatabase favouritesDatabase = new FavouritesDatabase(this);
        // hubId already holds HUB_ID here, because setPreferenceValues assigns it before
        // calling this method.
        SavedHubPreferences hubPrefs = favouritesDatabase.getPreferences(hubId);

        editor.putString("hub_name", hubPrefs.getHubName());
        editor.putString("hub_address", hubPrefs.getHubAddress(true));
        editor.putString("hub_nick", hubPrefs.getUsername());
        editor.putString("hub_password", hubPrefs.getPassword());
        editor.putString("hub_description", hubPrefs.getDescription());
        editor.putString("hub_email", hubPrefs.getEmail());

        editor.putString("pref_share_type", hubPrefs.getShareType()+"");
        // For example, val1 5 and val2 2 are stored as "5|2".
        editor.putString("pref_total_share", hubPrefs.getVal1() + "|" + hubPrefs.getVal2());

        editor.putBoolean("pref_joins", hubPrefs.getJoins());
        editor.putBoolean("pref_parts", hubPrefs.getParts());

        editor.putBoolean("pref_use_ssl", hubPrefs.getUseSSL());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isForNewHub()) {
            myToolbar.setTitle(R.string.new_favourite_title);
        }else
        {
            myToolbar.setTitle(R.string.new_favourite_edit);
        }
    }

    @Override
    public void onSavePressed()
    {
        //Make sure mandatory values like name and address are set
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String name = sharedPref.getString("hub_name", "");
        String address = sharedPref.getString("hub_address", "");

        // A blank name or address shows a toast and returns before anything is built or written to
        // the database.
        if (name.equals("")) {
            Util.ShowToast(R.string.new_favourite_name_blank);
            refuseSave();
            return;
        } else if (address.equals("")) {
            Util.ShowToast(R.string.new_favourite_address_blank);
            refuseSave();
            return;
        }

        // Passing hubId lets an update target the existing row, while a new hub passes -1.
        SavedHubPreferences preferences = new SavedHubPreferences(hubId, name, address);
        preferences.setUsername(sharedPref.getString("hub_nick", ""));
        preferences.setPassword(sharedPref.getString("hub_password", ""));
        preferences.setDescription(sharedPref.getString("hub_description", ""));
        preferences.setEmail(sharedPref.getString("hub_email", ""));

        preferences.setShareType(Integer.parseInt(sharedPref.getString("pref_share_type", "0")));

        // The pipe is escaped because split takes a regex. The value must hold two integer parts,
        // or the indexing or parsing below throws.
        String[] vals = sharedPref.getString("pref_total_share", "0|0").split("\\|");
        int val1 = Integer.parseInt(vals[0]);
        int val2 = Integer.parseInt(vals[1]);

        preferences.setVal1(val1);
        preferences.setVal2(val2);

        // Share size is val1 times 1024 to the power val2: "5|2" gives 5 × 1048576 = 5242880.
        long factor = (long) Math.pow(1024, val2);

        preferences.setShareSize(factor * val1);

        preferences.setJoins(sharedPref.getBoolean("pref_joins", false));
        preferences.setParts(sharedPref.getBoolean("pref_parts", false));

        preferences.setUseSSL(sharedPref.getBoolean("pref_use_ssl", false));

        FavouritesDatabase database = new FavouritesDatabase(this);
        //Add it to the DB, or update the existing entry
        if (isForNewHub()) {
            database.addNewHub(preferences);
        } else {
            database.updateHub(preferences);
        }

    }
}
