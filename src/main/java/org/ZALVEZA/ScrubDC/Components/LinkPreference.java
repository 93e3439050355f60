/*
 * An edit text preference whose empty onClick opens no dialog when tapped, while its summary still
 * shows the text.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.content.Context;
import android.util.AttributeSet;

public class LinkPreference extends EditTextPreference
{
	public LinkPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onClick() {}
}
