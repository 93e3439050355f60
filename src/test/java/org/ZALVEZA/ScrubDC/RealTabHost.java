package org.ZALVEZA.ScrubDC;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric: its stock shadow keeps tabs in a list of
 * its own and never puts a tab's content on the screen. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /** Its tab specs likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
