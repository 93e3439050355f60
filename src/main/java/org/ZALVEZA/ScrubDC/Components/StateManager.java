/*
 * A process-wide flag for whether the tabs activity is active, set by callers and read by the
 * notification code, which skips private message notifications while it is true.
 */
package org.ZALVEZA.ScrubDC.Components;

public class StateManager
{
    private static boolean tabsActivityActive;

    static
    {
        tabsActivityActive = false;
    }

    protected StateManager()
    {}

    public static void setTabsActivityActive(boolean newTabsActivityActive)
    {
        tabsActivityActive = newTabsActivityActive;
    }

    public static boolean isTabsActivityActive()
    {
        return tabsActivityActive;
    }
}
