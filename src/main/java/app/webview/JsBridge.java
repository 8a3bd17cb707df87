/*
 * Exposes methods to page script. WebView calls them off the UI thread, so each action that
 * touches the activity is posted through runOnUiThread. version and vibrate run directly.
 */
package app.webview;

import ui.ArgumentTask;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;

import tasks.OwnerTask;

import uz.shifokor103.app.MainActivity;

/** Veb sahifa uchun JavaScript ko'prigi. */
public final class JsBridge {

    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String version() {
        return "1.2";
    }

    @JavascriptInterface
    public void vibrate(int ms) {
        try {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // No vibrator service means a silent no-op; any exception below is also swallowed.
            if (v == null) return;
            // The duration is clamped to 5 to 200 ms, e.g. 1000 becomes 200 and 0 becomes 5.
            v.vibrate(Math.max(5, Math.min(ms, 200)));
        } catch (Exception ignored) {}
    }

    @JavascriptInterface
    public void close() {
        // Mode 0 makes ActivityTask move the task to the background.
        activity.runOnUiThread(new ActivityTask(this, 0));
    }

    @JavascriptInterface
    public void open(String target) {
        activity.runOnUiThread(new ArgumentTask(this, target, 10));
    }

    @JavascriptInterface
    public void registerPush() {
        activity.runOnUiThread(new OwnerTask(3, this));
    }

    @JavascriptInterface
    public void retry() {
        // Mode 1 makes ActivityTask clear offlinePageShown and reload the start page.
        activity.runOnUiThread(new ActivityTask(this, 1));
    }
}
