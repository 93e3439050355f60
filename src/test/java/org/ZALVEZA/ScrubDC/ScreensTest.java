/*
 * Drives the app's screens under Robolectric, starting each time from a new HubsActivity and
 * following the intents it and later screens start: the saved-hubs list, the new or edited hub
 * screen, settings and the timestamp format screen. Tests act as a user would, through menu and
 * toolbar items, list taps, preference changes set as their dialogs would set them, and
 * AlertDialog buttons. Results are read back from the FavouritesDatabase, default
 * SharedPreferences, the latest toast and the latest dialog. Most helpers idle the main looper
 * after acting, so posted work has run before the next check.
 */
package org.ZALVEZA.ScrubDC;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.*;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.ZALVEZA.ScrubDC.Activity.FavouritesActivity;
import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.Activity.Preferences.*;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The app's screens: saved hubs, new and edited hubs, settings and the timestamp format. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void endProcess() {
        AppRun.endProcess();
    }

    @Test
    public void freshInstallShowsStarPromptAndQuickConnect() {
        // favourites() starts HubsActivity, which with no saved hubs opens this screen; open
        // asserts the class.
        FavouritesActivity fav = favourites().get();
        assertTrue(showsStar(fav) && fav.findViewById(R.id.quick_connect_text).isShown());
        String text = AppRun.screenText(fav.getWindow().getDecorView());
        assertTrue(text, text.contains(str(R.string.star_prompt)) && text.contains(str(R.string.connect)));
        // nick() reads with a null default, so this shows the default nick was written to
        // preferences on first start.
        assertEquals("ScrubUser", nick());
    }

    @Test
    public void newHubIsSavedOnlyWithNameAndAddress() {
        ActivityController<FavouritesActivity> fav = favourites();
        // clickMenuItem returns whether the item was handled; the pause here and the resume after
        // saving mirror leaving the list and coming back to it.
        assertTrue(shadowOf(fav.get()).clickMenuItem(R.id.action_new));
        fav.pause();
        NewFavouriteActivity nf = AppRun.startNext(fav.get(), NewFavouriteActivity.class);
        // Saving with nothing filled in is refused with the name warning; with a name but no
        // address the address warning follows, and the screen stays open with nothing stored.
        toolbar(nf, R.id.action_save);
        toast(R.string.new_favourite_name_blank);
        set(nf, "hub_name", "Home");
        toolbar(nf, R.id.action_save);
        toast(R.string.new_favourite_address_blank);
        assertFalse(nf.isFinishing());
        assertTrue(hubIds().isEmpty());
        set(nf, "hub_address", "dc.example:4111");
        set(nf, "hub_nick", "me");
        set(nf, "pref_share_type", "2");
        // Share type 2 enables the custom total share, where "5|3" is amount 5 in unit 3.
        assertTrue(nf.findPreference("pref_total_share").isEnabled());
        set(nf, "pref_total_share", "5|3");
        // Tapping the SSL row turns it on, seen as true in the stored hub.
        click(nf, "pref_use_ssl");
        toolbar(nf, R.id.action_save);
        assertTrue(nf.isFinishing());
        toast(R.string.new_favourite_changes_saved);
        fav.resume();
        assertEquals("Home", rowName(fav.get()));
        SavedHubPreferences hub = db().getPreferences(hubIds().get(0));
        // getHubAddress(true) keeps the port.
        assertEquals("dc.example:4111 me 2 true", hub.getHubAddress(true) + " " + hub.getUsername() + " " + hub.getShareType() + " " + hub.getUseSSL());
        // Amount 5 in unit 3 is 5 × 1024³ = 5 × 2^30 = 5,368,709,120 bytes.
        assertEquals(5L << 30, hub.getShareSize());
    }

    @Test
    public void backAsksBeforeDiscardingChanges() {
        FavouritesActivity fav = favourites().get();
        // The star prompt also opens a new hub screen.
        fav.findViewById(R.id.starHolder).performClick();
        NewFavouriteActivity untouched = AppRun.startNext(fav, NewFavouriteActivity.class);
        // An untouched screen closes on back without asking; a null latest dialog shows none was
        // made.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fav.findViewById(R.id.starHolder).performClick();
        NewFavouriteActivity nf = AppRun.startNext(fav, NewFavouriteActivity.class);
        set(nf, "hub_name", "Home");
        set(nf, "hub_address", "dc.example");
        // After edits, back asks first, and the neutral button keeps the screen open.
        back(nf, R.string.new_favourite_back_confirm);
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(nf.isFinishing());
        nf.onBackPressed();
        // The negative button discards: a toast, the screen finishes and nothing is stored.
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        toast(R.string.new_favourite_changes_discared);
        assertTrue(nf.isFinishing());
        assertTrue(hubIds().isEmpty());
    }

    @Test
    public void editShowsStoredValuesAndUpdatesTheRow() {
        // addHub writes straight to the database, so the list shows the hub when favourites opens.
        int id = addHub();
        ActivityController<FavouritesActivity> fav = favourites();
        row(fav.get(), R.id.Edit).performClick();
        fav.pause();
        // The edit screen comes from the intent the Edit button started, filled with the stored
        // values; "5|3" is rebuilt from the stored val1 and val2.
        ActivityController<NewFavouriteActivity> edit = open(fav.get(), NewFavouriteActivity.class);
        NewFavouriteActivity nf = edit.get();
        assertEquals("Home nick 5|3", text(nf, "hub_name") + " " + text(nf, "hub_nick") + " " + text(nf, "pref_total_share"));
        assertTrue(nf.findPreference("pref_total_share").isEnabled());
        set(nf, "hub_name", "Away");
        // Recreating must keep the unsaved name and the edit title.
        nf = edit.recreate().get();
        assertEquals(str(R.string.new_favourite_edit), findToolbar(nf.getWindow().getDecorView()).getTitle());
        // Saving updates the same id instead of adding a hub, and the share size is unchanged.
        toolbar(nf, R.id.action_save);
        fav.resume();
        assertEquals("Away", rowName(fav.get()));
        SavedHubPreferences hub = db().getPreferences(id);
        assertEquals("Away nick " + (5L << 30), hub.getHubName() + " " + hub.getUsername() + " " + hub.getShareSize());
        assertEquals(List.of(id), hubIds());
    }

    @Test
    public void deletingTheLastHubShowsTheStarAgain() {
        addHub();
        FavouritesActivity fav = favourites().get();
        row(fav, R.id.Delete).performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(hubIds().isEmpty());
        assertTrue(showsStar(fav));
        // Exactly one receiver is registered for HUBS_UPDATE after the delete.
        assertEquals(1, shadowOf(getApplication()).getReceiversForIntent(new Intent("HUBS_UPDATE")).size());
    }

    @Test
    public void autoConnectHubOpensItsTabOnTheNextStart() {
        int id = addHub();
        ActivityController<HubsActivity> hubs = AppRun.startHubs();
        FavouritesActivity fav = open(hubs.get(), FavouritesActivity.class).get();
        CheckBox box = (CheckBox) row(fav, R.id.CheckBox);
        // The first tap turns auto-connect on with a toast, the second off, the third on again, so
        // the database ends with this hub alone.
        box.performClick();
        toast(R.string.new_favourite_autoconnect_enabled);
        box.performClick();
        assertTrue(db().autoConnectHubs().isEmpty());
        box.performClick();
        assertEquals(List.of(id), db().autoConnectHubs());
        fav.onBackPressed();
        // Back on favourites sets its result, which AppRun.returnResult passes to HubsActivity,
        // and HubsActivity then finishes.
        AppRun.returnResult(hubs.get(), fav);
        assertTrue(hubs.get().isFinishing());

        HubsActivity again = AppRun.startHubs().get();
        // With an auto-connect hub the next start opens a tab for it instead of launching the
        // saved-hubs screen, and the action bar shows the hub's name.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(1, ((TabHost) again.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals("Home", again.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aReusedRowLeavesTheHubItShowedBeforeAlone() {
        addHub();
        int second = addHub();
        ListView list = favourites().get().findViewById(R.id.FavouritesList);
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.CheckBox)).performClick();
        // Row 0 was built for the first hub; reusing it for the second sets its box to checked,
        // which must not turn on auto-connect for the first hub, whose row it was.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(List.of(second), db().autoConnectHubs());
    }

    @Test
    public void quickConnectWithoutAddressOnlyWarns() {
        FavouritesActivity fav = favourites().get();
        EditText field = fav.findViewById(R.id.quick_connect_text);
        // Whitespace alone counts as no address.
        field.setText("  ");
        fav.findViewById(R.id.quick_connect_button).performClick();
        toast(R.string.new_favourite_address_blank);
        // Clearing toasts first means the next check sees a toast from the send action, not the
        // earlier one.
        ShadowToast.reset();
        field.setText("");
        // The keyboard's send action takes the same path as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        toast(R.string.new_favourite_address_blank);
        assertFalse(fav.isFinishing());
        assertTrue(hubIds().isEmpty());
    }

    @Test
    public void settingsEditCopiesSavedOnlyOnSave() {
        FavouritesActivity fav = favourites().get();
        // The default theme is light.
        assertFalse(isDark(fav));
        // The first pass leaves with back and discards; the second saves.
        for (boolean saving : new boolean[]{false, true}) {
            assertTrue(shadowOf(fav).clickMenuItem(R.id.action_settings));
            ActivityController<SettingsActivity> screen = open(fav, SettingsActivity.class);
            SettingsActivity s = screen.get();
            assertEquals("ScrubUser", text(s, "settings_general_nick"));
            set(s, "settings_general_nick", "Bob");
            if (!saving) {
                back(s, R.string.settings_back_confirm);
                dialogButton(AlertDialog.BUTTON_NEGATIVE);
                assertTrue(s.isFinishing());
                // Discarding leaves the stored nick unchanged.
                assertEquals("ScrubUser", nick());
                continue;
            }
            // Recreating keeps the pending nick, as the save below shows.
            s = screen.recreate().get();
            click(s, "settings_general_dark_theme");
            // Switching the theme asks first; the positive button accepts.
            assertEquals(str(R.string.settings_theme_switch_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            dialogButton(AlertDialog.BUTTON_POSITIVE);
            toolbar(s, R.id.action_info);
            String info = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.info_text_pane)).getText().toString();
            // The info dialog starts with the app name and version, then the build time from
            // BuildConfig.
            assertTrue(info, info.startsWith("ScrubDC 1.11\nBuilt: " + BuildConfig.BUILD_TIME + "\n"));
            toolbar(s, R.id.action_save);
            assertTrue(s.isFinishing());
            // Only saving writes the nick and the dark theme to preferences.
            assertEquals("Bob", nick());
            assertTrue(prefs().getBoolean("general_dark_theme", false));
        }
        // A newly opened favourites screen uses the dark theme.
        assertTrue(isDark(open(AppRun.startHubs().get(), FavouritesActivity.class).get()));
    }

    @Test
    public void timestampFormatPreviewAndSave() throws Exception {
        FavouritesActivity fav = favourites().get();
        assertTrue(shadowOf(fav).clickMenuItem(R.id.action_settings));
        ActivityController<SettingsActivity> settings = open(fav, SettingsActivity.class);
        Preference format = settings.get().findPreference("settings_general_timestamp_format");
        // The summary shows the stored format, HH:mm:ss by default.
        assertEquals("HH:mm:ss", format.getSummary());
        click(settings.get(), format.getKey());
        // Paused here and resumed after the timestamp screen saves, when the summary shows the new
        // format.
        settings.pause();
        ActivityController<TimestampActivity> timestamp = open(settings.get(), TimestampActivity.class);
        TimestampActivity t = timestamp.get();
        // The date format stays disabled until the date is included.
        assertFalse(t.findPreference("timestamp_date_format").isEnabled());
        click(t, "timestamp_include_date");
        // Runs the checkbox's delayed work; the recreated screen still has the date format
        // enabled, so the choice was kept.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        t = timestamp.recreate().get();
        assertTrue(t.findPreference("timestamp_date_format").isEnabled());
        // The default date format is dd/MM/yyyy, so the preview reads dd/MM/yyyy HH:mm:ss with no
        // prefix.
        assertPreview(t, "", "dd/MM/yyyy HH:mm:ss");
        set(t, "timestamp_date_format", "2");
        click(t, "timestamp_include_ip");
        // List value 2 picks yyyy-MM-dd, and including the IP adds a fixed sample IP in brackets.
        assertPreview(t, "[123.456.789.255] ", "yyyy-MM-dd HH:mm:ss");
        back(t, R.string.settings_back_confirm);
        // Neutral on the back question keeps the screen, so save still works.
        dialogButton(AlertDialog.BUTTON_NEUTRAL);
        toolbar(t, R.id.action_save);
        assertTrue(t.isFinishing());
        // Stored as "IP " then the pattern, the same form ChatView takes in RulesTest, where a
        // leading "IP" shows the line's IP.
        assertEquals("IP yyyy-MM-dd HH:mm:ss", prefs().getString("general_timestamp_format", null));
        settings.resume();
        assertEquals("IP yyyy-MM-dd HH:mm:ss", format.getSummary());
    }

    private static void toast(int id) {
        // Only the latest toast is compared; earlier ones are not checked.
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
    }

    private static String nick() {
        return prefs().getString("general_nick", null);
    }

    private static String str(int id) {
        return getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication());
    }

    private static FavouritesDatabase db() {
        return new FavouritesDatabase(getApplication());
    }

    /** AppRun.startNext, keeping the controller of a screen that is paused and resumed. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // Reads the intent the screen last started and fails unless it targets type; setup then
        // takes the new screen through create, start and resume until visible.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<FavouritesActivity> favourites() {
        // Each call starts a new HubsActivity and follows it to the saved-hubs screen.
        return open(AppRun.startHubs().get(), FavouritesActivity.class);
    }

    private static boolean showsStar(FavouritesActivity fav) {
        // The star prompt counts only while the list is gone entirely, not merely hidden.
        return fav.findViewById(R.id.starHolder).isShown() && fav.findViewById(R.id.FavouritesList).getVisibility() == View.GONE;
    }

    /** Saves hub "Home" on a closed port: nick "nick", custom share "5|3". */
    private static int addHub() {
        // The -1 id is not the stored one; addNewHub returns the id the hub gets.
        SavedHubPreferences hub = new SavedHubPreferences(-1, "Home", "127.0.0.1:1");
        hub.setUsername("nick");
        hub.setShareType(2);
        hub.setVal1(5);
        hub.setVal2(3);
        // Matches amount 5 in unit 3, the same 5 × 2^30 the edit screen computes from "5|3".
        hub.setShareSize(5L << 30);
        return db().addNewHub(hub);
    }

    private static List<Integer> hubIds() {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db().getSmallList()) {
            // Collects column 0 of each row, the hub ids the tests compare against.
            for (; !c.isAfterLast(); c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    /** A control in the first row of the saved-hubs list. */
    private static View row(FavouritesActivity fav, int id) {
        // Idles first so posted list updates are laid out before the first child is read.
        idle();
        ListView list = fav.findViewById(R.id.FavouritesList);
        assertTrue(list.isShown());
        // getChildAt counts laid-out children, so this is the first row on screen.
        return list.getChildAt(0).findViewById(id);
    }

    private static String rowName(FavouritesActivity fav) {
        return ((TextView) row(fav, R.id.Name)).getText().toString();
    }

    private static String text(PreferenceActivity a, String key) {
        return ((EditTextPreference) a.findPreference(key)).getText();
    }

    /** Sets a text or list preference as its dialog would: the change listener first. */
    private static void set(PreferenceActivity a, String key, String value) {
        Preference p = a.findPreference(key);
        // The listener runs first and must accept the value, as a preference dialog checks before
        // storing it.
        if (p.getOnPreferenceChangeListener() != null) assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        if (p instanceof ListPreference) ((ListPreference) p).setValue(value);
        else ((EditTextPreference) p).setText(value);
        idle();
    }

    /** Taps a preference's row in the screen's list. */
    private static void click(PreferenceActivity a, String key) {
        ListView list = a.getListView();
        int i = 0;
        while (list.getAdapter().getItem(i) != a.findPreference(key)) i++;
        list.performItemClick(null, i, 0);
        idle();
    }

    /** Taps an item of the screen's toolbar menu. */
    private static void toolbar(Activity a, int item) {
        // performIdentifierAction runs the item as if it were chosen from the menu.
        findToolbar(a.getWindow().getDecorView()).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static Toolbar findToolbar(View v) {
        Toolbar t = v instanceof Toolbar ? (Toolbar) v : null;
        // Depth-first search that stops at the first Toolbar found, giving null if there is none.
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) t = findToolbar(((ViewGroup) v).getChildAt(i));
        return t;
    }

    /** Presses back on a screen with changes and checks the question it asks. */
    private static void back(Activity screen, int question) {
        screen.onBackPressed();
        // The question must be the latest dialog's message.
        assertEquals(str(question), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static void dialogButton(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must still be open before its button is pressed.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }

    private static boolean isDark(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.colorBackground, v, true);
        // A theme background with luminance under 0.5 counts as dark.
        return Color.luminance(v.data) < 0.5f;
    }

    /** After the 10 ms recalculation the preview is the time now in the pattern, after the prefix. */
    private static void assertPreview(TimestampActivity t, String prefix, String pattern) throws Exception {
        // 50 ms of looper time covers the 10 ms delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        String shown = text(t, "timestamp_example");
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Parses what follows the prefix, so the prefix must match exactly.
        Date time = format.parse(shown.substring(prefix.length()));
        // Formatting the parsed time again must give back the shown text, which holds only if the
        // preview used this pattern.
        assertEquals(prefix + format.format(time), shown);
        // The parsed time must also lie within 5 seconds of now.
        assertTrue(shown, Math.abs(time.getTime() - System.currentTimeMillis()) < 5000);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
