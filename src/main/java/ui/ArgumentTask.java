/*
 * Posted to the UI thread with one argument; the mode chosen at construction selects the action.
 * Mode 10 comes from JsBridge.open and opens the argument as an external URL. Mode 11 comes from
 * AppChromeClient.onPermissionRequest and answers the argument, a PermissionRequest.
 */
package ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import java.util.Arrays;

import app.webview.AppChromeClient;
import app.webview.JsBridge;

import uz.shifokor103.app.MainActivity;

public final class ArgumentTask implements Runnable {

    public final Object owner;
    public final Object argument;
    public final int mode;

    public ArgumentTask(Object owner, Object argument, int mode) {
        this.owner = owner;
        this.argument = argument;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 10: {
                ((JsBridge) owner).activity.openExternalUrl((String) argument);
                return;
            }
            case 11: {
                MainActivity a = ((AppChromeClient) owner).activity;
                PermissionRequest request = (PermissionRequest) argument;
                // Only the microphone is ever granted; any other resource is denied.
                if (!Arrays.asList(request.getResources()).contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                    request.deny();
                    return;
                }
                String[] mic = {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
                if (a.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    request.grant(mic);
                    return;
                }
                // Kept until onRequestPermissionsResult answers REQ_MIC.
                a.pendingPermission = request;
                a.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MainActivity.REQ_MIC);
                return;
            }
        }
    }
}
