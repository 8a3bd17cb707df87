/*
 * Posted to the UI thread by JsBridge.registerPush (mode 3): marks the page as ready for push and
 * sends it the token that PushService.onNewToken stored.
 */
package tasks;

import android.content.Context;

import app.webview.JsBridge;

import uz.shifokor103.app.MainActivity;

public final class OwnerTask implements Runnable {

    public final int mode;
    public final JsBridge owner;

    public OwnerTask(int mode, JsBridge owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainActivity a = owner.activity;
        a.pushReady = true;
        a.sendPushToken(a.getSharedPreferences("app", Context.MODE_PRIVATE).getString("push_token", null));
    }
}
