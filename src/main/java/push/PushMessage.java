/*
 * One delivered push: the raw extras, the data map that PushService caches from them, and the
 * notification payload carried under the "gcm.notification." keys.
 */
package push;

import android.os.Bundle;

import collection.KeyValueMap;

public final class PushMessage {

    public final Bundle bundle;
    /** Null until PushService builds it from the bundle. */
    public KeyValueMap data;
    private final Notification notification;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle;
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    /** Null when the message carries neither a title nor a body. */
    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        public final String title;
        public final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
