/*
 * Receives push messages. While the activity is resumed, it hands the event to the activity on the
 * UI thread and shows nothing. Otherwise it takes the title and body from the notification
 * payload, falls back to the data keys, and posts a notification that reopens MainActivity with an
 * optional "link" extra. onNewToken stores the token in the "app" preferences and forwards it to a
 * live activity.
 */
package uz.shifokor103.app;

import compat.NotificationHelper;

import tasks.ValueRunnable;

import collection.KeyValueMap;
import collection.MutableKeyValueMap;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;

import push.ActivityRunnable;
import push.PushMessage;

/** Shows incoming pushes as system notifications unless the app is in the foreground. */
public class PushService extends FirebaseMessagingService {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onMessageReceived(PushMessage msg) {
        MainActivity a = MainActivity.instance;
        // The app is in the foreground, so no system notification is posted.
        if (a != null && MainActivity.resumed) {
            a.runOnUiThread(new ActivityRunnable(4, a));
            return;
        }

        String title = null;
        String body = null;
        if (msg.getNotification() != null) {
            title = msg.getNotification().title;
            body = msg.getNotification().body;
        }
        // Builds the data map once from the raw extras. Non-string values and keys starting with
        // "google." or "gcm.", as well as "from", "message_type" and "collapse_key", are left out.
        // The result is cached in msg.data.
        if (msg.data == null) {
            // Collect the string extras that are not framework keys
            MutableKeyValueMap map = new MutableKeyValueMap();
            BaseBundle extras = msg.bundle;
            for (String k : extras.keySet()) {
                Object v = extras.get(k);
                if (!(v instanceof String)) continue;
                String s = (String) v;
                if (!k.startsWith("google.") && !k.startsWith("gcm.") && !k.equals("from")
                        && !k.equals("message_type") && !k.equals("collapse_key")) {
                    map.put(k, s);
                }
            }
            msg.data = map;
        }
        KeyValueMap data = msg.data;
        if (title == null) title = data.getOrDefault("title", null);
        if (body == null) body = data.getOrDefault("body", null);
        // Without a title from either source, no notification is shown.
        if (title == null) return;

        String link = data.getOrDefault("link", null);
        MainActivity.ensureNotificationChannel(this);

        Intent open = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (link != null) open.putExtra("link", link);
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The time-based request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite the link extra of an earlier notification.
        PendingIntent pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), open, piFlags);

        Notification.Builder n = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationHelper.newChannelBuilder(this)
                : new Notification.Builder(this);
        n.setSmallIcon(R.drawable.ic_red_cross)
                .setColor(0xFFFF5A67)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pi);
        if (body != null && !body.isEmpty()) {
            n.setContentText(body);
            n.setStyle(new Notification.BigTextStyle().bigText(body));
        }
        // Below API 26 there is no channel, so priority, sound and vibration are set on the
        // notification itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) n.setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_ALL);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The mask keeps the id non-negative and within 28 bits. Notifications posted in different
        // milliseconds get different ids and so do not replace each other.
        if (nm != null) nm.notify((int) (System.currentTimeMillis() & 0x0FFFFFFF), n.build());
    }

    @Override
    public void onNewToken(String token) {
        // apply() writes the token to disk asynchronously.
        getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("push_token", token).apply();
        MainActivity a = MainActivity.instance;
        if (a != null) a.runOnUiThread(new ValueRunnable(a, token, 8));
    }
}
