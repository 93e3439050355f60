package org.ZALVEZA.ScrubDC;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.ZALVEZA.ScrubDC.Components.ConnectionThread;
import org.ZALVEZA.ScrubDC.Models.HubPreferences.SavedHubPreferences;
import org.ZALVEZA.ScrubDC.Models.HubSettings;
import org.ZALVEZA.ScrubDC.Models.PrivateMessageMessage;
import org.ZALVEZA.ScrubDC.Service.CoreService;
import org.ZALVEZA.ScrubDC.Utils.FavouritesDatabase;
import org.ZALVEZA.ScrubDC.Utils.Util;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under Robolectric as Android would, for the start and the tests. */
public final class AppRun {
    private static final List<ActivityController<HubsActivity>> started = new ArrayList<>();

    private AppRun() {}

    /**
     * HubsActivity with the real CoreService bound. Android binds the service after the binding
     * activity's onCreate, so its onBind runs when the hub tab first uses the binder.
     */
    public static ActivityController<HubsActivity> startHubs() {
        Application app = RuntimeEnvironment.getApplication();
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        IBinder binder = new Binder() {
            private IBinder real;

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                if (real == null) real = service.onBind(new Intent(app, CoreService.class));
                return real.queryLocalInterface(descriptor);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), binder);
        ActivityController<HubsActivity> hubs = Robolectric.buildActivity(HubsActivity.class).setup();
        started.add(hubs);
        return hubs;
    }

    /**
     * Ends the app as its process would end: the app's static state outlives a Robolectric test, so
     * each test class calls this after each test. Destroys the HubsActivities started and forgets
     * the published service.
     */
    public static void endProcess() {
        for (ActivityController<HubsActivity> hubs : started) {
            if (!hubs.get().isDestroyed()) hubs.pause().stop().destroy();
        }
        started.clear();
        Util.setCoreService(null);
    }

    /** Builds the activity that {@code from} started last and starts it, as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    public static void returnResult(Activity caller, Activity finished) {
        Intent request = new Intent(caller, finished.getClass());
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Saves a hub through the favourites database, set to connect when the app starts. */
    public static int saveHub(String name, int port, String nick, String password) {
        SavedHubPreferences hub = new SavedHubPreferences(-1, name, "127.0.0.1:" + port);
        hub.setUsername(nick);
        hub.setPassword(password);
        FavouritesDatabase db = new FavouritesDatabase(RuntimeEnvironment.getApplication());
        int id = db.addNewHub(hub);
        db.updateAutoConnect(id, true);
        return id;
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 15 s. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts of the visible text views under a view, one a line. */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file (needs native graphics). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A second hub user: the app's own connection thread, reporting into a list. */
    public static final class Peer {
        public final List<Object[]> got = new ArrayList<>();
        public final ConnectionThread connection;

        public Peer(int port, String nick, String password) {
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    got.add(new Object[]{msg.what, msg.obj});
                }
            };
            connection = new ConnectionThread(new HubSettings(0, "127.0.0.1", port, false, nick, "", 0, password, ""), new Messenger(handler));
            connection.start();
        }

        /** True once a report of that kind whose payload shows the text has come. */
        public boolean saw(int what, String text) {
            for (Object[] m : got) {
                Object payload = m[1] instanceof PrivateMessageMessage ? ((PrivateMessageMessage) m[1]).getMessage() : m[1];
                if ((int) m[0] == what && String.valueOf(payload).contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
