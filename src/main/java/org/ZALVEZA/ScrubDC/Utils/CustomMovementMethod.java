/*
 * Extends LinkMovementMethod so links stay clickable, and places the caret at the end of the text
 * on setup and when focus is taken.
 */
package org.ZALVEZA.ScrubDC.Utils;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

/* This is essentially a dud class that allows links to be clickable */
public class CustomMovementMethod extends LinkMovementMethod{

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.setSelection(text, text.length());
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        // When focus arrives forward or down, the caret moves only if the view has no layout yet.
        // From any other direction it always moves to the end.
        if ((direction & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (widget.getLayout() == null) {
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }
}
