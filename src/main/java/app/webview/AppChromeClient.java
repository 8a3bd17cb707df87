/*
 * Handles window.open, file chooser and permission requests from the main WebView for the
 * MainActivity. A new window gets an unattached WebView whose client forwards its first URL and
 * then destroys it. File chooser callbacks are stored on the activity until a result arrives.
 * Permission requests are posted to the UI thread.
 */
package app.webview;

import ui.ArgumentTask;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import uz.shifokor103.app.MainActivity;

/** window.open havolalari vaqtinchalik WebView orqali yo'naltiriladi; fayl tanlash va ruxsat so'rovlari. */
public final class AppChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public AppChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUser, Message resultMsg) {
        WebView temp = new WebView(activity);
        temp.setWebViewClient(new AppWebViewClient(0, this));
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // The transport hands the temporary view back to WebView, and sendToTarget completes the
        // request.
        transport.setWebView(temp);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> cb, FileChooserParams params) {
        // An earlier pending callback is given null so that request finishes before the new one
        // replaces it.
        if (activity.fileCallback != null) activity.fileCallback.onReceiveValue(null);
        activity.fileCallback = cb;
        try {
            Intent intent = params.createIntent();
            if (params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // REQ_FILE identifies this chooser's result when it returns to the activity.
            activity.startActivityForResult(Intent.createChooser(intent, null), MainActivity.REQ_FILE);
            return true;
        } catch (Exception e) {
            // If the intent cannot be built or started, the stored callback is dropped and false
            // tells WebView that no chooser was shown.
            activity.fileCallback = null;
            return false;
        }
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // Posted with code 11 so the request is handled on the UI thread.
        activity.runOnUiThread(new ArgumentTask(this, request, 11));
    }
}
