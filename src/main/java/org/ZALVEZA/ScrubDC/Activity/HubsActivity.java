/*
 * Hosts the app's connected hubs and their private-message chats as tabs of a TabHost, with a left
 * navigation drawer listing the tabs and a right drawer filled by the active tab. On start it
 * opens every auto-connect hub from the favourites database; if there are none, it opens
 * FavouritesActivity for a result and builds the tab layout only once a hub is chosen. The
 * activity's tab list, the TabHost tags (tab ids as decimal strings) and the navigation adapter
 * are kept in step by AddHub, addToNavAdapter and closeTab. The options and context menus are both
 * built by the tab held in lastTabPressedForMenuOptions and routed through onOptionsItemSelected.
 * Broadcasts from HubsActivityReceiver arrive through the HubsActivityListener callbacks to update
 * the title, the menu or ask for a hub password.
 */
package org.ZALVEZA.ScrubDC.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

import org.ZALVEZA.ScrubDC.Activity.Preferences.SettingsActivity;
import org.ZALVEZA.ScrubDC.Activity.Skeleton.BaseAppCompatActivity;
import org.ZALVEZA.ScrubDC.Broadcast.HubsActivityListener;
import org.ZALVEZA.ScrubDC.Broadcast.HubsActivityReceiver;
import org.ZALVEZA.ScrubDC.Components.NavigationListAdapter;
import org.ZALVEZA.ScrubDC.Components.NotificationManager;
import org.ZALVEZA.ScrubDC.Components.StateManager;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Models.NavListItem;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.Tab.HubTab;
import org.ZALVEZA.ScrubDC.View.Tab.PrivateMessageTab;
import org.ZALVEZA.ScrubDC.View.Tab.Tab;

/**
 * Holds many HubTabs and PrivateMessageTabs.
 */

public class HubsActivity extends BaseAppCompatActivity implements HubsActivityListener
{
    /**
     * Every open hub tab and private-message tab, in the order added; closeTab selects the first
     * remaining one after a close.
     */
    private ArrayList<Tab> Tabs;

    /**
     * Right drawer, emptied and refilled by whichever tab becomes active.
     */
    private NavigationView usersDrawer;
    /**
     * Created once and reused when setupTabLayout rebuilds the views, so navigation entries
     * survive a tab close.
     */
    private NavigationListAdapter navAdapter;

    TabHost tabHost;
    ActionBarDrawerToggle mDrawerToggle;

    /**
     * Id of the tab last selected in the TabHost, parsed from its tag; getActiveTab finds the tab
     * by this id.
     */
    private int activeTabId;

    /**
     * Tab that the next menu action applies to: the active tab for the options menu, or the
     * long-pressed tab for a context menu.
     */
    private Tab lastTabPressedForMenuOptions;

    /**
     * Registered once in onResume and kept until onDestroy, so broadcasts still arrive while the
     * activity is paused.
     */
    private HubsActivityReceiver hubsActivityReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Static helpers are initialised before the theme is applied, and the tab list is created
        // before anyAvailableAutoConnectHubs, because AddHub appends to it.
        Util.initStaticVariables(this);
        Util.setTheme(this);
        Tabs = new ArrayList<>();

        // With no auto-connect hubs nothing is shown yet; the START request code makes a cancel in
        // FavouritesActivity finish this activity.
        if (!anyAvailableAutoConnectHubs())
        {
            Intent intent = new Intent(this, FavouritesActivity.class);
            intent.putExtra(Constants.REQUEST_CODE, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START);

            startActivityForResult(intent, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START);
        }

        NotificationManager.start();

