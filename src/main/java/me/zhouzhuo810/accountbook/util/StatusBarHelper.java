package me.zhouzhuo810.accountbook.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar icon tone of a screen.
 */
public class StatusBarHelper {

    /**
     * lightMode true gives dark icons (for light title bars), false light icons.
     */
    public static void setStatusBarMode(Activity activity, boolean lightMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
