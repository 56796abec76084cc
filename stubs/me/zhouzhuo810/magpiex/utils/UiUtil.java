// Stand-in for the helper library's UI helper: colour lookup, status-bar icon tone, size scaling.
package me.zhouzhuo810.magpiex.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class UiUtil {

    public static int getColor(@ColorRes int res) {
        return ContextCompat.getColor(AppUtil.getContext(), res);
    }

    /** light = true: dark status-bar icons on a light bar (API 23+). */
    public static void setLightStatusBar(Activity a, boolean light) {
        if (a == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = a.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Sizes are used as given (no design-width scaling). */
    public static int scaleValue(int px) {
        return px;
    }

    public static void scaleView(View v) {
    }
}
