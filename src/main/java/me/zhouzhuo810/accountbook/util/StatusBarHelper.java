/*
 * Passes the screen and the tone flag straight to UiUtil, which sets the status bar icons, and
 * keeps no state of its own.
 */
package me.zhouzhuo810.accountbook.util;

import android.app.Activity;

import me.zhouzhuo810.magpiex.utils.UiUtil;

/**
 * Status bar icon tone of a screen.
 */
public class StatusBarHelper {

    /**
     * lightMode true gives dark icons (for light title bars), false light icons.
     */
    public static void setStatusBarMode(Activity activity, boolean lightMode) {
        UiUtil.setLightStatusBar(activity, lightMode);
    }
}
