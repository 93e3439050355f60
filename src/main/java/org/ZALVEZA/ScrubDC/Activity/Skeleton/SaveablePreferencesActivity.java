/*
 * A preference screen with a save item in its toolbar. Preference writes made while the screen is
 * resumed count as changes; the values seeded in onCreate do not. Leaving with changes asks
 * whether to save, discard or stay. Saving runs onSavePressed and closes the screen, unless the
 * subclass called refuseSave.
 */
package org.ZALVEZA.ScrubDC.Activity.Skeleton;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public abstract class SaveablePreferencesActivity extends BasePreferencesActivity {

    private boolean changed = false;
    private boolean saveRefused = false;
    /**
     * Held in a field because SharedPreferences keeps its listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener spChanged =
            (sharedPreferences, key) -> changed = true;

    /**
     * Stores the screen's values. Calls refuseSave to keep the screen open instead.
     */
    public abstract void onSavePressed();

    protected void refuseSave() {
        saveRefused = true;
    }

    protected boolean haveValuesChanged() {
        return changed;
    }

    protected void resetChanged() {
        changed = false;
    }

    /** The question asked on leaving with changes. */
    protected int backConfirmMessage() {
        return R.string.new_favourite_back_confirm;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        myToolbar.inflateMenu(R.menu.new_favourite_activity_menu);
        myToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        myToolbar.setNavigationOnClickListener(v -> showDiscardDialog());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(spChanged);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(spChanged);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void save() {
        saveRefused = false;
        onSavePressed();
        if (!saveRefused) {
            Util.ShowToast(R.string.new_favourite_changes_saved);
            finish();
        }
    }

    private void showDiscardDialog() {
        if (!changed) {
            finish();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(backConfirmMessage());
        builder.setPositiveButton(R.string.new_favourite_save, (dialog, which) -> save());
        builder.setNegativeButton(R.string.new_favourite_discard, (dialog, which) -> {
            Util.ShowToast(R.string.new_favourite_changes_discared);
            finish();
        });
        // A null listener only dismisses the dialog, so the screen stays open.
        builder.setNeutralButton(R.string.new_favourite_cancel, null);
        builder.create().show();
    }
}