        super.onCreate(savedInstanceState);
    }

    /**
     * Converts pixels to density-independent pixels, e.g. 30 px at density 2.0 gives 15 dp.
     */
    public static float px2dp(Resources resource, float px)
    {
        return px / resource.getDisplayMetrics().density;
    }

    /**
     * Builds the tab layout and opens a tab per auto-connect hub id; each AddHub selects its new
     * tab, so the last hub ends up in front.
     */
    private boolean anyAvailableAutoConnectHubs()
    {
        FavouritesDatabase db = new FavouritesDatabase(this);
        ArrayList<Integer> hubsToConnectTo = db.autoConnectHubs();
        if (!hubsToConnectTo.isEmpty())
        {
            setupTabLayout();

            for (Integer hubToConnectTo : hubsToConnectTo)
            {
                AddHub(hubToConnectTo);
            }
            return true;
        }
        else
        {
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // START results come when no tab layout exists yet, so the layout is built before adding a
        // hub; MAIN results come from the drawer with the layout already built. Other result codes
        // are ignored.
        if (requestCode == Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START)
        {
            if (resultCode == RESULT_CANCELED)
            {
                // Cancelling the first hub choice leaves nothing to show, so the activity closes.
                finish();
            }
            else if (resultCode == RESULT_OK)
            {
                setupTabLayout();
                int HubID = data.getExtras().getInt("ID_OF_HUB_TO_CONNECT_TO");
                AddHub(HubID);
            }
            else if (resultCode == RESULT_FIRST_USER)
            {
                setupTabLayout();
                AddHub(addQuickConnectHub(data));
            }
        }
        else if (requestCode == Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_MAIN)
        {
            if (resultCode == RESULT_OK)
            {
                int HubID = data.getExtras().getInt("ID_OF_HUB_TO_CONNECT_TO");

                // A hub already open in a tab is brought to the front with a toast instead of
                // being opened a second time.
                for (Tab t : Tabs)
                {
                    if (t.getTabType() == Tab.TAB_HUB)
                    {
                        HubTab h = (HubTab)t;
                        if (h.getHubId() == HubID)
                        {
                            tabHost.setCurrentTabByTag(h.getTabId()+"");

                            Util.ShowToast(getString(R.string.hubs_activity_already_connected) + " " + h.getHubName());

                            return;
                        }
                    }
                }

                AddHub(HubID);
            }
            else if (resultCode == RESULT_FIRST_USER)
            {
                AddHub(addQuickConnectHub(data));
            }
        }
    }

    /**
     * Keeps a quick-connect address as a saved hub named after it, as a hub tab reads its hub from
     * the favourites database.
     */
    private int addQuickConnectHub(Intent data)
    {
        // Passes -1 as the id and returns the id that addNewHub gives the new saved hub.
        String address = data.getExtras().getString("QUICK_CONNECT_ADDRESS");
        return new FavouritesDatabase(this).addNewHub(new SavedHubPreferences(-1, address, address));
    }

    /**
     * Replaces the whole content view, so the toolbar, both drawers and the TabHost are looked up
     * again; closeTab relies on this to rebuild after removing a tab.
     */
    private void setupTabLayout()
    {
        this.setContentView(R.layout.hubs_activity);
        setupToolbar();

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        setupNavigationDrawer(drawerLayout);

        mDrawerToggle.syncState();
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        // Tags are tab ids as strings, so the tag is parsed back to an int; e.g. tag "3" selects
        // the tab whose getTabId() is 3 and marks all others as not current.
        tabHost.setOnTabChangedListener(tabTag ->
        {
            activeTabId = Integer.parseInt(tabTag);
            for (Tab t : Tabs)
            {
                if (t.getTabId() == activeTabId)
                {
                    t.setCurrentTab(true);

                    usersDrawer.removeAllViews();
                    // A tab that puts nothing in the right drawer gets the drawer locked closed so
                    // it can't be swiped open empty.
                    if (t.attachToDrawer(usersDrawer) == false)
                    {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, usersDrawer);
                    }
                    else
                    {
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, usersDrawer);
                    }

                    updateTitleText();
                }
                else
                {
                    t.setCurrentTab(false);
                }
            }

            // Makes Android call onCreateOptionsMenu again, which reads the new active tab and
            // rebuilds the menu for it.
            invalidateOptionsMenu();
        });
    }

    private void setupNavigationDrawer(DrawerLayout drawerLayout)
    {
        // Every slide is reported with offset 0 and the opened state is reset to 0 as well, which
        // keeps the toggle icon from animating as the drawer moves.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, myToolbar, R.string.drawer_open, R.string.drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                super.onDrawerSlide(drawerView, 0.0f);
            }

            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, 0.0f);
            }
        };
        drawerLayout.addDrawerListener(mDrawerToggle);

        NavigationView leftDrawer = findViewById(R.id.left_drawer);

        // Only the first call makes the adapter; later calls from a rebuilt layout attach the same
        // adapter and its entries to the new list view.
        if (navAdapter == null)
        {
            navAdapter = new NavigationListAdapter();
        }

        // Navigation drawer listview.
        ListView navigationList = leftDrawer.findViewById(R.id.navigation_listLayout);
        navigationList.setAdapter(navAdapter);

        // Drawer for showing user list.
        usersDrawer = findViewById(R.id.right_drawer);
        usersDrawer.removeAllViews();

        View savedHubsItem = leftDrawer.findViewById(R.id.saved_hubs_menu_item);
        savedHubsItem.setOnClickListener(view ->
        {
            Intent intent = new Intent(HubsActivity.this, FavouritesActivity.class);
            intent.putExtra(Constants.REQUEST_CODE, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_MAIN);

            startActivityForResult(intent, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_MAIN);
            drawerLayout.closeDrawer(Gravity.LEFT);
        });

        View settingsItem = leftDrawer.findViewById(R.id.settings_menu_item);
        settingsItem.setOnClickListener(view ->
        {
            startActivity(new Intent(HubsActivity.this, SettingsActivity.class));
            drawerLayout.closeDrawer(Gravity.LEFT);
        });
    }

    /**
     * Add a PrivateMessageTab.
     */
    public void addPrivateMessageTab(PrivateMessageTab PM)
    {
        Tabs.add(PM);
    }

    /**
     * Add a Tab based on a hub id.
     */
    private void AddHub(int HubId)
    {
        // The tab is added to the list before setCurrentTabByTag, because the tab change listener
        // searches the list for the selected id and would otherwise find nothing.
        HubTab tab = new HubTab(HubId, tabHost);
        addToNavAdapter(tab.getTabIndicator());

        Tabs.add(tab);

        tabHost.addTab(tab.generateTabContent(tabHost));
        tabHost.setCurrentTabByTag(tab.getTabId() + "");

        updateTitleText();

        tab.setCurrentTab(true);
    }

    /**
     * Adds the navigation entry for a private-message tab; the tab itself is added to the list by
     * addPrivateMessageTab.
     */
    public void newPrivateMessageTab(NavListItem item)
    {
        addToNavAdapter(item);
    }

    private void addToNavAdapter(NavListItem item)
    {
        // Both views carry the tab id: the text click selects the tab by it and
        // onCreateContextMenu finds the tab by it.
        item.indicatorExtra.setTag(item.tabId);
        item.indicatorText.setTag(item.tabId);

        registerForContextMenu(item.indicatorExtra);
        // Tapping the extra view opens the same context menu that a long press would.
        item.indicatorExtra.setOnClickListener(view -> openContextMenu(view));

        item.indicatorText.setOnClickListener(view ->
        {
            closeAllDrawers();
            tabHost.setCurrentTabByTag(((Integer) view.getTag()) + "");
        });

        navAdapter.addTab(item);
    }

    public void closeAllDrawers()
    {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.RIGHT);
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        // A private-message notification intent is handed on as an INTENT_RECEIVED broadcast; any
        // other new intent is ignored.
        if (intent.getCategories() != null && intent.getCategories().contains("INTENT_FOR_PM") == true)
        {
            this.sendBroadcast(new Intent("INTENT_RECEIVED"));
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Marks the tabs screen visible to other components until onPause clears it.
        StateManager.setTabsActivityActive(true);

        updateTitleText();

        // The receiver is registered only once per activity instance, so later resumes skip
        // registration.
        if (hubsActivityReceiver != null)
        {
            return;
        }

        hubsActivityReceiver = new HubsActivityReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("TITLE_UPDATE");
        filter.addAction("REQUEST_PASSWORD");
        filter.addAction("NOTIFICATION_PM");
        filter.addAction("MENU_UPDATE");
        this.registerReceiver(hubsActivityReceiver, filter);
    }

    /**
     * Does nothing when no tab is active or there is no action bar.
     */
    private void updateTitleText()
    {
        Tab t = getActiveTab();

        if (t != null)
        {
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setTitle(t.getTitle());
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        StateManager.setTabsActivityActive(false);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // The toggle exists only after setupTabLayout, which hasn't run yet when no auto-connect
        // hub was opened at start.
        if (mDrawerToggle != null)
        {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
        {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onDestroy()
    {
        // Every tab is closed, the receiver registered in onResume is released, and the
        // notification manager started in onCreate is stopped.
        super.onDestroy();

        for (Tab t : Tabs)
        {
            t.closeTab();
        }
        if (hubsActivityReceiver != null)
        {
            this.unregisterReceiver(hubsActivityReceiver);
            hubsActivityReceiver = null;
        }

        NotificationManager.stop();
    }

    /**
     * Removes a tab and rebuilds the TabHost, since the TabHost is cleared and refilled here
     * rather than removing one tab from it.
     */
    private void closeTab(Tab tab)
    {
        tab.closeTab();

        // Closing a hub also drops its private-message tabs from the list and from the navigation
        // drawer.
        if (tab.getTabType() == Tab.TAB_HUB)
        {
            HubTab h = (HubTab) tab;
            ArrayList<PrivateMessageTab> pms = h.getPrivateMessages();
            for (PrivateMessageTab pm : pms)
            {
                navAdapter.removeTab(pm.getTabId());
            }
            Tabs.removeAll(pms);
        }

        Tabs.remove(tab);
        navAdapter.removeTab(tab.getTabId());

        TabWidget tabWidget = findViewById(android.R.id.tabs);
        tabWidget.removeAllViews();
        tabHost.removeAllViews();
        usersDrawer.removeAllViews();
        setupTabLayout();

        // Remaining tabs are put back on the new TabHost and the first one is shown; with none
        // left the hub picker opens with the START code, so cancelling it finishes the activity.
        if (Tabs.size() > 0)
        {
            for (Tab tabToReattach : Tabs)
            {
                tabToReattach.reattachToHost(tabHost);
            }

            tabHost.setCurrentTabByTag(Tabs.get(0).getTabId() + "");
        }
        else
        {
            Intent intent = new Intent(this, FavouritesActivity.class);
            intent.putExtra(Constants.REQUEST_CODE, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START);

            startActivityForResult(intent, Constants.INTENT_FAVOURITE_ACTIVITY_REQUEST_START);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        // Context menu choices use the same handling as the options menu, acting on
        // lastTabPressedForMenuOptions.
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The drawer toggle claims the home button first.
        if (mDrawerToggle.onOptionsItemSelected(item) == true)
        {
            return true;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        switch (item.getItemId())
        {
            case R.id.action_close_pm:
                closeTab(lastTabPressedForMenuOptions);
                return true;

            case R.id.action_close_hub:
                closeTab(lastTabPressedForMenuOptions);
                return true;

            case R.id.action_reconnect:
                // The reconnect item is only offered by hub tabs, so the cast is expected to
                // succeed; a null tab is skipped.
                HubTab h = (HubTab) lastTabPressedForMenuOptions;
                if (h != null)
                {
                    h.reconnect();
                }
                return true;

            case R.id.action_show_users:
                drawerLayout.openDrawer(Gravity.RIGHT);
                return true;
        }

        // Any other item is handled by the tab itself.
        return lastTabPressedForMenuOptions.onOptionsItemSelected(item);
    }

    /**
     * Linear search by activeTabId; returns null when no tab has that id, such as before any tab
     * has been selected.
     */
    public Tab getActiveTab()
    {
        for (Tab t : Tabs)
        {
            if (t.getTabId() == activeTabId)
            {
                return t;
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        lastTabPressedForMenuOptions = getActiveTab();
        createTabMenu(menu, lastTabPressedForMenuOptions, false);

        // Returns true even when no tab is active and the menu is empty.
        return true;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The tag set in addToNavAdapter names the tab whose menu to show; if no tab matches, the
        // previous lastTabPressedForMenuOptions stays in use.
        int tabId = (Integer) v.getTag();

        for (Tab t : Tabs)
        {
            if (t.getTabId() == tabId)
            {
                lastTabPressedForMenuOptions = t;
                break;
            }
        }

        createTabMenu(menu, lastTabPressedForMenuOptions, true);

        menu.setHeaderTitle(lastTabPressedForMenuOptions.getTitle());
    }

    @Override
    public void onContextMenuClosed(final Menu menu)
    {
        // Android calls this after a chosen item's handler, so the options menu acts on the tab in
        // front again.
        super.onContextMenuClosed(menu);
        lastTabPressedForMenuOptions = getActiveTab();
    }

    public void createTabMenu(final Menu menu, final Tab tab, final boolean isContextMenu)
    {
        // Cleared first so items from a previous tab don't remain; a null tab leaves the menu
        // empty.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        if (tab == null)
        {
            return;
        }

        tab.createMenu(menu, inflater, isContextMenu);
    }

    @Override
    public void onBackPressed()
    {
        showCloseDialog();
    }

    public void showCloseDialog()
    {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, left before right, and only asks about quitting when
        // neither is open.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }
        else if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hubs_activity_close_all);
        builder.setPositiveButton(R.string.hubs_activity_quit, (dialog, id) -> finish());
        // A null listener just dismisses the dialog and keeps the hubs open.
        builder.setNegativeButton(R.string.new_favourite_cancel, null);

        builder.create().show();
    }

    @Override
    public void onTitleUpdate(final int TabID, final String title)
    {
        // The tab id and title are not used; the title is always re-read from the active tab, so
        // an update for a background tab leaves the title as it is.
        updateTitleText();
    }

    @Override
    public void onPasswordRequest(final int HubId)
    {
        // Looks up the hub tab by hub id; a request for a hub with no open tab is dropped.
        HubTab h = null;

        for (Tab t : Tabs)
        {
            if (t.getTabType() == Tab.TAB_HUB)
            {
                HubTab hubTab = (HubTab)t;
                if (hubTab.getHubId() == HubId)
                {
                    h = hubTab;
                    break;
                }
            }
        }

        if (h == null)
        {
            return;
        }

        showPasswordInputDialog(h.getTitle(), HubId);
    }

    @Override
    public void onMenuUpdate(final int HubId)
    {
        // Rebuilds the menu for the active tab whatever hub id is given.
        invalidateOptionsMenu();
    }

    public void showPasswordInputDialog(String hubName, int HubId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Password for " + hubName);
        // Not cancelable, so the dialog closes only through a button and one of the two broadcasts
        // is always sent.
        builder.setCancelable(false);

        final EditText text = new EditText(this);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(text);

        builder.setPositiveButton(getString(R.string.new_favourite_ok), (dialog, which) ->
        {
            Intent intent = new Intent("SUBMIT_PASSWORD");
            // The package limits delivery to receivers in this app; SERVER_ID tells the receiver
            // which hub the answer is for.
            intent.setPackage(getPackageName());
            intent.putExtra("SUBMIT_PASSWORD", text.getText().toString());
            intent.putExtra("SERVER_ID", HubId);
            sendBroadcast(intent);
        });

        builder.setNegativeButton(getString(R.string.new_favourite_cancel), (dialog, which) ->
        {
            Intent intent = new Intent("CANCEL_PASSWORD");
            intent.setPackage(getPackageName());
            intent.putExtra("SERVER_ID", HubId);
            sendBroadcast(intent);
        });

        builder.show();
    }
}
