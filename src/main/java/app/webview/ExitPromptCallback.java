/*
 * Receives a string from a page script evaluation and decides whether the activity's task goes to
 * the background.
 */
package app.webview;

import android.webkit.ValueCallback;

import uz.shifokor103.app.MainActivity;

public final class ExitPromptCallback implements ValueCallback<String> {

    public final MainActivity activity;

    public ExitPromptCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String result) {
        // "1" kelmasa, ilova fonga o'tkaziladi
        if (!"1".equals(result)) {
            activity.moveTaskToBack(true);
        }
    }
}
