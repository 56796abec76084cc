// Stand-in for the helper library's screen helper: screen width in px.
package me.zhouzhuo810.magpiex.utils;

public class ScreenUtil {

    public static int getScreenWidth() {
        return AppUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
