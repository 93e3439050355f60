/*
 * Base of the AppCompat screens: finds the layout's toolbar and makes it the support action bar,
 * and shows or hides its back (up) button.
 */
package org.ZALVEZA.ScrubDC.Activity.Skeleton;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import org.ZALVEZA.ScrubDC.R;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected Toolbar myToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For screens that set their layout before calling super.onCreate.
        setupToolbar();
    }

    /**
     * Makes the layout's toolbar the action bar. Does nothing while there is no toolbar, or when
     * it is already the action bar.
     */
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && toolbar != myToolbar) {
            myToolbar = toolbar;
            setSupportActionBar(toolbar);
        }
    }

    protected void showBackNavigationButtonInToolbar() {
        setBackNavigationButtonShown(true);
    }

    protected void hideBackNavigationButtonInToolbar() {
        setBackNavigationButtonShown(false);
    }

    private void setBackNavigationButtonShown(boolean shown) {
        // A press arrives in onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(shown);
        }
    }
}
