/*
 * Drives the app's hub tab end to end under Robolectric against a local hub server from NmdcHub,
 * with AppRun.Peer connections acting as other users on it. Each test calls hub() first, because
 * start() and peer() connect to the first hub in the list; start() then saves a favourite,
 * launches HubsActivity and waits for a chat line. Helpers read the screen through the tab in
 * front and the user list adapter, and drive menus and dialogs the way a user would. The fields
 * hold what a test opened, and tearDown shuts it down after every test.
 */
package org.ZALVEZA.ScrubDC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.ZALVEZA.ScrubDC.Activity.FavouritesActivity;
import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.Activity.Preferences.UserActivity;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Models.NavListItem;
import org.ZALVEZA.ScrubDC.Models.User;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.Tab.Tab;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.NmdcHub;

/** The hub tab against the stand-in hub, with a second user on it. */
@RunWith(RobolectricTestRunner.class)
public class HubTabTest {
    /**
     * Every hub started by hub(); index 0 is the one start() and peer() connect to, and tearDown
     * closes them all.
     */
    private final List<NmdcHub> hubs = new ArrayList<>();
    /**
     * Connections opened as other users, disconnected in tearDown.
     */
    private final List<AppRun.Peer> peers = new ArrayList<>();
    /**
     * Set by start() or directly by a test; the view helpers read through it, so they need it set
     * first.
     */
    private ActivityController<HubsActivity> app;
    /**
     * The favourites row id returned by saveHub, used to read the hub's saved settings back, such
     * as its ignore list.
     */
    private int hubId;

    @After
    public void tearDown() {
        // Resetting the app's static state comes first, so the next test starts without this
        // test's service even if a later close throws.
        AppRun.endProcess();
        for (AppRun.Peer peer : peers) peer.connection.disconnect();
        for (NmdcHub hub : hubs) hub.close();
    }

    private NmdcHub hub(String... options) throws Exception {
        // Port 0 lets the system choose a free port, read back through getPort; the name is what
        // tests expect as the action bar title, and the test's options follow these defaults.
        List<String> args = new ArrayList<>(Arrays.asList("--port", "0", "--name", "Test Hub"));
        args.addAll(Arrays.asList(options));
        NmdcHub hub = NmdcHub.start(args.toArray(new String[0]));
        hubs.add(hub);
        return hub;
    }

    /** Saves a hub for the app to connect to at start, starts it, and waits for the line. */
    private void start(String nick, String password, String line) {
        // An empty consumer keeps the settings exactly as saveHub wrote them.
        start(nick, password, line, saved -> { });
    }

    private void start(String nick, String password, String line, Consumer<SavedHubPreferences> settings) {
        // The settings are saved and changed before startHubs, because the favourite is saved to
        // connect when the app starts and must already hold the test's settings by then.
        hubId = AppRun.saveHub("Saved", hubs.get(0).getPort(), nick, password);
        FavouritesDatabase db = new FavouritesDatabase(RuntimeEnvironment.getApplication());
        SavedHubPreferences saved = db.getPreferences(hubId);
        settings.accept(saved);
        db.updateHub(saved);
        app = AppRun.startHubs();
        // Waits on the tab in front, which at start is the saved hub's tab.
        waitFor(line);
    }

    private AppRun.Peer peer(String nick) {
        // Joins with no password, then waits until the app lists the nick, so later steps can find
        // that user's row; the match is a substring of the whole list text.
        AppRun.Peer peer = new AppRun.Peer(hubs.get(0).getPort(), nick, "");
        peers.add(peer);
        AppRun.idleUntil(nick + " in the user list", () -> users().contains(nick));
        return peer;
    }

    private View tab() {
        // The tab host's current view is the tab in front, so chat() and type() follow whichever
        // tab is active, such as a private message tab once one opens.
        return ((TabHost) app.get().findViewById(android.R.id.tabhost)).getCurrentView();
    }

    private String chat() {
        // All visible texts under the tab, one per line, so a newline in a searched text ties it
        // to the end of a line.
        return AppRun.screenText(tab());
    }

    private void waitFor(String text) {
        // A substring test on the whole chat text, so an earlier line that already contains the
        // text satisfies it at once.
        AppRun.idleUntil("\"" + text + "\" in the chat", () -> chat().contains(text));
    }

