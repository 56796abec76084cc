// Stand-in for the helper library's notification helper: creates a notification channel (Android O+).
package me.zhouzhuo810.magpiex.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtil {

    public static void createChannel(String id, String name, String desc, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name,
                importance <= 0 ? NotificationManager.IMPORTANCE_DEFAULT : importance);
        channel.setDescription(desc);
        channel.setShowBadge(showBadge);
        NotificationManager nm = (NotificationManager) AppUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
    }
}
