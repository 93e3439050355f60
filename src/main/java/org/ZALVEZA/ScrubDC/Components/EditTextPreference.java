/*
 * A preference whose edit box can be limited by one of two character filters chosen by the
 * inputFilter XML attribute. Its summary shows the saved text, or one asterisk per character when
 * the box is a password field. The summary is set again each time the dialog closes, so the list
 * shows the value just saved.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;

public class EditTextPreference extends android.preference.EditTextPreference
{
    public EditTextPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The custom inputFilter attribute is read through the theme's styled attributes, and the
        // TypedArray must be recycled even if reading fails, hence the finally block.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextPreference, 0, 0);
        int filterId = -1;

        try
        {
            // -1 means no filter, 0 and 1 pick a filter array, other values leave the field
            // unfiltered.
            filterId = a.getInteger(R.styleable.EditTextPreference_inputFilter, -1);
        }
        finally
        {
            a.recycle();
        }

        // The filters go on the dialog's own EditText, so they limit typing in the dialog, not
        // values written to preferences by other code.
        EditText curEdit = this.getEditText();
        if (filterId != -1)
        {
            if (filterId == 0)
                curEdit.setFilters(Util.filterPipesAndDollarsArray);
            else if (filterId == 1)
                curEdit.setFilters(Util.filterPipesDollarsAndSpacesArray);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // getSummary is overridden below, so passing its result to setSummary sends the saved
        // text, or its mask, to the list row.
        this.setSummary(this.getSummary());
    }

    @Override
    public CharSequence getSummary()
    {
        // For a password field the summary is one asterisk per character, so "abc" shows as "***".
        if ((getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD)
                == InputType.TYPE_TEXT_VARIATION_PASSWORD)
        {
            String printedPasswordChars = "";
            // The mask length follows the stored text from getText, not the box's current
            // contents.
            for (int x = 0; x < this.getText().length(); x++)
            {
                printedPasswordChars += "*";
            }
            return printedPasswordChars;
        }
        else
            return this.getText();

    }
}
