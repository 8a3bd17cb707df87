/*
 * The app's one notification channel (API 26 and later). Callers check the API level first. The
 * channel carries what is set on each notification itself below API 26: high importance, the
 * default sound and vibration.
 */
package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.provider.Settings;

public final class NotificationHelper {

    public static final String CHANNEL_ID = "default";

    /** The notification sound's attributes, built by prepareChannel for configureChannel. */
    private static AudioAttributes soundAttributes;

    public static NotificationChannel getChannel(NotificationManager nm) {
        return nm.getNotificationChannel(CHANNEL_ID);
    }

    public static AudioAttributes prepareChannel() {
        soundAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return soundAttributes;
    }

    public static NotificationChannel newChannel(String name) {
        return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, soundAttributes);
        channel.enableVibration(true);
    }

    public static Notification.Builder newChannelBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }
}
