/*
 * Provides the shared base for content tabs. Each one owns a custom indicator view, which is
 * inflated first, and a content view built by the subclass. Both are created in the constructor.
 * The content is handed to a TabHost as a TabSpec whose factory returns the same content view each
 * time, so a tab can be re-added without rebuilding it. Bold or normal indicator text signals
 * unread activity, and becoming the current tab clears it.
 */
package org.ZALVEZA.ScrubDC.View.Tab.Skeleton;

import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.ZALVEZA.ScrubDC.Models.NavListItem;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.Tab.Tab;

public class BaseContentTab extends Tab {
    protected String title;
    protected View contentView;
    protected View tabIndicator;
    protected ImageView indicatorExtra, indicatorIcon;
    protected TextView indicatorText;
    protected View indicatorTextContainer;

    public BaseContentTab(int type, int parentTabID, String title, TabHost mainTabHost){
        super(type, Util.getID(), parentTabID);
        // The indicator must exist before createView and setTitle, since subclasses and setTitle
        // touch indicatorText and indicatorIcon.
        this.tabIndicator = createTabIndicator(mainTabHost);
        this.contentView = createView(mainTabHost);
        setTitle(title);
    }

    protected View createView(final TabHost mainTabHost){
        // Subclasses must override this method. Otherwise constructing the tab fails immediately,
        // because the constructor calls it.
        throw new Error("method 'createView' was not implemented");
    }

    protected void setTitle(String title){
        this.title = title;
        indicatorText.setText(title);
        indicatorText.requestLayout();
    }

    private View createTabIndicator(TabHost tabHost){
        // inflate custom tab layout
        View indicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_indicator, null);
        indicatorTextContainer = indicator.findViewById(R.id.indicator_text_container);
        indicatorExtra = indicator.findViewById(R.id.indicator_menu_drop_down);
        indicatorText = indicator.findViewById(R.id.tabText);
        // The title is not yet assigned at this point, so the setTitle call in the constructor
        // supplies the real text afterwards.
        indicatorText.setText(getTitle());
        indicatorIcon = indicator.findViewById(R.id.tabCube);

        return indicator;
    }

    protected void setHubTextBold() {
        indicatorText.setTypeface(null, Typeface.BOLD);
    }

    protected void setHubTextNormal() {
        indicatorText.setTypeface(null, Typeface.NORMAL);
    }

    public TabHost.TabSpec generateTabContent(final TabHost mainTabHost) {

        //Detach the content view from any previous parent
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // An Android View can have only one parent, so the reused content view must leave its old
        // container before a new TabSpec hands it out again.
        if (parent != null)
            parent.removeView(contentView);

        // The tab id, turned into a string, serves as the TabHost tag.
        TabHost.TabSpec tabSpec = mainTabHost.newTabSpec("" + getTabId());
        tabSpec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                return contentView;
            }
        });
        // The host gets an empty indicator because the visible indicator views are exposed
        // separately through getTabIndicator.
        tabSpec.setIndicator("");

        return tabSpec;
    }

    public String getTitle()
    {
        return title;
    }

    public void closeTab(){

    }

    public void setCurrentTab(boolean isCurrentTab) {
        super.setCurrentTab(isCurrentTab);

        if(isCurrentTab){
            setHubTextNormal();
        }
    }

    @Override
    public void createMenu(Menu tabMenu, MenuInflater menuInflater, boolean contextMenu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return false;
    }

    public NavListItem getTabIndicator(){
        // The indicator views are handed over as they are, so changes such as bold text or icon
        // swaps show up wherever the NavListItem is displayed.
        return new NavListItem(getTabId(), getParentTabId(), tabIndicator, indicatorTextContainer, indicatorExtra);
    }

    public boolean attachToDrawer(NavigationView navigationView){
        return false;
    }

    public void reattachToHost(TabHost mainTabHost){
        // Each call builds a fresh TabSpec around the same content view, which generateTabContent
        // first detaches.
        mainTabHost.addTab(generateTabContent(mainTabHost));
    }

}
