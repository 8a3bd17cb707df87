/*
 * Receives a string from a page script evaluation and decides whether the activity's task goes to
 * the background.
 */
package app.webview;

import android.webkit.ValueCallback;

import uz.shifokor103.app.MainActivity;

public final class ExitPromptCallback implements ValueCallback {

    public final MainActivity activity;

    public ExitPromptCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object result) {
        // "1" kelmasa, ilova fonga o'tkaziladi
        if (!"1".equals((String) result)) {
            activity.moveTaskToBack(true);
        }
    }
}
