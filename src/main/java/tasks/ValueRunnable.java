/*
 * Posted to the UI thread by PushService.onNewToken (mode 8): hands the new token to the page.
 */
package tasks;

import uz.shifokor103.app.MainActivity;

public final class ValueRunnable implements Runnable {

    public final MainActivity activity;
    public final String value;
    public final int mode;

    public ValueRunnable(MainActivity activity, String value, int mode) {
        this.activity = activity;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        activity.sendPushToken(value);
    }
}
