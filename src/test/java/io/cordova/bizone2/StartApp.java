/*
 * Boots the app under Robolectric the way a launcher would and prints what its first screen shows.
 * start sets the bizone2.db property, asks the package manager for the launch intent the manifest
 * declares, builds that activity through its setup lifecycle and drains the main looper. It then
 * hands the window's decor view to print, which walks the tree depth-first and writes each visible
 * TextView that has text.
 */
package io.cordova.bizone2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. It fills the database stand-in from
 * stubs/sample-db.json, launches the manifest's MAIN/LAUNCHER activity and prints the texts its
 * views show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the launch so anything read during activity setup already sees this path.
        System.setProperty("bizone2.db", "stubs/sample-db.json");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("io.cordova.bizone2");
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Without this, work the screen posted to the main thread during setup would not have run
        // when the views are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + screen.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
