/*
 * Routes navigation for two kinds of WebView, selected by mode. In mode 0 the owner is an
 * AppChromeClient and the view is a throwaway WebView created for window.open. In mode 1 the owner
 * is the MainActivity and the view is the main WebView. App URLs stay inside the main WebView and
 * other URLs go to the external opener. Mode 1 also swaps main-frame load failures for an inline
 * offline page and tracks the activity's offlinePageShown flag.
 */
package app.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uz.shifokor103.app.MainActivity;

/** 0 — onCreateWindow uchun vaqtinchalik WebView mijozi; 1 — asosiy WebView mijozi. */
public final class AppWebViewClient extends WebViewClient {

    public final int mode; public final Object owner;

    public AppWebViewClient(int mode, Object owner) {
        this.mode = mode; this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            // The throwaway WebView's first navigation carries the URL the page tried to open in a
            // new window.
            case 0: {
                Uri uri = Uri.parse(url);
                if (MainActivity.isAppUrl(uri)) {
                    ((AppChromeClient) owner).activity.webView.loadUrl(url);
                } else {
                    ((AppChromeClient) owner).activity.openExternalUrl(url);
                }
                // The temporary view only forwards that one URL, so it is destroyed and the load
                // is always cancelled by returning true.
                view.destroy();
                return true;
            }
            default: {
                Uri uri = Uri.parse(url);
                // Returning false lets the main WebView load app URLs itself.
                if (MainActivity.isAppUrl(uri)) return false;
                String scheme = uri.getScheme();
                if ("shifokor103".equals(scheme)) return true; // ilova sxemasi — tashqariga ochilmaydi
                ((MainActivity) owner).openExternalUrl(url);
                return true;
            }
        }
    }

    @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 1:
                // Failed subresources such as images or scripts are ignored; only a failed page
                // load shows the offline screen.
                if (!request.isForMainFrame()) return;
                MainActivity a = (MainActivity) owner;
                a.offlinePageShown = true;
                // Its retry button calls SHApp.retry() in the page script.
                String html =
                        "<html><head><meta name=viewport content='width=device-width,initial-scale=1'>"
                                + "<style>body{margin:0;height:100vh;display:flex;flex-direction:column;"
                                + "align-items:center;justify-content:center;gap:14px;background:#0d1117;"
                                + "color:#e6edf3;font-family:sans-serif;text-align:center;padding:24px;"
                                + "box-sizing:border-box}p{color:#8b949e;line-height:1.5;margin:0}"
                                + "button{background:#ff5a67;color:#fff;border:0;border-radius:14px;"
                                + "padding:14px 28px;font-weight:800;font-size:16px}</style></head><body>"
                                + "<h2 style='margin:0'>Internet y\u00f6q</h2>"
                                + "<p>Bemorlar kutib turibdi, doktor! Internetni tek\u015firib, qayta "
                                + "urinib k\u00f6ring.</p>"
                                + "<button onclick='SHApp.retry()'>Qayta urini\u015f</button></body></html>";
                // Without a base URL the page has no web origin.
                a.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                return;
            // Mode 0 falls through to the default WebViewClient handling.
            default: break;
        }
        super.onReceivedError(view, request, error);
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap icon) {
        switch (mode) {
            case 1:
                // Only pages starting with http clear the flag, so the inline error page, which
                // has no http URL, leaves it set.
                if (url != null && url.startsWith("http")) {
                    ((MainActivity) owner).offlinePageShown = false;
                }
                return;
            default: break;
        }
        super.onPageStarted(view, url, icon);
    }
}
