/*
 * Abstract model of a tab that holds its type, its own id, the id of its parent tab and whether it
 * is currently shown. Subclasses supply the menu, drawer, host and indicator behavior through the
 * abstract methods.
 */
package org.ZALVEZA.ScrubDC.View.Tab;

import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import org.ZALVEZA.ScrubDC.Models.NavListItem;

public abstract class Tab{

    //Tab types
    public final static int TAB_NO_PARENT = -5;
    /**
     * TAB_HUB and TAB_PM are the values passed as tabType; a private message tab passes TAB_PM
     * together with its hub's id as the parent.
     */
    public final static int TAB_HUB = 1;
    public final static int TAB_PM = 2;

    private int tabId;
    private int parentTabId;
    private int tabType;
    /**
     * Starts false, and only setCurrentTab changes it; subclasses use it to decide whether new
     * activity should be highlighted.
     */
    private boolean currentTab;

    public Tab(int tabType, int tabId, int parentTabId){
        this.tabId = tabId;
        this.tabType = tabType;
        this.parentTabId = parentTabId;
        currentTab = false;
    }

    public int getTabId(){return tabId;}

    public int getTabType(){
        return tabType;
    }

    public int getParentTabId(){
        return parentTabId;
    }

    public boolean getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(boolean isCurrentTab) {
        currentTab = isCurrentTab;
    }

    public abstract boolean attachToDrawer(NavigationView navigationView);

    public abstract void createMenu(Menu tabMenu, MenuInflater menuInflater, boolean contextMenu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract void reattachToHost(TabHost mainTabHost);

    public abstract TabHost.TabSpec generateTabContent(TabHost mainTabHost);

    public abstract String getTitle();

    /**
     * Implementations decide what closing involves; a private message tab passes it to its hub.
     */
    public abstract void closeTab();

    public abstract NavListItem getTabIndicator();


}
