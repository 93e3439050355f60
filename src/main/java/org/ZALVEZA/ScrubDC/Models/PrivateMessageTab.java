/*
 * Builds and runs one private-message chat tab that belongs to a hub tab. The constructor copies
 * the hub id from the HubTab and inflates the chat layout and the tab indicator. The send button
 * and the keyboard send or enter actions broadcast a "SEND_PM" intent with the server id, text and
 * target username, then echo the text locally. Incoming text goes through addMessage, which keeps
 * the view scrolled down if it already was and bolds the title while the tab is not current;
 * setCurrentTab restores normal text. setUserIconGrey tracks whether the other user is online,
 * which gates sending and picks the icon.
 */
package org.ZALVEZA.ScrubDC.Models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.ZALVEZA.ScrubDC.Components.CustomScroll;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.CustomMovementMethod;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.ChatView;

public class PrivateMessageTab extends tab
{
	private HubTab h;
	/**
	 * Starts true; while false, every send path drops the typed text and leaves it in the input.
	 */
	private boolean userIsOnline;
	private TabHost tabHost;
	private String myUsername;
	private String username;
	private int HubId;
	private ChatView chatView;
	private CustomScroll chatScroll;
	private EditText chatInput;
	private View tabIndicator;
	private View textContainer;
	private View menuDropdown;
	private TextView tabText;
	private ImageView userIcon;

    @Override
    public boolean attachToDrawer(NavigationView host) {
        // Empties the drawer host and reports false, so this tab adds no drawer content.
        host.removeAllViews();
        return false;
    }

	public PrivateMessageTab(String username, TabHost host, String myUsername, HubTab h)
	{
    	// The tab id is a fresh value from Util.getID turned into a string by concatenation.
    	super(2, ""+ Util.getID());
    	this.HubId = h.getHubId();
		this.username =  username;
        tabHost = host;
        this.myUsername = myUsername;
        this.h = h;
        this.userIsOnline = true;
        // Runs last because setupTabText calls getTitle, which needs username already set.
        createViews(host);
    }


    @Override
    public void createMenu(Menu menu, MenuInflater inflater, boolean isRoot) {
        if (isRoot) {
            inflater.inflate(R.menu.close_pm_menu, menu);

        } else {
            inflater.inflate(R.menu.close_pm_sub_menu, menu);
        }
    }

    /*
        The user closed the tab, clean up 
     */
    @Override
    public void closeTab() {
        // Cleanup is handed to the owning hub tab, keyed by the other user's name.
        h.removePrivateMessage(username);
	}

	private View container;
	/*
		Creates the layout for the tab
		Also sets the button to send the private message
	 */
	private View createViews(TabHost host)
	{
		LayoutInflater li = (LayoutInflater) Util.getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = li.inflate(R.layout.chat_layout, null);
		chatView = (ChatView)container.findViewById(R.id.hubchat_text);
		chatView.setMovementMethod(new CustomMovementMethod());
		chatInput = (EditText)container.findViewById(R.id.hubchat_entry);
		chatScroll = (CustomScroll) container.findViewById(R.id.hubchat_scroll);
		chatInput.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            
            // The send is skipped when the input is empty or the user is offline, and the event
            // then falls through to return false.
            if(actionId == EditorInfo.IME_ACTION_SEND)
            {
                if(chatInput.getText().toString().length() > 0) {
                    if(userIsOnline) {
                        sendMessageToHub(chatInput.getText().toString());
                        chatInput.setText("");
                        // The 50 ms delay asks for focus again after the text is cleared, so
                        // typing can continue.
                        chatInput.postDelayed(() -> chatInput.requestFocus(), 50);
                        return true;
                    } 
                }
                
            }
            else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                if(chatInput.getText().toString().length() > 0&& userIsOnline) {
                    sendMessageToHub(chatInput.getText().toString());
                    chatInput.setText("");
                    chatInput.postDelayed(() -> chatInput.requestFocus(), 50);

                }
                return true;
            }

