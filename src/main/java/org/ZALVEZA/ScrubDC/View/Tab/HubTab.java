/*
 * Runs the chat tab for one hub. It binds to CoreService and registers a Messenger wrapped around
 * an IncomingHandler built on this tab, then sends commands to the service that carry the hub id
 * as Message.arg1. Connection details are reloaded from the favourites database whenever a
 * connection is started or reconnected. Chat text, user updates, op and IP lists, private messages
 * and state changes update the chat view, the drawer user list and a map of private message tabs.
 * closeTab unregisters both broadcast receivers, stops the connection, deregisters the handler and
 * unbinds, in that order.
 */
package org.ZALVEZA.ScrubDC.View.Tab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.Activity.Preferences.UserActivity;
import org.ZALVEZA.ScrubDC.Broadcast.HubListener;
import org.ZALVEZA.ScrubDC.Broadcast.HubReceiver;
import org.ZALVEZA.ScrubDC.Broadcast.IgnoreListener;
import org.ZALVEZA.ScrubDC.Broadcast.IgnoreReceiver;
import org.ZALVEZA.ScrubDC.Components.UserCommandManager;
import org.ZALVEZA.ScrubDC.Components.UserCommandsListAdapter;
import org.ZALVEZA.ScrubDC.Components.UserListAdapter;
import org.ZALVEZA.ScrubDC.Components.sendMessageOnAnotherThread;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Models.HubSettings;
import org.ZALVEZA.ScrubDC.Models.IncomingHandler;
import org.ZALVEZA.ScrubDC.Models.PrivateMessageMessage;
import org.ZALVEZA.ScrubDC.Models.User;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Models.UserUpdate;
import org.ZALVEZA.ScrubDC.R;
import org.ZALVEZA.ScrubDC.Service.CoreService;
import org.ZALVEZA.ScrubDC.Utils.Constants;
import org.ZALVEZA.ScrubDC.Utils.CustomMovementMethod;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.ChatView;
import org.ZALVEZA.ScrubDC.View.CustomScroll;
import org.ZALVEZA.ScrubDC.View.Tab.Skeleton.BaseContentTab;

public class HubTab extends BaseContentTab implements HubListener, IgnoreListener{
    /**
     * Set by generateDetails, which replaces it on every call, so the getters below always read
     * the most recently loaded favourite.
     */
    private SavedHubPreferences preferences = null;

    /** Messenger for communicating with the service. */
    private Messenger mService = null;
    /**
     * Kept so that closeTab can unbind the same connection that createServiceBinding bound.
     */
    private ServiceConnection mConnection;

    /**
     * Null while not registered. addReceiver uses this to skip a second registration, and
     * removeReceiver resets it to null after unregistering.
     */
    private HubReceiver hubReciever;
    private IgnoreReceiver ignoreReceiver;

    /**
     * Put into arg1 of every Message built by getMessage, which is how the service tells which hub
     * a command is for.
     */
    private int HubId;
    /**
     * True until the state becomes Connected. While it is true, sendTextString refuses chat input
     * and the tab shows the red cube instead of the green one.
     */
    private boolean imageRed;

    /**
     * Open private message tabs keyed by the other user's nick. onPrivateMessage reuses an
     * existing entry instead of opening a second tab for the same nick.
     */
    private HashMap<String, PrivateMessageTab> privateMessages;
    private UserListAdapter userList;
    private View UserView;
    private TabHost tabHost;
    private CustomScroll hubScroll;

    private ChatView hubChat;
    private EditText hubInput;

    /**
     * Holds the user commands received for this hub. They are cleared on both Connecting and
     * Disconnected, so commands from an earlier session are not offered again.
     */
    private UserCommandManager userCommandManager;

    /**
     * The order matters. generateDetails runs first so preferences is set before addIgnoreReceiver
     * reads the hub id from it. Binding then asynchronously registers the handler and starts the
     * connection once the service is connected.
     */
    public HubTab(int HubId, TabHost mTabHost) {
        super(TAB_HUB, TAB_NO_PARENT, "", mTabHost);
        this.HubId = HubId;
        imageRed = true;
        privateMessages = new HashMap<>();
        userCommandManager = new UserCommandManager(HubId);
        tabHost = mTabHost;
        generateDetails();
        addIgnoreReceiver();
        createServiceBinding();
        addReceiver();
    }

