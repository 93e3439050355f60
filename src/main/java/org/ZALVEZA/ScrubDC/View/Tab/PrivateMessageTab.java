/*
 * Shows a private chat with one user of a hub as a tab. The base constructor inflates the chat
 * layout through createView, and this constructor then records the user, the owning HubTab and the
 * starting presence. Sends from the keyboard or the send button go out as a "SEND_PM" broadcast
 * and are echoed into the chat locally. Incoming text and online or offline notices go through
 * addMessage, which keeps the view pinned to the bottom and marks the tab bold while it is not
 * current.
 */
package org.ZALVEZA.ScrubDC.View.Tab;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;

import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Utils.CustomMovementMethod;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.ChatView;
import org.ZALVEZA.ScrubDC.View.CustomScroll;
import org.ZALVEZA.ScrubDC.View.Tab.Skeleton.BaseContentTab;

public class PrivateMessageTab extends BaseContentTab {

    /**
     * These fields have no initializers on purpose: createView assigns chatView, chatInput and
     * chatScroll while the super constructor runs, and an initializer here would run afterwards
     * and reset them to null.
     */
    private String username;
    private ChatView chatView;
    private EditText chatInput;
    private boolean userIsOnline;
    private CustomScroll chatScroll;
    private HubTab parentHub;

    public PrivateMessageTab(String username, boolean isOnline, boolean isOp, TabHost mainTabHost, HubTab parent){
        super(TAB_PM, parent.getTabId(), Util.getString(R.string.pm_menu_context_title) + " - " + username, mainTabHost);

        this.username = username;
        // The super call has already finished when these assignments run, so createView and the
        // base setup must not read username or parentHub directly, only from listeners that fire
        // later.
        parentHub = parent;
        // Initial state, so opening the tab does not report a status change
        userIsOnline = isOnline;
        // Because userIsOnline already equals isOnline, no went-online or went-offline line is
        // added here; the call only picks the indicator icon.
        setUserIconGrey(isOnline, isOp);
    }

    public void createMenu(Menu tabMenu, MenuInflater menuInflater, boolean contextMenu) {
        if(contextMenu)
            menuInflater.inflate(R.menu.close_pm_menu, tabMenu);
        else
            menuInflater.inflate(R.menu.close_pm_sub_menu, tabMenu);
    }

    @Override
    public void closeTab() {
        // Removal is handed to the parent hub, keyed by the user name; this tab does not detach
        // its own views.
        parentHub.removePrivateMessage(username);
    }

    @Override
    protected View createView(final TabHost mainTabHost) {
        LayoutInflater inflater = (LayoutInflater) Util.getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.chat_layout, null);

        chatView = view.findViewById(R.id.hubchat_text);
        chatView.setMovementMethod(new CustomMovementMethod());

        chatInput = view.findViewById(R.id.hubchat_entry);
        chatScroll = view.findViewById(R.id.hubchat_scroll);

        // A send happens only with non-empty text while the user is online. For IME_ACTION_SEND
        // the event counts as handled only when something was sent, but an Enter key press is
        // always reported as handled, even when nothing went out.
        chatInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean consumed = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (chatInput.getText().toString().length() > 0 && userIsOnline) {
                    sendMessageToHub(chatInput.getText().toString());
                    chatInput.setText("");
                    consumed = true;
                    // Focus is requested again after a short delay, after the field has been
                    // cleared, so the user can keep typing.
                    chatInput.postDelayed(() -> chatInput.requestFocus(), 50);
                }
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (chatInput.getText().toString().length() > 0 && userIsOnline) {
                    sendMessageToHub(chatInput.getText().toString());
                    chatInput.setText("");
                    chatInput.postDelayed(() -> chatInput.requestFocus(), 50);
                }
                consumed = true;
            }
            return consumed;
        });

        ImageButton button = view.findViewById(R.id.hubchat_button);
        // The button follows the same rule as the keyboard path, but it does not request focus
        // again afterwards.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(chatInput.getText().toString().length() > 0 && userIsOnline){
                    sendMessageToHub(chatInput.getText().toString());
                    chatInput.setText("");
                }
            }
        });

        return view;
    }

    private void sendMessageToHub(String message){

        // The hub id, the text and the target user name travel as extras on the broadcast;
        // whichever receiver handles "SEND_PM" does the actual delivery.
        Intent intent = new Intent("SEND_PM");
        intent.putExtra("SERVER_ID", parentHub.getHubId());
        intent.putExtra("SEND_PM", message);
        intent.putExtra("USER_UPDATE", username);
        Util.getActivity().sendBroadcast(intent);

        // The local echo uses the hub's own nick, so nick "alice" and text "hi" show as "<alice>
        // hi". It calls AppendText directly, so it skips the scrolling and bold handling in
        // addMessage.
        chatView.AppendText("<" +  parentHub.getUsername() + "> " + message);
    }

    public void setUserIconGrey(boolean isOnline, boolean isOp){
        // A notice is added only on a real change from the last known state; repeated calls with
        // the same value just reset the icon.
        if(!isOnline && userIsOnline){
            addMessage(Util.getString(R.string.private_message_user_went_offline));
        }else if(isOnline && !userIsOnline){
            addMessage(Util.getString(R.string.private_message_user_went_online));
        }

        userIsOnline = isOnline;

        if(isOnline) {
            indicatorIcon.setImageResource(R.drawable.user);
        }else {
            indicatorIcon.setImageResource(R.drawable.user_disconnected);
        }
    }


    public void addMessage(String message){
        // The position is read before appending, because the added text makes the view taller and
        // would make a reader who was at the bottom appear to have scrolled up.
        boolean atScrollBottom = chatScroll.getAtBottom();

        chatView.AppendText(message);

        if(atScrollBottom)
            chatScroll.postDelayed(()->chatScroll.scrollToBottom(), 10);

        if(getCurrentTab() == false)
            setHubTextBold();

    }

}
