/*
 * Checks the app's rules below the screens under Robolectric: how ChatView prefixes, colours,
 * links and trims lines, the scroll view's at-bottom tolerance, user-list sorting and marking,
 * natural ordering, string helpers, saved-hub address and ignore-list parsing, and user command
 * menus. JUnit builds a new instance for each test, so each test gets its own HubsActivity from
 * AppRun.startHubs as the context for inflating layouts and building adapters, and
 * AppRun.endProcess runs after it. Adapter rows are read back through getView with no recycled
 * view, so every read builds a fresh row.
 */
package org.ZALVEZA.ScrubDC;

import static org.ZALVEZA.ScrubDC.Utils.Constants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ZALVEZA.ScrubDC.Components.UserCommandManager;
import org.ZALVEZA.ScrubDC.Components.UserCommandsListAdapter;
import org.ZALVEZA.ScrubDC.Components.UserListAdapter;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Models.User;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommand;
import org.ZALVEZA.ScrubDC.Models.UserCommand.UserCommandSubMenu;
import org.ZALVEZA.ScrubDC.Utils.NaturalOrderComparator;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.ZALVEZA.ScrubDC.View.ChatView;
import org.ZALVEZA.ScrubDC.View.CustomScroll;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules below the screens. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Operator text colour as an opaque ARGB int, compared against in both the chat and the
     * user-list tests.
     */
    private static final int OP = 0xFF5BA617; // #5ba617
    /**
     * Built when JUnit creates the instance, so each test has its own activity, paired with
     * endProcess after the test.
     */
    private final Activity app = AppRun.startHubs().get();

    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    private View inflate(int layout) {
        return LayoutInflater.from(app).inflate(layout, null);
    }

    /**
     * Takes the chat view from a freshly inflated chat_layout, so each call gives an empty chat.
     */
    private ChatView chat() {
        return inflate(R.layout.chat_layout).findViewById(R.id.hubchat_text);
    }

    /**
     * Formats the current time, so expected prefixes are built the same way the chat builds its
     * own.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Gives the characters a span covers, to check which text a colour or link is attached to.
     */
    private static String text(Spanned s, Object span) {
        return s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString();
    }

    @Test
    public void chatPrefixesLinesWithTimeAndIp() {
        ChatView chat = chat();
        // With prefixes on, each line starts with the time in this pattern plus one space; this
        // pattern has no IP part, so line a's IP is not shown, and the one-argument AppendText is
        // prefixed the same way.
        chat.setChatViewDetails(1, true, "'t'yyyy");
        chat.AppendText("<a> one", false, "1.2.3.4");
        chat.AppendText("<b> two");
        chat.setChatViewDetails(1, true, "IP 'u'yyyy");
        chat.AppendText("<c> three", false, "5.6.7.8");
        // An empty IP drops the bracketed part even though the pattern asks for it.
        chat.AppendText("<d> four", false, "");
        chat.setChatViewDetails(1, true, "IP");
        chat.AppendText("<e> five", false, "9.9.9.9");
        chat.setChatViewDetails(1, false, "HH:mm");
        // With prefixes off, neither the time nor the IP is shown.
        chat.AppendText("<f> six", false, "1.1.1.1");
        String t = now("'t'yyyy "), u = now("'u'yyyy ");
        // Lines are joined by newlines with none after the last.
        assertEquals(t + "<a> one\n" + t + "<b> two\n[5.6.7.8] " + u + "<c> three\n" + u + "<d> four\n[9.9.9.9] <e> five\n<f> six",
                chat.getText().toString());
    }

    @Test
    public void chatColoursOpsAndLinksWebAndMagnet() {
        ChatView chat = chat();
        chat.AppendText("<plain> hi");
        // xl=1536 bytes shows as 1536 / 1024 = 1.50 KiB and dn gives the name, so the visible text
        // replaces the whole magnet URI with this label.
        String magnet = "magnet:?xt=urn:tree:tiger:ABC&xl=1536&dn=file.txt", name = "[MAGNET] file.txt (1.50 KiB)";
        // The true argument marks the sender as an operator; the empty IP adds nothing.
        chat.AppendText("<op> get " + magnet + " or http://example.com/x now", true, "");
        Spanned s = (Spanned) chat.getText();
        assertEquals("<plain> hi\n<op> get " + name + " or http://example.com/x now", s.toString());
        ForegroundColorSpan[] colours = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        // Only the op's line is coloured, in one span.
        assertEquals(1, colours.length);
        assertEquals(OP, colours[0].getForegroundColor());
        // That span starts at offset 11, just after "<plain> hi\n" (7 + 1 + 2 + 1 characters), and
        // runs to the end.
        assertEquals(s.toString().substring(11), text(s, colours[0]));
        URLSpan[] links = s.getSpans(0, s.length(), URLSpan.class);
        assertEquals(2, links.length);
        // Each link's URL keeps the full target while the span covers the visible text: the magnet
        // span covers the label, the web span the address itself.
        for (URLSpan link : links) assertEquals(link.getURL().equals(magnet) ? name : "http://example.com/x", text(s, link));
        // Two different URLs show the magnet and web links are separate spans, not one span
        // counted twice.
        assertNotEquals(links[0].getURL(), links[1].getURL());
    }

    @Test
    public void chatKeepsOnlyTheNewestLines() {
        ChatView chat = chat();
        int max = CHAT_VIEW_MAX_CHAT_LINES;
        // Three lines past the limit, so the three oldest, line0 to line2, must be dropped.
        for (int i = 0; i < max + 3; i++) chat.AppendText("line" + i);
        // The -1 limit keeps a trailing empty string, so a trailing newline would add an element
        // and fail the length check.
        String[] lines = chat.getText().toString().split("\n", -1);
        assertEquals(max, lines.length);
        assertEquals("line3", lines[0]);
        assertEquals("line" + (max + 2), lines[max - 1]);
    }

    @Test
    public void scrollKnowsWhenAtBottom() {
        View root = inflate(R.layout.chat_layout);
        CustomScroll scroll = root.findViewById(R.id.hubchat_scroll);
        ChatView chat = root.findViewById(R.id.hubchat_text);
        int line = chat.getLineHeight();
        // The scroll view takes the chat's line height as its tolerance for counting as at the
        // bottom.
        scroll.setLineHeight(line);
        for (int i = 0; i < 60; i++) chat.AppendText("line " + i);
        // EXACTLY sits in the high bits of a measure spec, so OR-ing it with the size gives the
        // same spec as makeMeasureSpec.
        root.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 800);
        root.layout(0, 0, 480, 800);
        // The largest scroll offset: how far the chat's bottom edge lies below the visible height.
        int bottom = chat.getBottom() - scroll.getHeight();
        // More than two lines of overflow keeps the one-line checks below inside the scrollable
        // range.
        assertTrue(line > 0 && bottom > 2 * line);
        scroll.scrollToBottom();
        assertEquals(bottom, scroll.getScrollY());
        assertTrue(scroll.getAtBottom());
        scroll.scrollTo(0, bottom - line);
        // Exactly one line above the bottom still counts as at bottom and one pixel more does not,
        // so the tolerance includes one full line height.
        assertTrue(scroll.getAtBottom());
        scroll.scrollTo(0, bottom - line - 1);
        assertFalse(scroll.getAtBottom());
    }

    private static User user(String name, long share, boolean ignored) {
        return new User(name, share, "", "", "", ignored);
    }

    private View row(UserListAdapter list, int i) {
        // A null convertView makes the adapter build a new row each time, so nothing carries over
        // between reads.
        return list.getView(i, null, new FrameLayout(app));
    }

    private String names(UserListAdapter list) {
        String s = "";
        // Each row's tag holds its User, so this lists names in the adapter's current display
        // order.
        for (int i = 0; i < list.getCount(); i++) s += " " + ((User) row(list, i).getTag()).getUsername();
        return s.trim();
    }

    @Test
    public void userListSortsByNameThenShare() {
        View header = inflate(R.layout.users_navigation_drawer_layout);
        UserListAdapter list = new UserListAdapter(app, R.layout.user_layout, header);
        assertTrue(list.addUser(user("user10", 5, false)));
        list.addUser(user("User2", 100, false));
        list.addUser(user("user1", 50, false));
        // Name order is natural and ignores case: User2 sits between user1 and user10.
        assertEquals("user1 User2 user10", names(list));
        View share = header.findViewById(R.id.sharesize_sort_layout);
        // The first tap on the share header sorts by share ascending: 5, 50, 100.
        share.performClick();
        assertEquals("user10 user1 User2", names(list));
        share.performClick();
        // A second tap reverses the order; adding an existing nick returns false but takes the new
        // share, so user10 at 500 now leads: 500, 100, 50.
        assertFalse(list.addUser(user("user10", 500, false)));
        assertEquals("user10 User2 user1", names(list));
        // The name header brings back name order.
        header.findViewById(R.id.username_sort_layout).performClick();
        assertEquals("user1 User2 user10", names(list));
    }

    private int icon(View row) {
        // Robolectric's drawable shadow reports the resource the icon was loaded from.
        return shadowOf(((ImageView) row.findViewById(R.id.user_image_view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void userListMarksOpsIpsAndIgnored() {
        UserListAdapter list = new UserListAdapter(app, R.layout.user_layout, inflate(R.layout.users_navigation_drawer_layout));
        list.addUser(user("a", 1, false));
        list.addUser(user("b", 2, false));
        list.addUser(user("c", 3, true));
        // Entries are separated by "$$"; IP entries are "nick ip"; ghost names no listed user.
        list.updateOpList("a$$ghost");
        list.updateIps("a 1.2.3.4$$b 5.6.7.8$$ghost 9.9.9.9");
        // Re-adding a after its IP is known must keep that IP, as the next line checks.
        list.addUser(user("a", 7, false));
        assertEquals("1.2.3.4", list.getUserByUsername("a").getIp());
        assertEquals("5.6.7.8", list.getUserByUsername("b").getIp());
        // Rows follow name order, so row 0 is the op a and row 1 is b.
        TextView opName = row(list, 0).findViewById(R.id.user_username_view), name = row(list, 1).findViewById(R.id.user_username_view);
        assertTrue(opName.getCurrentTextColor() == OP && name.getCurrentTextColor() != OP);
        assertEquals(R.drawable.user_admin, icon(row(list, 0)));
        assertEquals(R.drawable.user, icon(row(list, 1)));
        assertEquals(R.drawable.user_ignored, icon(row(list, 2)));
        // Passing the op's row back in as convertView for ignored c checks that binding sets c's
        // own colour instead of keeping the op colour.
        TextView ignoredName = list.getView(2, row(list, 0), new FrameLayout(app)).findViewById(R.id.user_username_view);
        assertEquals(0xFFE0E0E0, ignoredName.getCurrentTextColor()); // #E0E0E0, on a row the op had
        // Ignoring an op combines both marks in one icon.
        list.userIgnored("a");
        assertEquals(R.drawable.user_admin_ignored, icon(row(list, 0)));
        // removeUser reports whether the nick was present, so a second removal gives false.
        assertTrue(list.removeUser("b"));
        assertFalse(list.removeUser("b"));
    }

    @Test
    public void naturalOrderComparesDigitRunsByValue() {
        NaturalOrderComparator c = new NaturalOrderComparator();
        // Digit runs compare by numeric value, so 2 sorts before 10.
        assertTrue(c.compare("user2", "user10") < 0);
        // A string that is a prefix of another comes first.
        assertTrue(c.compare("abc", "abc1") < 0);
        assertTrue(c.compare("a1", "ab") < 0);
        // 01 and 1 have equal value, so the next characters decide: b before c.
        assertTrue(c.compare("a01b", "a1c") < 0);
        // Runs of 20 and 21 digits exceed the 19 a long can hold, so these need runs compared
        // without converting them to long: same-length runs by their digits, a longer run as
        // larger.
        assertTrue(c.compare("f12345678901234567890", "f12345678901234567891") < 0);
        assertTrue(c.compare("f99999999999999999999", "f100000000000000000000") < 0);
    }

    @Test
    public void utilReadsNicksFiltersInputAndFormatsDates() {
        // Only a nick in angle brackets at the start of the line, followed by a space, is read;
        // later brackets are ignored.
        assertEquals("nick", Util.getUsernameFromChatString("<nick> hi <x> y"));
        for (String line : new String[]{"* nick waves", "<nick>hi", "hi <nick> x", null}) {
            // Each gives an empty string: a line without brackets, no space after the bracket, a
            // bracket not at the start, and null.
            assertEquals("", Util.getUsernameFromChatString(line));
        }
        EditText edit = new EditText(app);
        edit.setFilters(Util.filterPipesAndDollarsArray);
        edit.setText("a|b$c d");
        // The filter also strips characters appended through the Editable, not only those from
        // setText.
        edit.getText().append("$e|");
        assertEquals("abc de", edit.getText().toString());
        edit.setFilters(Util.filterPipesDollarsAndSpacesArray);
        // Filters act only on inserted text: the space already in "abc de" stays, while the
        // inserted spaces and pipe go, leaving "x".
        edit.getText().insert(1, " x| ");
        assertEquals("axbc de", edit.getText().toString());
        assertEquals(now("'on' yyyy"), Util.getDateFromFormat("'on' yyyy"));
    }

    @Test
    public void savedHubSplitsPortAndKeepsIgnoreList() {
        SavedHubPreferences hub = new SavedHubPreferences(1, "n", "host:1234");
        // The port after the colon is split off, and getHubAddress(false) gives the host alone.
        assertEquals(1234, hub.getPort());
        assertEquals("host", hub.getHubAddress(false));
        for (String address : new String[]{"host", "host:abc"}) {
            hub = new SavedHubPreferences(1, "n", address);
            // A missing or non-numeric port falls back to DEFAULT_PORT, and the host is still
            // split off.
            assertEquals(DEFAULT_PORT, hub.getPort());
            assertEquals("host", hub.getHubAddress(false));
        }
        hub.setIgnoreList("");
        // Names end with "$"; getIgnoreList returns the last string set.
        hub.setIgnoreList("a$b$");
        SavedHubPreferences back = new SavedHubPreferences(2, "m", "h");
        // Copying the string to another hub must rebuild the same names there.
        back.setIgnoreList(hub.getIgnoreList());
        assertEquals("a$b$", back.getIgnoreList());
        assertTrue(back.isUserIgnored("b"));
        // The trailing separator does not make an empty name count as ignored.
        assertFalse(back.isUserIgnored("") || back.isUserIgnored("c"));
    }

    @Test
    public void userCommandsBuildMenusPerContext() {
        UserCommandManager m = new UserCommandManager(1);
        assertFalse(m.hasHubUserCommands());
        // Java escapes make this path Admin\Kick, a submenu holding one item; context 3 reaches
        // both the hub and user menus while context 1 reaches only the hub menu, as the counts
        // below show.
        UserCommand kick = new UserCommand(USC_TYPE_RAW, 3, "Admin\\Kick", "$Kick %[nick]|");
        m.addUserCommand(kick);
        m.addUserCommand(new UserCommand(USC_TYPE_RAW, 1, "Admin\\Ban", "$Ban|"));
        // The first two paths have an empty part after Admin; since Admin ends up with only Kick
        // and Ban, both are refused.
        for (String bad : new String[]{"Admin\\\\Kick", "Admin\\", "A\\B\\C\\D\\E\\F\\G"}) {
            m.addUserCommand(new UserCommand(USC_TYPE_RAW, 3, bad, "x"));
        }
        m.addUserCommand(new UserCommand(USC_TYPE_RAW, 1, "A\\B\\C\\D\\E\\F", "deep"));
        m.addUserCommand(new UserCommand(USC_TYPE_SEPARATOR, 1));
        assertTrue(m.hasHubUserCommands());
        UserCommandSubMenu hub = m.getHubUserCommands(), admin = hub.findMenu("Admin");
        // The hub menu holds the Admin submenu, the A tree and the separator, which sits last at
        // index 2.
        assertEquals(3, hub.getItemCount());
        assertEquals(2, admin.getItemCount());
        assertSame(kick, admin.findItem("Kick").getUserCommand());
        assertTrue(hub.getItem(2).isTypeSeperator());
        // Only Kick has the user context, so the user menu gets one entry.
        assertEquals(1, m.getUserUserCommands().getItemCount());
        // An erase command clears only the menu of its own context, leaving the hub menu in place.
        m.addUserCommand(new UserCommand(USC_TYPE_ERASE, USC_CONTEXT_USER));
        assertFalse(m.hasUserUserCommands());
        assertTrue(m.hasHubUserCommands());
        m.addUserCommand(new UserCommand(USC_TYPE_ERASE, USC_CONTEXT_HUB));
        assertFalse(m.hasHubUserCommands());
    }

    @Test
    public void userCommandListWalksIntoSubmenuAndBack() {
        UserCommandManager m = new UserCommandManager(1);
        UserCommand kick = new UserCommand(USC_TYPE_RAW, 1, "Admin\\Kick", "$Kick|");
        UserCommand top = new UserCommand(USC_TYPE_RAW, 1, "Rules", "+rules");
        m.addUserCommand(kick);
        m.addUserCommand(top);
        // Position 0 is the Admin submenu, 1 is Rules.
        UserCommandsListAdapter list = new UserCommandsListAdapter(m.getHubUserCommands(), LayoutInflater.from(app));
        assertEquals(2, list.getCount());
        assertSame(top, list.onItemClick(1));
        // Clicking a submenu returns null and shows its contents; inside, position 0 leads back up
        // and Kick sits at 1.
        assertNull(list.onItemClick(0));
        assertEquals(2, list.getCount());
        assertSame(kick, list.onItemClick(1));
        // Position 0 again returns null, this time returning to the top menu, where Rules is back
        // at 1.
        assertNull(list.onItemClick(0));
        assertSame(top, list.onItemClick(1));
    }
}
