/*
 * Posted to the UI thread by PushService while the app is in the foreground (mode 4): instead of a
 * notification, the page is told through its resume hook that fresh data is waiting.
 */
package push;

import uz.shifokor103.app.MainActivity;

public final class ActivityRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public ActivityRunnable(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.evaluateJs("window.__appResume&&window.__appResume()");
    }
}
