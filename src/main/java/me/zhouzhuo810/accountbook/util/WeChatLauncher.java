/*
 * Resolves WeChat's launcher intent and starts it, or shows a toast when the package manager finds
 * none.
 */
package me.zhouzhuo810.accountbook.util;

import android.app.Activity;
import android.content.Intent;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.magpiex.utils.ToastUtil;

/**
 * Opens WeChat so the saved mini-program code can be scanned from the album; tells the user when
 * WeChat is not installed.
 */
public class WeChatLauncher {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void launch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // Null when the package is not installed or has no launcher activity, and then nothing is
        // started.
        if (intent == null) {
            ToastUtil.showToast(activity.getString(R.string.no_install_wechat));
            return;
        }
        // NEW_TASK runs WeChat in its own task, not on top of this app's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
