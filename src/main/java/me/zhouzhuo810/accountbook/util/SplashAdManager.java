/*
 * Stands in for a splash ad that has nothing to wait for: isReady() is always true and start()
 * hands control straight back through the callback, so the splash screen goes on at once.
 */
package me.zhouzhuo810.accountbook.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Splash gate of the build without ads: nothing to load or ask, so it is ready at once and
 * start() reports the end straight away.
 */
public class SplashAdManager {

    public interface Callback {
        void onFinished();
    }

    private final Activity activity;
    private Callback callback;

    public SplashAdManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Nothing happens unless setCallback() ran first and the activity is still live. The
        // callback runs synchronously, inside start().
        if (callback != null && !activity.isFinishing()) {
            callback.onFinished();
        }
    }

    public boolean isReady() {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