            return false;
        });

		tabIndicator = setupTabText(host);

        ImageButton hubChat = (ImageButton)container.findViewById(R.id.hubchat_button);
        
        // The button sends under the same non-empty and online checks, but does not ask for focus
        // again.
        hubChat.setOnClickListener((View v) -> {
		if(chatInput.getText().toString().length() > 0 && userIsOnline) {
            sendMessageToHub(chatInput.getText().toString());
            chatInput.setText("");
		    
		}
        });

		return container;
	}

	/*
		Sends the private message to the hub and shows it in the chat area
	 */
	private void sendMessageToHub(String command)
	{
		Intent in = new Intent("SEND_PM");
        in.putExtra("SERVER_ID", HubId);
        in.putExtra("SEND_PM", command);
		in.putExtra("USER_UPDATE", username);
		Util.getActivity().sendBroadcast(in);
		// Local echo, e.g. myUsername "bob" and text "hi" shows "<bob> hi"; it is added right
		// after the broadcast goes out.
		chatView.AppendText("<" + myUsername + "> " + command);
	}

    public View setupTabText(TabHost host)
	{
		 LayoutInflater inflater = LayoutInflater.from(host.getContext());
         View v = inflater.inflate(R.layout.tab_indicator, null);
         textContainer = v.findViewById(R.id.indicator_text_container);
         menuDropdown = v.findViewById(R.id.indicator_menu_drop_down);
         tabText = (TextView) v.findViewById(R.id.tabText);
         tabText.setText(getTitle());
         userIcon = (ImageView)v.findViewById(R.id.tabCube);
         userIcon.setImageResource(R.drawable.user);
         v.setTag(this);
         return v;
	}


	@Override
	public NavListItem getTabIndicator() 
	{
		// Passing the hub's tab id places this entry under its hub in the navigation list.
		return new NavListItem(getTabID(), h.getTabID(), tabIndicator, textContainer, menuDropdown);
	}

	@Override
	public void setCurrentTab(boolean b)
	{
		super.setCurrentTab(b);
		setHubTextNormal();
	}

	public void setUserIconGrey(boolean b, boolean showMessage)
	{
		// A notice is shown only when the state changes: online to offline or offline to online,
		// not on repeats.
		if(!b && userIsOnline)
		{
			addMessage("User went offline");
		}
		else if(b && !userIsOnline)
		{
			addMessage("User went online");
		}

		userIsOnline = b;

		if(b)
		{
			userIcon.setImageResource(R.drawable.user);
		}
		else
		{
			userIcon.setImageResource(R.drawable.user_disconnected);
		}
	}	


	public void setHubTextBold()
	{
		tabText.setTypeface(null, Typeface.BOLD);
	}

	public void setHubTextNormal()
	{
		tabText.setTypeface(null, Typeface.NORMAL);
	}

	/*
		Adds the tab back to the given host
	 */
	@Override
	public void reattachToHost(TabHost host) 
	{
		host.addTab(generateTabContent(host));
	}

	/*
		Detaches the content view from any previous parent
		and builds the tab spec for it
	 */
	@Override
	public TabHost.TabSpec generateTabContent(TabHost host) 
	{
		// A View can have only one parent, so the shared container is removed from its old parent
		// before it is given to a new tab.
		ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null)
        {
			parent.removeView(container);    
        } 

		// The factory hands back the same container each time, so the chat history and input
		// survive detaching and re-adding the tab.
		TabHost.TabSpec t = tabHost.newTabSpec(super.getTabID());
        t.setContent(new TabHost.TabContentFactory() 
			{
				public View createTabContent(String mString)
				{
					return container;
				}
			});
        t.setIndicator("Blank label");
       	return t;
	}

	/*
		Adds the message to this private message's chat area
	 */
	public void addMessage(String s)
	{
		// Checked before appending, because new text grows the content and would make the view
		// seem not at the bottom.
		boolean b = chatScroll.getAtBottom();
		chatView.AppendText(s);
		if(b)
		{
			// The short delay lets layout take in the new text before scrolling, so the scroll
			// reaches the real end.
			chatScroll.postDelayed(() -> chatScroll.scrollToBottom(), 10);
		}
		if(!getCurrentTab())
		{
			setHubTextBold();
		}
	}

    @Override
    public String getTitle() {
        // For username "alice" this gives the localized PM title, then " - alice".
        return Util.getString(R.string.pm_menu_context_title) + " - " + username;
    }
}
