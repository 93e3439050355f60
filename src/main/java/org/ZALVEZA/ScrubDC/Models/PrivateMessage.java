/*
 * Builds and runs one private-chat tab with a single user of a hub, shown inside a TabHost. The
 * constructor inflates the chat layout and a tab indicator, then attaches both to the host. Text
 * typed in the input goes out as a SEND_PM broadcast carrying the hub id, recipient and text, and
 * is echoed locally. Incoming lines come through addMessage, which keeps the view pinned to the
 * bottom if it already was there and bolds the tab title while the tab is not current. The online
 * flag set by setUserIconGrey gates sending and swaps the tab icon.
 */
package org.ZALVEZA.ScrubDC.Models;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.ZALVEZA.ScrubDC.Components.CustomScroll;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.CustomMovementMethod;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.ChatView;

public class PrivateMessage extends tab {

        private String username;
        private int HubId;
        private TabHost tabHost;
        private Hub h;
        private ChatView chatView;
        private CustomScroll chatScroll;

        private EditText chatInput;
        private String myUsername;
        private TextView tabText;
        private ImageView userIcon;
        private boolean userIsOnline;
        private View tabIndicator;
        private View container;


        public PrivateMessage(String username, TabHost tabHost, String myUsername, Hub h) {
            // The fresh id from Util.getID() becomes the tab id, which reattachToHost later uses
            // as the TabSpec tag.
            super(2, Integer.toString(Util.getID()));

            this.HubId = h.getHubId();
            this.username = username;
            this.tabHost = tabHost;
            this.myUsername = myUsername;
            this.h = h;
            // Starts online, so sending works until setUserIconGrey reports the user offline.
            userIsOnline = true;
            // Runs last because it reads tabHost for attaching and username (via getTitle) for the
            // tab text.
            createViews();
        }

        /**
         * Removal is left to the hub, keyed by the other user's name.
         */
        public void closeTab() {
            h.removePrivateMessage(username);
        }

        private void createViews() {
            LayoutInflater inflater = (LayoutInflater) Util.getActivity().getSystemService
                    (Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the tab content factory hands this view to the host
            // later.
            container = inflater.inflate(R.layout.chat_layout, null);

            chatView = (ChatView) container.findViewById(R.id.hubchat_text);
            chatView.setMovementMethod(new CustomMovementMethod());
            chatInput = (EditText) container.findViewById(R.id.hubchat_entry);
            chatScroll = (CustomScroll) container.findViewById(R.id.hubchat_scroll);

            chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Soft-keyboard send path: it returns true only after a message was sent, so
                    // empty input or an offline user falls through to return false.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        if (chatInput.getText().toString().length() > 0) {
                            if (userIsOnline) {
                                sendMessageToHub(chatInput.getText().toString());
                                chatInput.setText("");
                                // Focus is requested again 50 ms later through the view's queue
                                // instead of at once.
                                chatInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatInput.requestFocus();

                                    }
                                }, 50);
                                return true;
                            }
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (chatInput.getText().toString().length() > 0) {

                            if (userIsOnline) {
                                sendMessageToHub(chatInput.getText().toString());
                                chatInput.setText("");
                                chatInput.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        chatInput.requestFocus();

                                    }
                                }, 50);
                            }

                        }
                        return true;
                    }

                    return false;
                }
            });


            // The send button follows the same empty and offline checks but does not request focus
            // again.
            ImageButton temp = (ImageButton) container.findViewById(R.id.hubchat_button);
            temp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatInput.getText().toString().length() > 0) {
                        if ((userIsOnline)) {
                            sendMessageToHub(chatInput.getText().toString());
                            chatInput.setText("");
                        }
                    }
                }
            });


            tabIndicator = setupTabText(inflater);
            reattachToHost(tabHost);


        }

        private void sendMessageToHub(String text) {
            Intent i = new Intent("SEND_PM");
            i.putExtra("SERVER_ID", HubId);
            i.putExtra("SEND_PM", text);
            i.putExtra("USER_UPDATE", username);
            Util.getActivity().sendBroadcast(i);
            // The echo goes straight to the chat view, not through addMessage, so it neither
            // scrolls nor bolds the tab.
            chatView.AppendText("<" + myUsername + "> " + text);
        }


        private View setupTabText(LayoutInflater inflater) {
            // Set up tab text
            View tab = inflater.inflate(R.layout.tab_indicator, null);
            tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tabText = (TextView) tab.findViewById(R.id.tabText);
            tabText.setText(getTitle());
            userIcon = (ImageView) tab.findViewById(R.id.tabCube);
            userIcon.setImageResource(R.drawable.user);
            // The tag lets code holding only the indicator view, such as a context-menu handler,
            // get back to this tab object.
            Util.getActivity().registerForContextMenu(tab);
            tab.setTag(this);
            return tab;
        }

        @Override
        public void onTabPressed() {
            setHubTextNormal();
        }

        /**
         * A status line is added only on a change of state. For example, online then offline adds
         * "User went offline", and a second offline call adds nothing.
         */
        public void setUserIconGrey(boolean online, boolean trigger) {
            if ((!online) && (userIsOnline))
                addMessage("User went offline");
            else if ((online) && (!userIsOnline))
                addMessage("User went online");
            userIsOnline = online;
            if (online) {
                userIcon.setImageResource(R.drawable.user);
            } else {
                userIcon.setImageResource(R.drawable.user_disconnected);
            }
        }

        public void setHubTextBold() {
            tabText.setTypeface(null, Typeface.BOLD);
        }

        public void setHubTextNormal() {
            tabText.setTypeface(null, Typeface.NORMAL);
        }


        public void reattachToHost(TabHost tabHost1) {

            this.tabHost = tabHost1;

            // A view can have only one parent, and adding one that already has a parent throws, so
            // it is detached from any previous host first.
            ViewGroup par = (ViewGroup) container.getParent();
            if (par != null)
                par.removeView(container);
            TabHost.TabSpec pmTab = tabHost1.newTabSpec(super.getTabID());
            pmTab.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return container;
                }

            });
            // The same indicator view is reused for every host this tab is attached to.
            pmTab.setIndicator(tabIndicator);
            tabHost1.addTab(pmTab);

        }

        public void addMessage(String text) {
            // The position is read before appending, so it shows whether the user was at the
            // bottom before the new text made the content longer.
            boolean scroll = chatScroll.getAtBottom();
            chatView.AppendText(text);
            if (scroll) {
                // Scrolling is delayed 10 ms so that it runs after the appended line has been laid
                // out.
                chatScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            chatScroll.scrollToBottom();
                    }
                }, 10);
            }

            // The title stays bold until onTabPressed sets it back to normal.
            if (!getCurrentTab()) {
                setHubTextBold();
            }
        }


        @Override
        public String getTitle() {
            return username;
        }
    }
