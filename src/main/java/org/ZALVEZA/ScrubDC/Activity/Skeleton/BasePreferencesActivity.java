/*
 * Base of the preference screens: puts a toolbar above the preference list, built in code once
 * the list exists. Its navigation button closes the screen unless a subclass sets another
 * listener after calling super.onPostCreate.
 */
package org.ZALVEZA.ScrubDC.Activity.Skeleton;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.ZALVEZA.ScrubDC.R;

public class BasePreferencesActivity extends PreferenceActivity {

    protected Toolbar myToolbar;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        TypedArray a = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        int primary = a.getColor(0, Color.DKGRAY);
        a.recycle();

        // Light text and icons on the themes' dark colorPrimary.
        myToolbar = new Toolbar(new ContextThemeWrapper(this, R.style.ThemeOverlay_AppCompat_Dark_ActionBar));
        myToolbar.setBackgroundColor(primary);
        myToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        myToolbar.setNavigationOnClickListener(v -> finish());

        // Moves the preference list under the toolbar.
        ViewGroup content = findViewById(android.R.id.content);
        View list = content.getChildAt(0);
        content.removeView(list);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(myToolbar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(root);
    }
}
