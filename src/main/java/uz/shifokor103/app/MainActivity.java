/*
 * Hosts one full-screen WebView that runs the web app and bridges native events to page JavaScript
 * through global hooks such as window.__appResume, __appBack and __appPushToken. The static
 * instance and resumed fields let PushService reach the live activity and decide whether to post a
 * notification. Deep links arrive as a "link" extra checked by extractDeepLink, and either form
 * the first URL or later change location.hash. The file chooser and microphone flows keep their
 * callbacks in fileCallback and pendingPermission until the matching result method completes them.
 */
package uz.shifokor103.app;

import compat.NotificationHelper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.webview.AppChromeClient;
import app.webview.AppWebViewClient;
import app.webview.DownloadHandler;
import app.webview.ExitPromptCallback;
import app.webview.JsBridge;

public class MainActivity extends Activity {
    public static final String HOME_URL = "https://webapp.example/";
    private static final String HOST = "webapp.example";
    public static final int REQ_FILE = 1;
    public static final int REQ_MIC = 2;
    /**
     * True only between onResume and onPause. PushService reads it to skip notifications while the
     * app is visible.
     */
    public static boolean resumed = false;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so an
     * older activity being destroyed cannot clear a newer one.
     */
    public static MainActivity instance = null;
    public WebView webView;
    public ValueCallback<Uri[]> fileCallback;
    public PermissionRequest pendingPermission;
    /**
     * Set while the inline offline page is shown. While set, evaluateJs does nothing and the back
     * button sends the task to the background.
     */
    public boolean offlinePageShown;
    public boolean pushReady;

    public static boolean isAppUrl(Uri u) {
        return u != null && "https".equals(u.getScheme()) && HOST.equals(u.getHost())
                && !"/ilova".equals(u.getPath());
    }

    public static void ensureNotificationChannel(ContextWrapper ctx) {
        // Notification channels exist only from API 26 on, so earlier versions skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns early if the channel already exists, so repeated calls create it only once.
        if (nm == null || NotificationHelper.getChannel(nm) != null) return;
        NotificationHelper.prepareChannel();
        NotificationChannel ch = NotificationHelper.newChannel(ctx.getString(R.string.channel_name));
        NotificationHelper.configureChannel(ch);
        nm.createNotificationChannel(ch);
    }

    public void evaluateJs(String js) {
        // Skipped when there is no WebView or while the offline page is shown. The script's result is
        // discarded because the callback is null.
        if (webView == null || offlinePageShown) return;
        webView.evaluateJavascript(js, null);
    }

    public void openExternalUrl(String url) {
        try {
            Uri u = Uri.parse(url);
            // The scheme is lower-cased so that "HTTPS:" passes. A missing scheme becomes "" and
            // is rejected.
            String scheme = u.getScheme() == null ? "" : u.getScheme().toLowerCase();
            // Only these five schemes are opened. Any other URL is dropped silently.
            if (!scheme.equals("http") && !scheme.equals("https") && !scheme.equals("tg")
                    && !scheme.equals("tel") && !scheme.equals("mailto")) return;
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // When no app handles a tg: link, this retries once with an https URL. The retry
            // cannot recurse again because that URL does not start with "tg:".
            if (url.startsWith("tg:")) openExternalUrl("https://t.me/");
        } catch (Exception ignored) {
        }
    }

    public void sendPushToken(String t) {
        if (t != null && pushReady) {
            // JSONObject.quote escapes the token into a JS string literal. The && guard makes the
            // call a no-op when the page has not defined the hook.
            evaluateJs("window.__appPushToken&&window.__appPushToken(" + JSONObject.quote(t) + ")");
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        instance = this;
        ensureNotificationChannel(this);

        webView = new WebView(this);
        webView.setBackgroundColor(Color.parseColor("#0d1117"));
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setContentView(webView);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setSupportMultipleWindows(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(true);
        s.setTextZoom(100);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        s.setUserAgentString(s.getUserAgentString() + " ExampleApp/1.2");
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Exposes the JsBridge object to page scripts as window.SHApp.
        webView.addJavascriptInterface(new JsBridge(this), "SHApp");
        webView.setWebViewClient(new AppWebViewClient(1, this));
        webView.setWebChromeClient(new AppChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(this));

        // A deep link is used only on a fresh start. A restored session keeps the page it saved.
        String deep = extractDeepLink(getIntent());
        if (state != null) {
            webView.restoreState(state);
        } else {
            // The link always starts with "#/", so for example "#/chat" loads HOME_URL + "#/chat".
            webView.loadUrl(deep != null ? HOME_URL + deep : HOME_URL);
        }
    }

    @Override
    public void onBackPressed() {
        if (offlinePageShown) {
            moveTaskToBack(true);
            return;
        }
        // The page hook returns a truthy value when it handled Back itself. The resulting "1" or
        // "0" is passed to ExitPromptCallback.
        webView.evaluateJavascript("(window.__appBack&&window.__appBack())?1:0", new ExitPromptCallback(this));
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        if (req == REQ_FILE) {
            // No pending file chooser, so there is nothing to answer.
            if (fileCallback == null) return;
            Uri[] results = null;
            if (res == Activity.RESULT_OK && data != null) {
                ClipData c = data.getClipData();
                // A multi-selection arrives as ClipData and a single pick as getData(). A cancel
                // or empty result leaves results null, which reports that no file was chosen.
                if (c != null) {
                    List<Uri> l = new ArrayList<>();
                    for (int i = 0; i < c.getItemCount(); i++) l.add(c.getItemAt(i).getUri());
                    results = l.toArray(new Uri[0]);
                } else if (data.getData() != null) {
                    results = new Uri[]{data.getData()};
                }
            }
            fileCallback.onReceiveValue(results);
            // Cleared so that the callback is answered at most once.
            fileCallback = null;
        } else {
            super.onActivityResult(req, res, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String deep = extractDeepLink(intent);
        if (deep != null && !offlinePageShown) {
            // substring(1) drops the leading '#', which location.hash adds back; "#/chat" becomes
            // "/chat".
            evaluateJs("location.hash=" + JSONObject.quote(deep.substring(1)));
        }
        evaluateJs("window.__appResume&&window.__appResume()");
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        webView.onResume();
        evaluateJs("window.__appResume&&window.__appResume()");
    }

    @Override
    public void onPause() {
        resumed = false;
        webView.onPause();
        // Writes cookies to persistent storage before the activity leaves the foreground.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saves the WebView history so that onCreate can restore it.
        webView.saveState(out);
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;
        // Releases the renderer and the JsBridge, which holds this activity, so neither outlives it.
        webView.destroy();
        super.onDestroy();
    }

    private static String extractDeepLink(Intent intent) {
        String link = intent != null ? intent.getStringExtra("link") : null;
        // Only hash routes of fewer than 300 characters are accepted. Anything else yields null.
        return link != null && link.startsWith("#/") && link.length() < 300 ? link : null;
    }

    @Override
    public void onRequestPermissionsResult(int req, String[] perms, int[] grants) {
        if (req == REQ_MIC && pendingPermission != null) {
            // An empty grants array, as after a cancelled request, counts as a denial.
            if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
                pendingPermission.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
            } else {
                pendingPermission.deny();
            }
            // Cleared so that a later result cannot answer the same request twice.
            pendingPermission = null;
        }
    }
}
