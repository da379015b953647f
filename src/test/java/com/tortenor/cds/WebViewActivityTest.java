/*
 * Robolectric tests of WebViewActivity's registration, network watch and page bridge. AsyncTask
 * work goes to a paused executor and the main looper is driven by hand, so each test decides when
 * registration finishes. Without a running CustomerBackend, the proxy properties route HTTP to a
 * closed local port, so registration fails. poll replaces the active network and advances the
 * main-looper clock two seconds, so delayed checks the activity posted can run.
 */
package com.tortenor.cds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortenor.cds.stubs.CustomerBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Expected page urls are this prefix plus the backend's answer, e.g. plus
     * display/a1b2c3d4e5f60718.
     */
    private static final String URL = "http://qa.app-host.example/customer/";
    /**
     * JUnit builds a new instance per test, so each test gets a fresh executor, which setUp
     * installs for AsyncTask.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private CustomerBackend backend;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // no backend: the fixed url goes to a closed port on this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the host line above, these are set before any test calls CustomerBackend.start(),
        // which overwrites both with its own port.
        System.setProperty("http.proxyPort", "1");
    }

    @After
    public void tearDown() {
        // Null in tests that never start a backend.
        if (backend != null) {
            backend.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * setup() takes the activity through create, start and resume, which queues registration;
     * finishRegistration then completes it.
     */
    private WebViewActivity start() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        finishRegistration();
        return activity;
    }

    private void finishRegistration() {
        // The background task runs first, then idling delivers its posted result to the main
        // thread; in the reverse order the result would be left unrun.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registrationLoadsTheDevicePage() throws Exception {
        backend = CustomerBackend.start();
        WebViewActivity activity = start();
        WebView webview = activity.findViewById(R.id.webview);
        assertEquals(URL + "display/a1b2c3d4e5f60718", shadowOf(webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.android_lyt).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void failedRegistrationShowsTheIdAndRefreshRetries() throws Exception {
        // No backend yet, so the request meets the closed port and fails.
        WebViewActivity activity = start();
        WebView webview = activity.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.android_lyt).getVisibility());
        assertEquals("Android Id : a1b2c3d4e5f60718", ((TextView) activity.findViewById(R.id.android_id)).getText().toString());
        assertEquals(View.GONE, webview.getVisibility());

        // Starting the backend now repoints the proxy properties, so the retry from refresh
        // reaches it.
        backend = CustomerBackend.start();
        activity.findViewById(R.id.refresh_btn).performClick();
        finishRegistration();
        assertEquals(URL + "display/a1b2c3d4e5f60718", shadowOf(webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webview.getVisibility());
    }

    @Test
    public void networkLossAlertsOnceUntilTheNetworkReturns() {
        ConnectivityManager manager = start().getSystemService(ConnectivityManager.class);
        // Robolectric's default active network, kept to restore the connection later.
        NetworkInfo connected = manager.getActiveNetworkInfo();

        AlertDialog alert = poll(manager, null);
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same object means no second dialog was made while the network stayed down after
        // dismissal.
        assertSame(alert, poll(manager, null));
        assertFalse(alert.isShowing());

        // A reconnect re-arms the alert, so the next loss shows it again.
        poll(manager, connected);
        alert = poll(manager, null);
        assertTrue(alert.isShowing());
        poll(manager, connected);
        assertFalse(alert.isShowing());
    }

    @Test
    public void destroyStopsTheNetworkWatch() {
        // destroy() follows setup() at once, so any watch still running would show a dialog in the
        // poll below.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().destroy().get();
        assertNull(poll(activity.getSystemService(ConnectivityManager.class), null));
    }

    private AlertDialog poll(ConnectivityManager manager, NetworkInfo network) {
        shadowOf(manager).setActiveNetworkInfo(network);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void pageBridgeShowsTheMessage() throws Exception {
        WebViewActivity activity = start();
        // The object the activity registered with the page under the name Android.
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("Android");
        Method notificationSound = bridge.getClass().getMethod("notificationSound", String.class);
        notificationSound.setAccessible(true);
        notificationSound.invoke(bridge, "Order 12 is ready");
        assertEquals("Order 12 is ready", ShadowToast.getTextOfLatestToast());
    }
}
