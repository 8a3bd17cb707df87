/*
 * Robolectric tests that build MainActivity through its lifecycle and check each of its jobs
 * through shadows: the start page and hash deep links, which URLs stay in the WebView and which go
 * to an external opener, pop-up windows, the offline page, back handling, the file chooser,
 * microphone permission, downloads, the SHApp bridge and resume hooks. The ScriptLog shadow
 * records every evaluated script in one static list, so clearScripts empties it before each test.
 * Helpers launch the activity, then read the WebView shadow, the bridge and the intents it
 * started.
 */
package uz.shifokor103.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import app.webview.JsBridge;

/** Starts MainActivity as Android would and drives each of its jobs; the README's start command runs launchLoadsStartPage. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ScriptLog.class)
public class MainActivityTest {
    /**
     * The start page every launch is expected to load; the deep-link and URL-routing tests build
     * their expected URLs from it.
     */
    static final String HOME = "https://webapp.example/";
    /**
     * The resume hook script, matched exactly against ScriptLog entries.
     */
    static final String RESUME = "window.__appResume&&window.__appResume()";

    /** Keeps every script a WebView evaluates, in order. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it outlives each activity and is shared with PushServiceTest; this is why
         * each test clears it first.
         */
        public static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Recorded before the shadow's own handling, so the full order of scripts is kept, not
            // only the last one.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void clearScripts() {
        ScriptLog.scripts.clear();
    }

    void launch(Intent intent) {
        // setup() runs create, start and resume, so afterwards the page is loaded and the resume
        // hook has run once.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        a = controller.get();
    }

    ShadowWebView web() {
        return shadowOf(a.webView);
    }

    JsBridge bridge() {
        // Fetches the object the activity registered as the "SHApp" JavaScript interface; the cast
        // fails if anything else was registered under that name.
        return (JsBridge) web().getJavascriptInterface("SHApp");
    }

    void assertOpened(String url) {
        // getNextStartedActivity consumes the intent, so each assertOpened checks one opening, and
        // a later assertNothingOpened sees only what came after it.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    void assertNothingOpened() {
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void launchLoadsStartPage() {
        launch(new Intent());
        assertEquals(HOME, web().getLastLoadedUrl());
        ShadowWebView w = web();
        // The WebView shadow is kept before teardown, so the test can confirm that destroying the
        // activity destroys the WebView.
        controller.pause().stop().destroy();
        assertTrue(w.wasDestroyCalled());
    }

    @Test
    public void launchFollowsOnlyHashLinks() {
        // A hash link is appended to the start page; a full URL under the same extra is not
        // followed, and the plain start page loads instead.
        launch(new Intent().putExtra("link", "#/chat"));
        assertEquals(HOME + "#/chat", web().getLastLoadedUrl());
        launch(new Intent().putExtra("link", "https://other.example/#/chat"));
        assertEquals(HOME, web().getLastLoadedUrl());
    }

    @Test
    public void appUrlsStayInsideOthersGoToTheOpener() {
        launch(new Intent());
        WebViewClient client = web().getWebViewClient();
        // false keeps a start-page path inside the WebView; true means the activity handled the
        // URL itself.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, HOME + "profile"));
        assertNothingOpened();
        // Even ilova, a path under the start page, is sent to the opener, so staying inside is not
        // decided by the prefix alone.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, HOME + "ilova"));
        assertOpened(HOME + "ilova");
        // http on the same host counts as another site and is opened outside.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "http://webapp.example/"));
        assertOpened("http://webapp.example/");
        // The app's own scheme and intent: URLs are claimed (true) but open nothing, as the
        // assertNothingOpened below confirms.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "shifokor103://chat"));
        assertTrue(client.shouldOverrideUrlLoading(a.webView, "intent://scan"));
        assertNothingOpened();
    }

    @Test
    public void telegramLinkFallsBackToWebWhenNoAppTakesIt() {
        launch(new Intent());
        // checkActivities(true) makes starting an intent that no activity can resolve fail; only
        // the t.me web address gets a resolver, so the tg: link must fall back to it.
        shadowOf(a.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.View";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/")), browser);
        a.openExternalUrl("tg://resolve?domain=help");
        assertOpened("https://t.me/");
    }

    WebView openWindow(String url) {
        // The transport carries the new WebView back out of onCreateWindow, as the platform does
        // for window.open.
        WebView.WebViewTransport transport = a.webView.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = transport;
        // The arguments say not a dialog and a user gesture; returning true means the activity
        // supplied a view.
        assertTrue(web().getWebChromeClient().onCreateWindow(a.webView, false, true, msg));
        WebView temp = transport.getWebView();
        // The first load in the throwaway view is intercepted and the view is destroyed; the URL
        // then goes either to the main view or to the opener, as the next test checks.
        assertTrue(shadowOf(temp).getWebViewClient().shouldOverrideUrlLoading(temp, url));
        assertTrue(shadowOf(temp).wasDestroyCalled());
        return temp;
    }

    @Test
    public void windowOpenIsForwardedThroughAThrowawayView() {
        launch(new Intent());
        openWindow(HOME + "doc");
        assertEquals(HOME + "doc", web().getLastLoadedUrl());
        assertNothingOpened();
        openWindow("https://other.example/");
        assertOpened("https://other.example/");
    }

    /**
     * A minimal request whose only varying part is whether it is for the main frame, the case the
     * error handler tells apart.
     */
    static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(HOME); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void mainFrameErrorShowsOfflinePageWhereBackLeavesAndRetryReloads() {
        launch(new Intent());
        a.webView.loadUrl(HOME + "#/chat");
        WebViewClient client = web().getWebViewClient();
        // An error on a sub-resource leaves the page alone: no offline flag and nothing loaded as
        // data.
        client.onReceivedError(a.webView, request(false), null);
        assertFalse(a.offlinePageShown);
        assertNull(web().getLastLoadDataWithBaseURL());
        // A main-frame error loads an offline page as data with a base URL, and its markup calls
        // SHApp.retry().
        client.onReceivedError(a.webView, request(true), null);
        assertTrue(a.offlinePageShown);
        assertTrue(web().getLastLoadDataWithBaseURL().data.contains("SHApp.retry()"));
        // A page start for about:blank must not clear the offline flag.
        client.onPageStarted(a.webView, "about:blank", null);
        assertTrue(a.offlinePageShown);
        // While offline, back moves the task to the back instead of asking the page.
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        // retry clears the flag and loads the start page, not the hash URL that failed.
        bridge().retry();
        assertFalse(a.offlinePageShown);
        assertEquals(HOME, web().getLastLoadedUrl());
    }

    @Test
    public void backAsksThePageFirst() {
        launch(new Intent());
        a.onBackPressed();
        // Back first evaluates the page's back hook, which yields 1 when the page handled back
        // itself.
        assertEquals("(window.__appBack&&window.__appBack())?1:0", web().getLastEvaluatedJavascript());
        // Answer 1 keeps the app in front; the later answer 0 moves the task to the back.
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("1");
        assertFalse(shadowOf(a).isTaskMovedToBack());
        web().getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    /**
     * Chooser params whose intent the activity wraps; only the mode changes between calls.
     */
    static FileChooserParams chooser(int mode) {
        return new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    @Test
    public void fileChooserAnswersSeveralOneOrNone() {
        launch(new Intent());
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient chrome = web().getWebChromeClient();
        Uri x = Uri.parse("content://files/x");
        Uri y = Uri.parse("content://files/y");

        // Request code 1 marks the chooser result; the wrapped GET_CONTENT intent sits under
        // EXTRA_INTENT and must allow several files in multiple mode.
        assertTrue(chrome.onShowFileChooser(a.webView, callback, chooser(FileChooserParams.MODE_OPEN_MULTIPLE)));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(inner.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent several = new Intent();
        // Several picks arrive as ClipData items, one per file, and are answered as one array in
        // item order: {x, y}.
        several.setClipData(ClipData.newRawUri(null, x));
        several.getClipData().addItem(new ClipData.Item(y));
        a.onActivityResult(1, Activity.RESULT_OK, several);

        chrome.onShowFileChooser(a.webView, callback, chooser(FileChooserParams.MODE_OPEN));
        // A single pick arrives as the intent's data and is answered as a one-element array.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(x));

        chrome.onShowFileChooser(a.webView, callback, chooser(FileChooserParams.MODE_OPEN));
        // A second chooser while one is open: the expected nulls show the earlier callback is
        // answered with null before the new one is kept, and the cancel below answers the new one
        // with null.
        chrome.onShowFileChooser(a.webView, callback, chooser(FileChooserParams.MODE_OPEN));
        a.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // With no chooser pending, this late result answers nothing, which is why the count stays
        // at four.
        a.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(y));

        assertEquals(4, answers.size());
        assertArrayEquals(new Uri[]{x, y}, answers.get(0));
        assertArrayEquals(new Uri[]{x}, answers.get(1));
        assertNull(answers.get(2));
        assertNull(answers.get(3));
    }

    /**
     * Records, as text, the single answer the activity gives, so tests can compare granted
     * resources and denials.
     */
    static final class Asked extends PermissionRequest {
        final String[] resources;
        String answer;

        Asked(String resource) { resources = new String[]{resource}; }
        public Uri getOrigin() { return Uri.parse(HOME); }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { answer = "granted " + Arrays.toString(granted); }
        public void deny() { answer = "denied"; }
    }

    @Test
    public void microphoneIsAskedForThenGrantedOtherResourcesDenied() {
        launch(new Intent());
        WebChromeClient chrome = web().getWebChromeClient();
        String granted = "granted [" + PermissionRequest.RESOURCE_AUDIO_CAPTURE + "]";

        Asked camera = new Asked(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // A request without the microphone is denied at once.
        chrome.onPermissionRequest(camera);
        assertEquals("denied", camera.answer);

        Asked mic = new Asked(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(mic);
        // Without RECORD_AUDIO yet, the request waits unanswered in pendingPermission while the
        // runtime permission is asked with request code 2.
        assertNull(mic.answer);
        assertSame(mic, a.pendingPermission);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // A granted result answers the waiting request with the microphone alone.
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(granted, mic.answer);

        Asked refused = new Asked(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(refused);
        // An empty results array counts as refusal: the request is denied and the pending slot is
        // cleared.
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[0]);
        assertEquals("denied", refused.answer);
        assertNull(a.pendingPermission);

        // Once the app holds the permission, the request is granted at once with no runtime
        // prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Asked again = new Asked(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(again);
        assertEquals(granted, again.answer);
    }

    @Test
    public void downloadGoesToTheExternalOpener() {
        launch(new Intent());
        // Only the URL is checked: it must be opened with ACTION_VIEW.
        web().getDownloadListener().onDownloadStart(HOME + "files/result.pdf", "ua", "attachment", "application/pdf", 10);
        assertOpened(HOME + "files/result.pdf");
    }

    @Test
    public void bridgeVersionVibrateOpenAndClose() {
        launch(new Intent());
        JsBridge bridge = bridge();
        assertEquals("1.2", bridge.version());
        // Asking for 1000 ms yields a 200 ms vibration, as the assertion below expects.
        bridge.vibrate(1000);
        assertEquals(200, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        bridge.open("tel:103");
        assertOpened("tel:103");
        // A javascript: URL opens nothing, while tel: above was passed through.
        bridge.open("javascript:alert(1)");
        assertNothingOpened();
        bridge.close();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void deepLinkIntoRunningAppSetsHashAndResumeCallsHook() {
        launch(new Intent());
        // After launch the only script run is the resume hook.
        assertEquals(List.of(RESUME), ScriptLog.scripts);
        ScriptLog.scripts.clear();
        controller.newIntent(new Intent().putExtra("link", "#/chat"));
        // A new intent with a hash link first sets location.hash, with the part after '#' written
        // as a JSON string: "#/chat" becomes location.hash="\/chat". The resume hook runs after
        // it.
        assertEquals("location.hash=\"\\/chat\"", ScriptLog.scripts.get(0));
        assertEquals(RESUME, ScriptLog.scripts.get(1));
    }
}
