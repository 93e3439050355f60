package org.ZALVEZA.ScrubDC;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.io.File;

import org.ZALVEZA.ScrubDC.Activity.FavouritesActivity;
import org.ZALVEZA.ScrubDC.Activity.HubsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): the app as Android would start it, under Robolectric. It prints the
 * texts on the screen and writes a screenshot; with -Dconnect=host:port it also quick-connects.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        ActivityController<HubsActivity> hubs = AppRun.startHubs();
        FavouritesActivity saved = AppRun.startNext(hubs.get(), FavouritesActivity.class);
        show(saved, "target/app-start.png");

        String address = System.getProperty("connect", "");
        if (!address.isEmpty()) {
            ((EditText) saved.findViewById(R.id.quick_connect_text)).setText(address);
            saved.findViewById(R.id.quick_connect_button).performClick();
            AppRun.returnResult(hubs.get(), saved);
            try {
                AppRun.idleUntil("the hub tab to connect", () -> AppRun.screenText(hubs.get().getWindow().getDecorView()).contains("Connected"));
            } finally {
                show(hubs.get(), "target/app-hub.png");
            }
        }
    }

    private static void show(Activity activity, String path) throws Exception {
        shadowOf(getMainLooper()).idle();
        AppRun.screenshot(activity, new File(path));
        System.out.println("== " + path + "\n" + AppRun.screenText(activity.getWindow().getDecorView()));
    }
}
