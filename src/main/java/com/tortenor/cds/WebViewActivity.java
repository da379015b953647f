/*
 * Shows the device's ANDROID_ID and sends it to the backend through MainModule.postDetail on a
 * background task. A non-empty reply is appended to the base url and loaded in a
 * JavaScript-enabled WebView. Otherwise the id panel stays visible, and its refresh button runs
 * the request again. Separately, netConnection reposts itself on handler every second from
 * onCreate until onDestroy removes it, alerting once with a sound and a dialog when the connection
 * drops. Pages can call notificationSound through the "Android" bridge, which plays the ringtone
 * prepared in onCreate.
 */
package com.tortenor.cds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenor.cds.pojo.PostDetailRes;

public class WebViewActivity extends Activity {

    private Handler handler = new Handler();
    /**
     * Created in onCreate and shared with WebInterface. If onCreate throws before it is assigned,
     * play() fails inside the try and only a stack trace is printed.
     */
    private Ringtone ringtone;
    private boolean net_status;
    private AlertDialog alertDialog;
    /**
     * "" means an offline alert may be shown. The dialog's ok button sets "hide", which suppresses
     * further alerts until the connection returns and the value is reset.
     */
    private String status = "";
    private WebView webview;
    private RelativeLayout android_layout;
    private ProgressBar progress;
    private String android_id = "";
    /**
     * Base address used for both requests: "register" is appended for the registration call, and
     * the server's reply is appended for the page load.
     */
    private String url = "http://qa.app-host.example/customer/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        // Any exception in this setup skips the remaining steps and is only printed, so the
        // activity still opens with whatever was initialised before the failure.
        try {
            progress = findViewById(R.id.progress);
            webview = findViewById(R.id.webview);
            android_layout = findViewById(R.id.android_lyt);
            webview.setVisibility(View.GONE);
            android_layout.setVisibility(View.VISIBLE);
            // This same id is shown on screen and sent in the registration request.
            android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ((TextView) findViewById(R.id.android_id)).setText("Android Id : " + android_id);
            webview.setWebViewClient(new webclient());
            webview.getSettings().setJavaScriptEnabled(true);
            // Exposes WebInterface to page scripts as the global "Android". Only its
            // @JavascriptInterface methods can be called from JavaScript.
            webview.addJavascriptInterface(new WebInterface(this), "Android");
            net_status = DetectConnection.checkInternetConnection(this);
            // The first poll runs one second after creation. The runnable schedules every later
            // poll itself.
            handler.postDelayed(netConnection, 1000);

            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(
                    this,
                    notification);
            new AsyncTaskRunner().execute();

            findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new AsyncTask is built on every tap because one instance can execute only
                    // once.
                    new AsyncTaskRunner().execute();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The keep-screen-on flag is added here and again in onPause, and no shown code clears it,
        // so the screen stays on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending callback ends the self-reposting loop. Without it, polls would keep
        // running and keep a reference to the destroyed activity.
        handler.removeCallbacks(netConnection);
    }


    // Polls connectivity every second; plays a sound and shows an alert once when the connection is lost.
    public Runnable netConnection = new Runnable() {
        @Override
        public void run() {
            // Trace: the connection drops while status is "" and no dialog is showing, so a sound
            // plays and the dialog opens. Later ticks see the dialog showing and do nothing. If ok
            // is tapped, status becomes "hide" and no further alert appears while offline. When
            // the connection returns, any dialog is dismissed and status goes back to "".
            net_status = DetectConnection.checkInternetConnection(WebViewActivity.this);
            if (net_status) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                status = "";
            } else {
                if ((alertDialog == null || !alertDialog.isShowing()) && (status.equals(""))) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // A fresh Ringtone is built for each alert instead of reusing the field
                        // that the JavaScript bridge plays.
                        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createAlert();
                }
            }
            // The runnable reposts itself on every pass, whichever branch ran.
            handler.postDelayed(netConnection, 1000);
        }
    };

    public void createAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("No Network");
        builder.setMessage("Please Check your Net Connection");
        builder.setPositiveButton("ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        status = "hide";
                    }
                });
        // show() returns the dialog, and it is kept so netConnection can test isShowing and
        // dismiss it when the network comes back.
        alertDialog = builder.show();
    }

    /**
     * Both overrides only call super. Setting any WebViewClient keeps link navigation inside this
     * WebView rather than passing it to another app.
     */
    private class webclient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class WebInterface {
        Context mContext;

        WebInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void notificationSound(String message) {
            // The page-supplied message is shown as a short toast, then the shared ringtone from
            // onCreate is played.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

            try {
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Holds the server reply. doInBackground returns null, so the result reaches onPostExecute
         * through this field and not through its parameter.
         */
        String objret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible and the id panel stays hidden until onPostExecute decides
            // which view to show.
            progress.setVisibility(View.VISIBLE);
            android_layout.setVisibility(View.GONE);
        }

        @Override
        protected synchronized String doInBackground(String... params) {

            PostDetailRes objres = new PostDetailRes();
            objres.setAndroid_id(android_id);
            // The id is sent to url + "register". The returned string is later treated as a path
            // relative to url.
            objret = MainModule.postDetail(objres, url + "register");

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progress.setVisibility(View.GONE);
            // Example: a reply of "abc" loads url + "abc" and hides the id panel. A null or empty
            // reply shows the id panel again, leaving refresh as the way to retry.
            if (objret != null && !objret.isEmpty()) {
                webview.loadUrl(url + objret);
                webview.setVisibility(View.VISIBLE);
                android_layout.setVisibility(View.GONE);
            } else {
                android_layout.setVisibility(View.VISIBLE);
            }

        }
    }
}
