/*
 * JsBridge posts this Runnable to the UI thread; the mode chosen at construction selects one of
 * two activity actions.
 */
package app.webview;

import uz.shifokor103.app.MainActivity;

public final class ActivityTask implements Runnable {

    public final int mode;
    public final JsBridge owner;

    public ActivityTask(JsBridge owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 0 — ilovani fonga o'tkazish, boshqasi — bosh sahifani qayta yuklash
        switch (mode) {
            case 0: {
                owner.activity.moveTaskToBack(true);
                return;
            }
            default: {
                MainActivity a = owner.activity;
                // Cleared before the reload; the main WebView client sets it again on a main-frame
                // error.
                a.offlinePageShown = false;
                a.webView.loadUrl(MainActivity.HOME_URL);
                return;
            }
        }
    }
}
