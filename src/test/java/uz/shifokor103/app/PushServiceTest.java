/*
 * Robolectric tests for PushService. deliver starts the service with an intent whose extras become
 * either a new token or a push message, and the notification manager's shadow shows what reached
 * the tray. They cover storing a token and passing it to the page only after registerPush, and a
 * background notification that reopens its link. They also cover a title and body taken from plain
 * data keys, skipping a push with no title, and sending a foreground push to the page's resume
 * hook instead of the tray.
 */
package uz.shifokor103.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import app.webview.JsBridge;
import compat.NotificationHelper;

/** Delivers tokens and pushes to PushService as the transport's stand-in hands them on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ScriptLog.class)
public class PushServiceTest {

    @Before
    public void noActivity() {
        // Clears MainActivity's static instance and resumed flag, so a test with no activity sees
        // none left over from an earlier test.
        MainActivity.instance = null;
        MainActivity.resumed = false;
        MainActivityTest.ScriptLog.scripts.clear();
    }

    static void deliver(String... extras) {
        Intent intent = new Intent();
        // Extras come as alternating names and values, so the argument count must be even.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // A "token" extra routes the intent to onNewToken; any other goes to onMessageReceived.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<Notification> posted() {
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void newTokenIsStoredAndReachesThePageOnceItRegistered() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        deliver("token", "tok1");
        assertEquals("tok1", a.getSharedPreferences("app", Context.MODE_PRIVATE).getString("push_token", null));
        // Before registerPush the token is only stored, so no evaluated script contains it.
        assertFalse(String.join(";", MainActivityTest.ScriptLog.scripts).contains("tok1"));

        ((JsBridge) shadowOf(a.webView).getJavascriptInterface("SHApp")).registerPush();
        // registerPush reads the stored token and passes it to the page's token hook as a JSON
        // string.
        assertEquals("window.__appPushToken&&window.__appPushToken(\"tok1\")",
                shadowOf(a.webView).getLastEvaluatedJavascript());
        // Once the page has registered, a later token reaches it at once.
        deliver("token", "tok2");
        assertEquals("window.__appPushToken&&window.__appPushToken(\"tok2\")",
                shadowOf(a.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backgroundPushPostsNotificationThatReopensTheLink() {
        // Paused, the activity is not in front, so the push must go to the tray.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        deliver("gcm.notification.title", "Navbat", "gcm.notification.body", "Bemor kutmoqda",
                "link", "#/chat", "from", "103");
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("Navbat", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bemor kutmoqda", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationHelper.CHANNEL_ID, n.getChannelId());
        // The channel the notification names must exist and have high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager().getNotificationChannel(NotificationHelper.CHANNEL_ID).getImportance());
        // The tap intent targets MainActivity and carries the push's link extra, which a launch
        // turns into a hash URL.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("#/chat", open.getStringExtra("link"));
    }

    @Test
    public void dataKeysStandInForAMissingNotificationPayload() {
        // No gcm.notification keys, so getNotification is null and the plain title and body extras
        // are used instead.
        deliver("title", "Qabul", "body", "Ertaga 9:00");
        assertEquals("Qabul", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ertaga 9:00", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutTitlePostsNothing() {
        // Only a body and a title_loc_key, with no title text: nothing is posted.
        deliver("gcm.notification.body", "Bemor kutmoqda", "gcm.notification.title_loc_key", "x");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void foregroundPushGoesToThePageNotTheTray() {
        // Set up and never paused, the activity counts as in front.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.ScriptLog.scripts.clear();
        deliver("gcm.notification.title", "Navbat");
        assertTrue(posted().isEmpty());
        // Exactly one script, the resume hook, and no notification.
        assertEquals(List.of(MainActivityTest.RESUME), MainActivityTest.ScriptLog.scripts);
    }
}
