/*
 * An adapter over ordered navigation tabs in which each row is the tab's own indicator view.
 * addTab puts a child tab after the existing run of children under its parent, and removeTab drops
 * the first tab with a matching ID.
 */
package org.ZALVEZA.ScrubDC.Components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Models.NavListItem;

public class NavigationListAdapter extends BaseAdapter
{
    private ArrayList<NavListItem> tabs;

    public NavigationListAdapter()
    {
        tabs = new ArrayList<>();
    }

    public void addTab(NavListItem newTab)
    {
        // The position is found by scanning for a parent of newTab and stopping at the first later
        // item that is not its child. Example: tabs [A(1), B child of 1, C(3)] and a new child of
        // 1 set the parent at A, pass B and break at C, so it is inserted at 2. With no parent
        // found, the insert goes at the end.
        int currentParent = -1;
        int i;

        for (i=0; i < tabs.size(); i++)
        {
            NavListItem item = tabs.get(i);
            if (currentParent != -1 && !item.isChildOf(currentParent))
                break;
            if (newTab.isChildOf(item.tabId))
                currentParent = item.tabId;
        }

        if (i > tabs.size())
            tabs.add(newTab);
        else
            tabs.add(i, newTab);

        notifyDataSetChanged();
    }

    public void removeTab(int tabId)
    {
        int itemNumber = -1;

        for (int i=0; i<tabs.size(); i++)
        {
            NavListItem item = tabs.get(i);
            // Only the first tab with this ID is removed; an unknown ID changes nothing and sends
            // no redraw.
            if (item.tabId == tabId)
            {
                itemNumber = i;
                break;
            }
        }

        if (itemNumber != -1)
        {
            tabs.remove(itemNumber);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return tabs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NavListItem tab = tabs.get(position);
        // The tab's indicator view is returned as is, and convertView is ignored.
        return tab.indicator;
    }
}
