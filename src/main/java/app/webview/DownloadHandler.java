/*
 * Hands each WebView download straight to the activity's external URL opener, passing only the URL
 * and ignoring user agent, disposition, MIME type and length.
 */
package app.webview;

import android.webkit.DownloadListener;

import uz.shifokor103.app.MainActivity;

/** Yuklab olish havolasini MainActivity.openExternalUrl ga uzatadi. */
public final class DownloadHandler implements DownloadListener {

    public final MainActivity activity;

    public DownloadHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String ua, String cd, String mime, long len) {
        activity.openExternalUrl(url);
    }
}