    /**
     * The new host is stored locally before delegating, because private message tabs are later
     * added to tabHost.
     */
    @Override
    public void reattachToHost(TabHost mTabHost) {
        tabHost = mTabHost;
        super.reattachToHost(mTabHost);
    }

    /**
     * Only the user commands item is handled. Any other item returns false so it can be handled
     * elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()){
            case R.id.action_user_commands:
                createUserCommandPopup();
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Lists this hub's user commands in a dialog. Choosing a sendable one closes the dialog and
     * substitutes the nick placeholders. It then either prompts for %[line:...] values or sends
     * the text raw.
     */
    private void createUserCommandPopup(){
        //Create the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Util.getActivity());
        View dialogView = Util.getActivity().getLayoutInflater().inflate(R.layout.user_commands_popup_layout, null);
        //Set all of our elements
        ListView commandList = dialogView.findViewById(R.id.user_commands_list);
        final UserCommandsListAdapter adapter = new UserCommandsListAdapter(
                userCommandManager.getHubUserCommands(),
                (LayoutInflater) Util.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        commandList.setAdapter(adapter);
        Button closeButton = dialogView.findViewById(R.id.user_commands_close_button);
        //Assign the view
        builder.setView(dialogView);
        //Create the dialog
        final AlertDialog dialog = builder.create();
        //Add the event handlers
        //Event handler for the close button
        closeButton.setOnClickListener(view -> dialog.dismiss());
        //Event handler for an item being clicked
        commandList.setOnItemClickListener((adapterView, view, position, l) -> {
            UserCommand usc = adapter.onItemClick(position);
            //A null command means the user did not click a sendable element
            if(usc != null){
                //We have something to send.
                dialog.dismiss();
                //Try to make any one liner substitutions that we can
                String command = usc.getCommand();
                // The nick placeholders are replaced first, so the string that is scanned for
                // prompts, and later filled in, already contains the user's nick.
                command = processCommand(command);

                //Check for any extra user input.
                ArrayList<String> inputMatches = getAllUserCommandInputMatches(command);
                if(inputMatches.size() > 0){
                    //We found some extra user input to prompt them for
                    createUserCommandInputPopup(command, title, inputMatches);
                }
                else{
                    //there was no extra user input to grab, so just send the raw text
                    sendRawMessage(command);
                }
            }
        });
        //Show the dialog.
        dialog.show();
    }

    /**
     * Returns every whole %[line:label] placeholder in order of appearance, brackets included. For
     * example, "kick %[line:Reason]" yields "%[line:Reason]". A placeholder that appears twice is
     * listed twice, and an empty list means there is nothing to prompt for.
     */
    private ArrayList<String> getAllUserCommandInputMatches(String command){
        ArrayList<String> list = new ArrayList<>();
        // The label is matched up to a closing bracket and cannot contain '['.
        Pattern pattern = Pattern.compile("%\\[line:([^\\[]*)]");
        Matcher matcher = pattern.matcher(command);
        while(matcher.find()){
            list.add(matcher.group());
        }
        return list;
    }

    /**
     * Builds one labelled text field per placeholder, in the same order as matches. This lets
     * index j pair each placeholder with its field when Send is pressed.
     */
    private void createUserCommandInputPopup(String command, String title, final ArrayList<String> matches){
        //Create the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Util.getActivity());
        LayoutInflater inflater = Util.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.user_command_extra_input_layout, null);
        LinearLayout inputContainer = dialogView.findViewById(R.id.user_commands_container);
        TextView titleView = dialogView.findViewById(R.id.user_commands_title);
        titleView.setText(title);
        final ArrayList<EditText> list = new ArrayList<>();
        for(String str : matches){
            // The label is the text between the first ':' and the final character. For example,
            // "%[line:Reason]" gives "Reason".
            String subInput = str.substring(str.indexOf(':')+1, str.length()-1);
            View view = inflater.inflate(R.layout.user_command_extra_input_text_input, null);
            TextView sectionTitleView = view.findViewById(R.id.user_command_extra_input_title);
            EditText input = view.findViewById(R.id.user_command_extra_input_input);
            list.add(input);
            sectionTitleView.setText(subInput);
            inputContainer.addView(view);
        }
        //Assign the view
        builder.setView(dialogView);
        //Set the dialog buttons
        builder.setPositiveButton("Send", (dialogInterface, i) -> {
            //send
            String filledCommand = command;
            // String.replace substitutes every occurrence. A repeated placeholder therefore takes
            // the value of its first field, and later duplicate entries find nothing left to
            // replace.
            for(int j = 0; j < matches.size(); j++){
                String m = matches.get(j);
                String userValue = list.get(j).getText().toString();
                filledCommand = filledCommand.replace(m, userValue);
            }
            // sendRawMessage drops the result if it comes out empty.
            sendRawMessage(filledCommand);

        });
        // Cancel sends nothing, and the dialog simply closes.
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            //cancel

        });

        //Show the dialog.
        builder.create().show();
    }

    /**
     * Replaces every occurrence of both %[myNI] and %[mynick] with the saved username.
     */
    private String processCommand(String command){
        return command.replace("%[myNI]", preferences.getUsername()).replace("%[mynick]", preferences.getUsername());
    }

    /**
     * The Messenger created here is the reply channel handed to the service during registration.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    private void createServiceBinding(){
        final Messenger mMessenger = new Messenger(new IncomingHandler(this));
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // This is called when the connection with the service has been
                // established, giving us the object we can use to
                // interact with the service.  We are communicating with the
                // service using a Messenger, so here we get a client-side
                // representation of that from the raw IBinder object.
                mService = new Messenger(service);
                // Every successful connection to the service registers the handler and then starts
                // a connection with freshly loaded settings.
                sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_REGISTER_HANDLER, mMessenger));
                startConnection();
            }

            // Once mService is null, sends through sendMessageToCore fail inside its try block and
            // are only logged.
            @Override
            public void onServiceDisconnected(ComponentName className) {
                // This is called when the connection with the service has been
                // unexpectedly disconnected -- that is, its process crashed.
                mService = null;
            }
        };
        Util.getActivity().bindService(new Intent(Util.getActivity(), CoreService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * arg1 is always this hub's id, arg2 defaults to 0 in the shorter overloads, and obj carries
     * the payload or null.
     */
    private Message getMessage(int messageID, int arg2, Object data){
        return Message.obtain(null, messageID, HubId, arg2, data);
    }

    private Message getMessage(int messageID, Object data){
        return getMessage(messageID, 0, data);
    }

    private Message getMessage(int messageID){
        return getMessage(messageID, 0, null);
    }

    /**
     * Sends on the calling thread. Any failure, including a null mService before the binding
     * completes, is logged and the message is dropped.
     */
    private void sendMessageToCore(Message Msg){
        try {
            mService.send(Msg);
        } catch (Exception e) {
            Util.Log("Error sending message", e);
        }
    }

    /**
     * Returns a new list, so a caller can loop over it while entries are removed from the map.
     */
    public ArrayList<PrivateMessageTab> getPrivateMessages(){
        return new ArrayList<>(privateMessages.values());
    }

    /**
     * After removal, a later message from that nick creates a fresh tab.
     */
    public void removePrivateMessage(String name){
        privateMessages.remove(name);
    }

    /**
     * Unbinding comes last so the stop and deregister messages are sent while mService is still
     * set.
     */
    @Override
    public void closeTab(){
        removeIgnoreReciever();
        removeReceiver();
        Disconnect();
        sendDeregisterToCore();
        Util.getActivity().unbindService(mConnection);
    }

    private void sendDeregisterToCore(){
        sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_DEREGISTER_HANDLER));
    }

    /**
     * The settings are rebuilt from the database, so edits to the saved favourite apply on
     * reconnect.
     */
    public void reconnect(){
        sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_RECONNECT, createHubSettings()));
    }

    /**
     * Handles password replies and private message actions for this hub id. It registers at most
     * once while hubReciever is non-null.
     */
    private void addReceiver(){
        if(hubReciever != null) return;
        hubReciever = new HubReceiver(HubId, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCEL_PASSWORD");
        filter.addAction("SUBMIT_PASSWORD");

        //Add private message filters
        filter.addAction("SEND_PM");
        filter.addAction("OPEN_PM");

        Util.getActivity().registerReceiver(hubReciever, filter);
    }

    private void removeReceiver(){
        if(hubReciever != null){
            Util.getActivity().unregisterReceiver(hubReciever);
            hubReciever = null;
        }
    }

    /**
     * Needs preferences to be loaded already, because the receiver is keyed by the saved hub id.
     */
    private void addIgnoreReceiver(){
        ignoreReceiver = new IgnoreReceiver(preferences.getHubId(), this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("IGNORE_USER");
        filter.addAction("UNIGNORE_USER");

        Util.getActivity().registerReceiver(ignoreReceiver, filter);
    }

    private void removeIgnoreReciever(){
        if(ignoreReceiver != null){
            Util.getActivity().unregisterReceiver(ignoreReceiver);
            ignoreReceiver = null;
        }
    }

    /**
     * Broadcasts a password request tagged with this hub id as SERVER_ID.
     */
    public void onPasswordRequested(){
        Intent i = new Intent("REQUEST_PASSWORD");
        i.putExtra("SERVER_ID", HubId);
        Util.getActivity().sendBroadcast(i);
    }

    /**
     * Updates both the saved preferences and the user list. The list's flag is what OnAddText and
     * onPrivateMessage check when filtering.
     */
    @Override
    public void userIgnored(String username){
        preferences.userIgnored(username);
        userList.userIgnored(username);
    }

    @Override
    public void userUnIgnored(String username){
        preferences.userUnIgnored(username);
        userList.userUnIgnored(username);
    }

    /**
     * A null message opens or focuses the tab without adding text or sending a notification.
     */
    @Override
    public void openPM(String username){
        onPrivateMessage(new PrivateMessageMessage(username, null));
    }

    @Override
    public boolean attachToDrawer(NavigationView view) {
        view.addView(UserView);
        return true;
    }

    /**
     * The user list view is kept in UserView so attachToDrawer can add it to the navigation
     * drawer.
     */
    @Override
    protected View createView(TabHost mTabHost) {
        //Inflate the chat view and the user list view
        LayoutInflater inflater = (LayoutInflater)Util.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ///Create the chat view
        final View chatLayout = inflater.inflate(R.layout.chat_layout, null);

        ///Create the user list view
        UserView = inflater.inflate(R.layout.users_navigation_drawer_layout, null);

        ListView userListView = UserView.findViewById(R.id.userlist_listLayout);
        userList = new UserListAdapter(Util.getActivity(), R.layout.user_layout, UserView);
        userListView.setAdapter(userList);
        // Tapping a user opens UserActivity with that user's details. general_is_me is added only
        // when the tapped nick equals the saved username.
        userListView.setOnItemClickListener((adapterView, view, i, l) -> {
            User u = (User)view.getTag();
            Intent intent = new Intent(Util.getActivity(),UserActivity.class);
            if(u.getUsername().equals(preferences.getUsername())){
                intent.putExtra("general_is_me", true);
            }
            intent.putExtra("general_nick", u.getUsername());
            intent.putExtra("general_description", u.getDescription());
            intent.putExtra("general_email", u.getEmail());
            intent.putExtra("general_tag", u.getTag());
            intent.putExtra("general_fake_share_size", u.getHumanReadableShareSize());
            intent.putExtra("general_ip", u.getIp());
            intent.putExtra("general_hub_name", getHubName());
            intent.putExtra("general_ignore", preferences.isUserIgnored(u.getUsername()));
            intent.putExtra("general_hub_id", getHubId());
            Util.getActivity().startActivity(intent);
        });

        //Set all of our elements
        hubChat = chatLayout.findViewById(R.id.hubchat_text);
        hubChat.setMovementMethod(new CustomMovementMethod());
        hubScroll = chatLayout.findViewById(R.id.hubchat_scroll);
        // CustomScroll is given the chat text's line height.
        hubScroll.setLineHeight(hubChat.getLineHeight());
        hubInput = chatLayout.findViewById(R.id.hubchat_entry);
        // An IME send action reports consumed only if text was sent. A hardware Enter key always
        // reports consumed, even when nothing was sent.
        hubInput.setOnEditorActionListener((textView, actionID, keyEvent) -> {
            //return true if you consumed the event
            boolean handled = false;
            if (actionID == EditorInfo.IME_ACTION_SEND) {
                handled = sendTextString();
            }
            else if(keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                sendTextString();
                handled = true;
            }
            return handled;
        });

        ImageButton inputButton = chatLayout.findViewById(R.id.hubchat_button);
        inputButton.setOnClickListener(view -> {
            sendTextString();
        });

        setTabCubeColor();

        return chatLayout;
    }

    /**
     * Null or empty text is skipped. Anything else is sent on a separate thread through
     * sendMessageOnAnotherThread.
     */
    private void sendRawMessage(String message){
        if(message!=null && message.length() > 0){
            Message Msg = getMessage(Constants.MESSAGE_TYPE_HUB_SEND_RAW_MESSAGE, message);
            (new sendMessageOnAnotherThread(Msg, mService)).start();
        }
    }

    /**
     * Sends only non-empty input, and only while connected (imageRed is false). It then clears the
     * field and returns true. Otherwise the text stays and the method returns false.
     */
    private boolean sendTextString(){
        boolean handled = false;
        if(hubInput.getText().toString().length() > 0 && !imageRed){
            Message Msg = getMessage(Constants.MESSAGE_TYPE_HUB_SEND_MESSAGE, hubInput.getText().toString());
            (new sendMessageOnAnotherThread(Msg, mService)).start();
            hubInput.setText("");
            handled = true;
            //This will restore the focus to the edittext.
            hubInput.postDelayed(() -> hubInput.requestFocus(), 50);
        }
        return handled;
    }

    /**
     * Chooses one of four menus: context or options menu, with or without the user commands entry.
     */
    @Override
    public void createMenu(Menu menu, MenuInflater inflater, boolean contextMenu) {
        if(contextMenu){
            if(hasUserCommands()){
                inflater.inflate(R.menu.close_reconnect_user_commands_menu, menu);
            }
            else{
                inflater.inflate(R.menu.close_reconnect_menu, menu);
            }
        }
        else{
            if(hasUserCommands()){
                inflater.inflate(R.menu.close_reconnect_user_commands_users_menu, menu);
            }
            else{
                inflater.inflate(R.menu.close_reconnect_users_menu, menu);
            }
        }
    }

    /**
     * Reloads the favourite first, so each start or reconnect sends the latest saved address,
     * port, SSL flag, identity, share size and password.
     */
    public HubSettings createHubSettings(){
        //Generate the hub details from the favourites database.
        generateDetails();
        return new HubSettings(HubId, getAddress(), getPort(), isUsingSSL(), getUsername(),
                getDescription(), getShareSize(), getPassword(), getEmail());
    }

    public void startConnection(){
        sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_START_CONNECTION, createHubSettings()));
    }

    /**
     * Also refreshes the tab title and the chat view's timestamp settings from the loaded
     * preferences.
     */
    private void generateDetails(){
        SavedHubPreferences prefs = new FavouritesDatabase(Util.getActivity()).getPreferences(HubId);
        prefs.updatePreferences();
        preferences = prefs;
        setTitle(preferences.getHubName());
        hubChat.setChatViewDetails(getHubId(), preferences.getShowTimestamp(), preferences.getTimestampFormat());
    }

    public String getAddress(){
        return preferences.getHubAddress(false);
    }

    public boolean isUsingSSL(){
        return preferences.getUseSSL();
    }

    public int getPort(){
        return preferences.getPort();
    }

    /**
     * Also repaints the tab indicator so that it matches the new state.
     */
    public void setImageRed(boolean state){
        imageRed = state;
        setTabCubeColor();
    }

    public void setTabCubeColor(){
        if(imageRed){
            indicatorIcon.setImageResource(R.drawable.red_cube);
        }
        else indicatorIcon.setImageResource(R.drawable.green_cube);
    }

    public String getUsername(){
        return preferences.getUsername();
    }

    public String getDescription(){
        return preferences.getDescription();
    }

    public String getEmail(){
        return preferences.getEmail();
    }

    public String getPassword(){
        return preferences.getPassword();
    }

    @SuppressWarnings("WeakerAccess")
    public long getShareSize(){
        return preferences.getShareSize();
    }

    public String getHubName(){
        return preferences.getHubName();
    }

    @SuppressWarnings("WeakerAccess")
    public int getHubId(){
        return HubId;
    }

    /**
     * The nick is taken from the chat line. Lines from ignored users are dropped, and a known
     * user's op flag and IP are passed to the chat view for display. The view auto-scrolls only if
     * it was already at the bottom, and the tab title is made bold when this tab is not in front.
     */
    public void OnAddText(String text){
        boolean isOp = false;
        String ip = "";
        String username = Util.getUsernameFromChatString(text);

        User u = userList.getUserByUsername(username);
        if(u!= null){
            if (u.isIgnored()) return;
            if (u.isOp()) isOp = true;
            ip = u.getIp();
        }

        //Append the message to the chat.
        boolean atBottom = hubScroll.getAtBottom();
        hubChat.AppendText(text, isOp, ip);
        if(atBottom){
            // The short delay lets the appended text take effect before the view scrolls to the
            // end.
            hubScroll.postDelayed(() -> hubScroll.scrollToBottom(), 10);
        }

        if(!getCurrentTab()) {
            setHubTextBold();
        }
    }

    public void onNewUserCommand(UserCommand userCommand){
        userCommandManager.addUserCommand(userCommand);
    }

    public boolean hasUserCommands(){
        return userCommandManager.hasHubUserCommands();
    }

    /**
     * Tells listeners the new title for this tab, keyed by the tab id under TITLE_UPDATE.
     */
    private void broadcastTitleChange(String title){
        synchronized(this) {
            Intent i = new Intent("TITLE_UPDATE");
            i.putExtra("TITLE_UPDATE", super.getTabId());
            i.putExtra("NEW_TITLE", title);

            Util.getActivity().sendBroadcast(i);
        }
    }

    public void OnTitleChange(String title){
        setTitle(title);
        broadcastTitleChange(title);
    }

    /**
     * A disconnect removes the user, and a connect adds or updates one; other update types are
     * ignored. A Joins or Parts line is shown only when the list actually changed and the matching
     * preference is on.
     */
    public void OnUserUpdate(UserUpdate update){
        if(update.getType() == UserUpdate.USER_DISCONNECTED){
            //Removes a user
            String targetUser = update.getInfoString();
            boolean didRemove = userList.removeUser(targetUser);

            if(didRemove && preferences.getParts()){
                OnAddText("Parts: " + targetUser);
            }

            //Set the corresponding private message grey if it exists.
            PrivateMessageTab PM = privateMessages.get(targetUser);
            if(PM!=null){
                // (false, false) marks the private message partner as offline, and (true, isOp)
                // marks them online with their op status.
                PM.setUserIconGrey(false, false);
            }
        }
        else if(update.getType() == UserUpdate.USER_CONNECTED){
            //Adds or updates a user
            User newUser = parseMyInfo(update.getInfoString());
            boolean isNewUser = userList.addUser(newUser);

            if(isNewUser && preferences.getJoins()){
                OnAddText("Joins: " + newUser.getUsername());
            }

            //Update the corresponding private message icon if it exists.
            PrivateMessageTab PM = privateMessages.get(newUser.getUsername());
            if(PM != null){
                PM.setUserIconGrey(true, newUser.isOp());
            }
        }
    }

    /**
     * Used on disconnect, because every private message partner becomes unreachable at that point.
     */
    private void setAllPrivateMessagesToGrey(){
        for(PrivateMessageTab PM : getPrivateMessages()){
            PM.setUserIconGrey(false, false);
        }
    }

    /**
     * Expects the info to start with "$ALL " followed by the nick. For example, "$ALL bob hi<T>$
     * $x$m$42$" gives nick "bob" from 5..8 and description "hi<T>" up to the first '$' at 14. The
     * last two '$' before the final character are at 18 and 20, so email is "m" and the share is
     * "42". The '<' then splits the tag "<T>" from the description "hi".
     */
    private User parseMyInfo(String MyInfo){
        //The description ends at the first dollar sign.
        //The email sits between the last two dollar signs before the share size.
        int firstSpaceAfterNick = MyInfo.indexOf(' ', 6);
        int secondDollarSign = MyInfo.lastIndexOf('$', MyInfo.length()-2);
        int firstDollarSign = MyInfo.lastIndexOf('$', secondDollarSign-1);

        String nick = MyInfo.substring(5, firstSpaceAfterNick);
        String description = MyInfo.substring(firstSpaceAfterNick+1, MyInfo.indexOf('$', 2));
        String email = MyInfo.substring(firstDollarSign+1, secondDollarSign);

        //Separate the tag element out of the description
        String tag = "";
        int startOfTag = description.indexOf('<');
        if(startOfTag > -1){
            tag = description.substring(startOfTag);
            description = description.substring(0, startOfTag);
        }

        long shareSize = 0;
        try{
            shareSize = Long.parseLong(MyInfo.substring(secondDollarSign+1, MyInfo.length()-1));
        }
        catch (Exception e){
            //Leave the share size at 0 if it cannot be parsed
        }

        // The ignore flag comes from the saved preferences, so a user who reconnects keeps their
        // ignored state.
        boolean isIgnored = preferences.isUserIgnored(nick);

        return new User(nick, shareSize, description, tag, email, isIgnored);

    }

    /**
     * The parsing of both lists is left to UserListAdapter.
     */
    public void onOpList(String opList){
        userList.updateOpList(opList);
    }

    public void onIpList(String ipList){
        userList.updateIps(ipList);
    }

    /**
     * Drops real messages from online users who are ignored. Messages from nicks not in the list
     * are still shown, and open requests with a null message always go through.
     */
    public void onPrivateMessage(PrivateMessageMessage privateMsg){
        User u = userList.getUserByUsername(privateMsg.getUsername());

        //If null, we have a new username.
        //If username in list, and user is not ignored, display.
        if(u != null && privateMsg.getMessage() != null && u.isIgnored()){
            return;
        }

        //handle opening the private message tabs if need be.
        PrivateMessageTab PM = privateMessages.get(privateMsg.getUsername());
        //If the private message window does not exist create it.
        if(PM == null){
            // A new tab starts grey unless the nick is currently in the user list, and it is
            // marked admin only if that user is an op.
            boolean userIsOnline, userIsAdmin;
            userIsOnline = (u != null);
            userIsAdmin = (userIsOnline) && u.isOp();
            PM = new PrivateMessageTab(privateMsg.getUsername(), userIsOnline, userIsAdmin, tabHost, this);
            tabHost.addTab(PM.generateTabContent(tabHost));
            ((HubsActivity)Util.getActivity()).newPrivateMessageTab(PM.getTabIndicator());
            privateMessages.put(privateMsg.getUsername(), PM);
            //Let the main Activity know that we have a new PM window to deal with
            ((HubsActivity)Util.getActivity()).addPrivateMessageTab(PM);
            // The tab is selected by its tag, which is its tab id as a string.
            tabHost.setCurrentTabByTag("" + PM.getTabId());
        }
        // Only an actual message is appended and triggers the PM notification broadcast.
        if(privateMsg.getMessage() != null){
            PM.addMessage(privateMsg.getMessage());
            Intent i = new Intent("NOTIFICATION_PM");
            i.putExtra("NOTIFICATION_PM", privateMsg.getUsername());
            Util.getActivity().sendBroadcast(i);
        }
    }

    /**
     * Sent off the calling thread, like the other chat sends.
     */
    @Override
    public void onSendPrivateMessage(String recipient, String message){
        Message Msg = getMessage(Constants.MESSAGE_TYPE_HUB_SEND_PRIVATE_MESSAGE, new PrivateMessageMessage(recipient, message));
        (new sendMessageOnAnotherThread(Msg, mService)).start();
    }

    /**
     * Only the exact strings Connecting, Connected and Disconnected are acted on; any other state
     * is ignored. Disconnected empties the user list, greys every private message tab and clears
     * the user commands.
     */
    public void OnStateChanged(String state){
        if(state.equals("Connecting")){
            OnAddText(Util.getString(R.string.connection_starting_connection) + " " + getAddress() + "...");
            setImageRed(true);
            userCommandManager.clearAllUserCommand();
        }
        else if(state.equals("Connected")){
            OnAddText("Connected");
            setImageRed(false);
        }
        else if(state.equals("Disconnected")){
            userList.removeAllUsers();
            OnAddText("Disconnected");
            setImageRed(true);
            setAllPrivateMessagesToGrey();
            userCommandManager.clearAllUserCommand();
        }
    }

    public void OnGetPassword(){
        OnAddText("Password requested...");
    }

    /**
     * Cancelling the password prompt stops the connection instead of leaving it waiting.
     */
    @Override
    public void onCancelPassword(){
        Disconnect();
    }

    public void Disconnect(){
        sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_STOP_CONNECTION));
    }

    /**
     * The password goes to the service tagged with this hub id.
     */
    @Override
    public void onSubmitPassword(String password){
        sendMessageToCore(getMessage(Constants.MESSAGE_TYPE_HUB_SUBMIT_PASSWORD, password));
    }
}
