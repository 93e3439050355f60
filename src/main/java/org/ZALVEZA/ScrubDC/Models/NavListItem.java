package org.ZALVEZA.ScrubDC.Models;

import android.view.View;

import org.ZALVEZA.ScrubDC.View.Tab.Tab;

/**
 * Class that manages an item that is inserted into the navigation list of ScrubDC.
 */
public class NavListItem
{
    public int tabId;
    public int parentTabId;
    public View indicator;
    public View indicatorText;
    public View indicatorExtra;

    public NavListItem(int tab, int parent, View ind, View text, View extra)
    {
        this.tabId = tab;
        this.parentTabId = parent;
        this.indicator = ind;
        this.indicatorExtra = extra;
        this.indicatorText = text;
    }

    public boolean isChildOf(int possibleParent)
    {
        // TAB_NO_PARENT marks an item with no parent, so it is never a child of any tab, even when
        // asked about TAB_NO_PARENT itself.
        if(this.parentTabId != Tab.TAB_NO_PARENT)
        {
            return possibleParent == this.parentTabId;
        }
        else
        {
            return false;
        }
    }
}
