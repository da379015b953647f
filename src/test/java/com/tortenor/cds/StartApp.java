/*
 * A single JUnit method drives the whole run, and print walks each screen's view tree depth-first;
 * the finally block stops the backend, which clears its proxy properties, even if an activity
 * fails.
 */
package com.tortenor.cds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenor.cds.stubs.CustomerBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The README's start command, not a test (surefire's default run leaves it out): mvn -B test -Dtest=StartApp
// Robolectric is the app's host here. It starts the stand-in backend, gives the device an android id, launches the
// manifest's launcher activities and prints the views each screen then shows.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CustomerBackend backend = CustomerBackend.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Written before any activity is built, so registration on launch sends this id.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
            PausedExecutorService executor = new PausedExecutorService();
            // AsyncTask work now queues on this paused executor and runs only when runAll() is
            // called in the loop below.
            ShadowPausedAsyncTask.overrideExecutor(executor);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Each manifest activity of this package that answers MAIN with LAUNCHER starts in
            // turn, given the same intent.
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
                Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
                // Each of the 50 rounds runs queued background tasks, then the main-looper
                // messages they posted, then sleeps 20 ms for work on other threads, about one
                // second per activity.
                for (int i = 0; i < 50; i++) {
                    executor.runAll();
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("== " + info.activityInfo.name);
                print(activity.getWindow().getDecorView());
            }
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids whose top byte is 0x7f, the app's own resources; framework ids and
        // View.NO_ID (-1 gives 0xff) print nothing, but their children are still walked.
        if (view.getId() >>> 24 == 0x7f) {
            String line = view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                line += ": " + ((TextView) view).getText();
            } else if (view instanceof ImageView) {
                line += ((ImageView) view).getDrawable() != null ? ": shows its image" : ": empty";
            } else if (view instanceof WebView) {
                line += ": " + ((WebView) view).getUrl();
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