    private void type(String text) {
        ((EditText) tab().findViewById(R.id.hubchat_entry)).setText(text);
        // Clicking the send button of the same tab sends what was just put in the entry field.
        tab().findViewById(R.id.hubchat_button).performClick();
    }

    private ListView userList() {
        return app.get().findViewById(R.id.userlist_listLayout);
    }

    private String users() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < userList().getAdapter().getCount(); i++) {
            // Each row is built fresh through getView with no view to reuse, so its text comes
            // from the adapter even when no rows are laid out; with no users the result is the
            // empty string.
            out.append(AppRun.screenText(userList().getAdapter().getView(i, null, userList()))).append('\n');
        }
        return out.toString();
    }

    private View userRow(String nick) {
        for (int i = 0; i < userList().getAdapter().getCount(); i++) {
            View row = userList().getAdapter().getView(i, null, userList());
            // The row's tag is its User, matched on the exact username, unlike the substring test
            // in users().
            if (((User) row.getTag()).getUsername().equals(nick)) return row;
        }
        throw new AssertionError(nick + " not listed");
    }

    private int cube() {
        // The resource id the cube's drawable was made from, compared with the green and red cube
        // drawables.
        return shadowOf(((ImageView) app.get().findViewById(R.id.tabCube)).getDrawable()).getCreatedFromResId();
    }

    private static int count(String text, String in) {
        int n = 0;
        // Searching again from one past each match counts overlapping matches: count("aa", "aaa")
        // finds them at 0 and 1 and returns 2.
        for (int at = in.indexOf(text); at >= 0; at = in.indexOf(text, at + 1)) n++;
        return n;
    }

    private void menu(int item) {
        // Rebuilding the options menu and running the looper gives the menu the items of the tab
        // now in front before the click; the assertion fails if no item handled it.
        app.get().invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.get()).clickMenuItem(item));
    }

    private void answerPassword(String password, int button) {
        // Waits for a showing alert dialog, since the password request comes from the connection
        // after the test's previous step.
        AppRun.idleUntil("the password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(button).performClick();
        // Forgetting the dialog makes the next call wait for a new one instead of finding this one
        // again.
        ShadowAlertDialog.reset();
    }

    @Test
    public void connectsShowsTheHubAndItsUsersAndChatsBothWays() throws Exception {
        // Bob is named as an operator, which the user row's isOp check confirms below.
        hub("--op", "bob");
        start("me", "", "Connected");
        assertEquals(R.drawable.green_cube, cube());
        assertEquals("Test Hub", app.get().getSupportActionBar().getTitle().toString());

        AppRun.Peer bob = peer("bob");
        assertTrue(users().contains("me"));
        assertTrue(((User) userRow("bob").getTag()).isOp());

        // The line carries $ and |, and the peer must get it unchanged, as must the app for bob's
        // reply.
        type("a $ b | c");
        AppRun.idleUntil("bob to get my line", () -> bob.saw(5, "<me> a $ b | c"));
        bob.connection.sendMessage("hi $|");
        waitFor("<bob> hi $|");

        // Closing the server makes the app see the connection drop: the tab shows Disconnected,
        // the cube turns red and the user list empties.
        hubs.get(0).close();
        waitFor("Disconnected");
        assertEquals(R.drawable.red_cube, cube());
        assertEquals("", users());
    }

    @Test
    public void theSavedShareSizeIsWhatTheHubIsTold() throws Exception {
        hub();
        start("me", "", "Connected", saved -> {
            saved.setShareType(2);
            saved.setVal1(5);
            saved.setVal2(3);
            // 5L << 30 is 5 × 1073741824 = 5368709120 bytes, which the user list shows as 5.00 GiB
            // under the nick.
            saved.setShareSize(5L << 30);
        });
        AppRun.idleUntil("my own entry", () -> users().contains("me"));
        // The assertion message is the whole list, so a failure shows what was listed.
        assertTrue(users(), users().contains("me\n5.00 GiB"));
    }

    @Test
    public void privateMessagesGoBothWaysThroughAPrivateMessageTab() throws Exception {
        hub();
        // Tab ids and hub ids both count from 1: take tab ids past the hub's, as in a long run.
        while (Util.getID() <= 2) {
        }
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");

        bob.connection.sendPrivateMessage("me", "psst $|");
        // The incoming private message opens a tab that comes to the front, so waitFor reads that
        // tab's chat and the title check below passes.
        waitFor("<bob> psst $|");
        assertEquals("PM - bob", app.get().getActiveTab().getTitle());

        type("reply | $");
        AppRun.idleUntil("bob to get my reply", () -> bob.saw(12, "<me> reply | $"));
    }

    @Test
    public void aSavedPasswordLogsIn() throws Exception {
        // The hub registers me with the password secret, which the saved favourite supplies.
        hub("--reg", "me:secret");
        start("me", "secret", "Connected");
    }

    @Test
    public void withoutASavedPasswordTheDialogAsksAndCancelOrAWrongOneDisconnects() throws Exception {
        hub("--reg", "me:secret");
        start("me", "", "Connecting");

        // Cancelling with an empty field ends the login, shown as Disconnected.
        answerPassword("", DialogInterface.BUTTON_NEGATIVE);
        waitFor("Disconnected");

        menu(R.id.action_reconnect);
        answerPassword("nope", DialogInterface.BUTTON_POSITIVE);
        waitFor("Wrong password");
        // The cancelled login left one Disconnected line, so a second one marks the end of the
        // wrong password attempt.
        AppRun.idleUntil("a second disconnect", () -> count("Disconnected", chat()) == 2);

        menu(R.id.action_reconnect);
        answerPassword("secret", DialogInterface.BUTTON_POSITIVE);
        // Both earlier attempts ended disconnected, so this line can only come from the third
        // login.
        waitFor("Connected\n");
    }

    @Test
    public void aTakenNickIsRefusedWithALineThatSaysSo() throws Exception {
        hub();
        // Another client logs in as me first, so the app's own login under the same nick is turned
        // away.
        AppRun.Peer other = new AppRun.Peer(hubs.get(0).getPort(), "me", "");
        peers.add(other);
        AppRun.idleUntil("the other me to log in", () -> other.saw(7, "Connected"));
        start("me", "", "refused the nick");
        waitFor("Disconnected");
    }

    @Test
    public void aUserWhoLeavesDisappearsWithAPartsLineReconnectConnectsAgainAndTheLastUnbindDisconnects() throws Exception {
        hub();
        // Showing parts makes a leaving user add a Parts line to the chat.
        start("me", "", "Connected", saved -> saved.setParts(true));
        AppRun.Peer bob = peer("bob");

        bob.connection.disconnect();
        waitFor("Parts: bob");
        assertFalse(users().contains("bob"));

        menu(R.id.action_reconnect);
        AppRun.idleUntil("a second login", () -> count("Connected\n", chat()) == 2);

        // The count is taken first, because the chat already holds Disconnected lines from the
        // reconnect, so only a further one shows the unbind closed the connection.
        int disconnects = count("Disconnected", chat());
        // Calls onUnbind directly on the published service, as when the last bound client goes
        // away.
        Util.getCoreService().onUnbind(new Intent());
        AppRun.idleUntil("the last client's unbinding to close the connection", () -> count("Disconnected", chat()) > disconnects);
    }

    @Test
    public void theHubsUserCommandsShowInTheMenuAndOneWithAnInputSendsIt() throws Exception {
        File commands = File.createTempFile("commands", ".txt");
        commands.deleteOnExit();
        // One user command whose text asks for a line input labelled What; the test later types
        // hello into it and bob must see the command's text.
        Files.writeString(commands.toPath(), "$UserCommand 1 3 Chat\\Say$<%[mynick]> %[line:What]&#124;\n");
        hub("--commands", commands.getPath());
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");
        android.support.v7.widget.Toolbar toolbar = app.get().findViewById(R.id.toolbar);
        // The menu item appears only once the hub's commands have arrived, so the test waits for
        // it on the toolbar.
        AppRun.idleUntil("the user commands menu item", () -> toolbar.getMenu().findItem(R.id.action_user_commands) != null);

        menu(R.id.action_user_commands);
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView commandList = popup.findViewById(R.id.user_commands_list);
        commandList.performItemClick(null, 0, 0);
        assertEquals(2, commandList.getAdapter().getCount());
        commandList.performItemClick(null, 1, 0);

        // The input dialog is a different dialog from the command list popup, so the wait is on
        // the latest dialog changing.
        AppRun.idleUntil("the input dialog", () -> ShadowDialog.getLatestDialog() != popup);
        android.support.v7.app.AlertDialog input = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.user_command_extra_input_input)).setText("hello");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil("bob to get the command's text", () -> bob.saw(5, "<me> hello"));
    }

    @Test
    public void connectsOverTls() throws Exception {
        hub("--tls");
        // Both the server and the saved favourite use TLS; the title check below shows the hub's
        // name arrived over that connection.
        start("me", "", "Connected", saved -> saved.setUseSSL(true));
        assertEquals("Test Hub", app.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void closingThePrivateMessageTabAndThenTheHubTabLeavesTheSavedHubsScreen() throws Exception {
        hub();
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");
        bob.connection.sendPrivateMessage("me", "psst");
        waitFor("<bob> psst");
        ListView tabs = app.get().findViewById(R.id.navigation_listLayout);
        // The drawer lists the hub tab and the private message tab.
        assertEquals(2, tabs.getAdapter().getCount());

        menu(R.id.action_close_pm);
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals("Test Hub", app.get().getActiveTab().getTitle());

        menu(R.id.action_close_hub);
        // With the last tab closed the activity starts the saved hubs screen, and startNext fails
        // if it does not.
        AppRun.startNext(app.get(), FavouritesActivity.class);
    }

    /** Taps the word on a drawer row's drop-down, where the user sees it, and returns the menu. */
    private AlertDialog tabMenu(int row) {
        ListView tabs = app.get().findViewById(R.id.navigation_listLayout);
        // The drop-down is the parent of the row's extra indicator, and its second child is the
        // word the user taps.
        ViewGroup dropDown = (ViewGroup) ((NavListItem) tabs.getAdapter().getItem(row)).indicatorExtra.getParent();
        View word = dropDown.getChildAt(1);
        // A child's left and top are relative to its parent, so this is the word's centre in the
        // drop-down's own coordinates, where dispatchTouchEvent expects it.
        float x = word.getLeft() + word.getWidth() / 2f, y = word.getTop() + word.getHeight() / 2f;
        dropDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dropDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idleUntil("the tab menu", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Forgetting the dialog makes the next call wait for a new menu.
        ShadowDialog.reset();
        return menu;
    }

    /** Leaves a menu as back or a tap beside it does. */
    private static void leave(AlertDialog menu) {
        // Cancelling a dialog is what both back and a tap outside it do, and running the looper
        // lets its listeners act.
        menu.cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aTabMenuLeftWithoutAChoiceLeavesTheOverflowOnTheTabInFront() throws Exception {
        hub();
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");
        ((DrawerLayout) app.get().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ListView tabs = app.get().findViewById(R.id.navigation_listLayout);
        bob.connection.sendPrivateMessage("me", "psst");
        waitFor("<bob> psst");

        // After leaving the private message tab's menu unanswered, the overflow must still act on
        // that tab, now in front.
        leave(tabMenu(0));
        assertTrue(shadowOf(app.get()).clickMenuItem(R.id.action_close_pm));
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals("Test Hub", app.get().getActiveTab().getTitle());

        bob.connection.sendPrivateMessage("me", "again");
        AppRun.idleUntil("the PM tab", () -> tabs.getAdapter().getCount() == 2);
        ((NavListItem) tabs.getAdapter().getItem(0)).indicatorText.performClick();
        leave(tabMenu(1));
        // Leaving row 1's menu unanswered must leave the overflow on the hub tab in front, so
        // reconnect logs in a second time.
        assertTrue(shadowOf(app.get()).clickMenuItem(R.id.action_reconnect));
        AppRun.idleUntil("a second login", () -> count("Connected\n", chat()) == 2);

        // Choosing the first item of the private message row's menu closes that tab, leaving the
        // hub tab in front.
        shadowOf(tabMenu(1)).clickOnItem(0);
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals("Test Hub", app.get().getActiveTab().getTitle());
    }

    private UserActivity userDetails(String nick) {
        // Clicking a user's row starts UserActivity, which startNext then builds.
        userList().performItemClick(userRow(nick), 0, 0);
        return AppRun.startNext(app.get(), UserActivity.class);
    }

    @Test
    public void userDetailsIgnoreHidesAndMarksAUserUntilUnignoredAndPmOpensATab() throws Exception {
        hub();
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");

        UserActivity details = userDetails("bob");
        Preference ignore = details.findPreference("user_ignore");
        ignore.performClick(details.getPreferenceScreen());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The ignore is saved with the favourite hub under its id.
        assertTrue(new FavouritesDatabase(RuntimeEnvironment.getApplication()).getPreferences(hubId).isUserIgnored("bob"));
        ImageView icon = userRow("bob").findViewById(R.id.user_image_view);
        assertEquals(R.drawable.user_ignored, shadowOf(icon.getDrawable()).getCreatedFromResId());
        bob.connection.sendMessage("spam");
        // Bob seeing his own line shows the hub relayed it, so the app has been sent it too.
        AppRun.idleUntil("the hub to relay bob's line", () -> bob.saw(5, "<bob> spam"));
        type("mine");
        // Waiting for a later line of my own lets the spam arrive first, so its absence below
        // means it was hidden, not late.
        waitFor("<me> mine");
        assertFalse(chat().contains("spam"));

        details = userDetails("bob");
        details.findPreference("user_ignore").performClick(details.getPreferenceScreen());
        bob.connection.sendMessage("welcome back");
        waitFor("<bob> welcome back");
        // The second tap on ignore clears it, and bob's new line shows again.
        assertFalse(new FavouritesDatabase(RuntimeEnvironment.getApplication()).getPreferences(hubId).isUserIgnored("bob"));

        details = userDetails("bob");
        details.findPreference("user_pm").performClick(details.getPreferenceScreen());
        AppRun.idleUntil("the PM tab", () -> "PM - bob".equals(app.get().getActiveTab().getTitle()));
    }

    @Test
    public void aPrivateMessageWhileTheTabsArePausedPostsANotificationThatTappingClears() throws Exception {
        hub();
        start("me", "", "Connected");
        AppRun.Peer bob = peer("bob");
        android.app.NotificationManager notifications = (android.app.NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing the activity makes incoming private messages post a notification instead of only
        // showing in a tab.
        app.pause();

        bob.connection.sendPrivateMessage("me", "one");
        AppRun.idleUntil("the notification", () -> shadowOf(notifications).getNotification(1) != null);
        bob.connection.sendPrivateMessage("me", "two");
        // The second message updates the same notification to a title for more than one message.
        AppRun.idleUntil("the notification for more", () -> "New private messages".equals(title(notifications)));

        Notification shown = shadowOf(notifications).getNotification(1);
        // Delivering the notification's intent to the activity is what tapping it does; the next
        // message then gives a fresh notification with the title for one message.
        app.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        bob.connection.sendPrivateMessage("me", "three");
        AppRun.idleUntil("a fresh notification", () -> "New private message".equals(title(notifications)));
    }

    private static String title(android.app.NotificationManager notifications) {
        Notification n = shadowOf(notifications).getNotification(1);
        // Null when nothing is posted under that notification id.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void quickConnectOpensAConnectedHubTabFromTheFirstScreenAndFromTheDrawer() throws Exception {
        hub();
        NmdcHub second = hub();
        app = AppRun.startHubs();
        FavouritesActivity saved = AppRun.startNext(app.get(), FavouritesActivity.class);
        ((EditText) saved.findViewById(R.id.quick_connect_text)).setText("127.0.0.1:" + hubs.get(0).getPort());
        saved.findViewById(R.id.quick_connect_button).performClick();
        // Quick connect from the first screen finishes that screen, and its result opens the hub
        // tab.
        assertTrue(saved.isFinishing());
        AppRun.returnResult(app.get(), saved);
        waitFor("Connected");
        Tab first = app.get().getActiveTab();

        app.get().findViewById(R.id.saved_hubs_menu_item).performClick();
        saved = AppRun.startNext(app.get(), FavouritesActivity.class);
        EditText field = saved.findViewById(R.id.quick_connect_text);
        field.setText("127.0.0.1:" + second.getPort());
        // The second quick connect uses the keyboard's send action on the field instead of the
        // button.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        AppRun.returnResult(app.get(), saved);
        // The result must open a new tab in front, not reuse the first hub's tab.
        assertNotSame(first, app.get().getActiveTab());
        waitFor("Connected");
    }
}
