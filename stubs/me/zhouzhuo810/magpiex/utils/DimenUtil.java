// Stand-in for the helper library's dimension helper: px to dp.
package me.zhouzhuo810.magpiex.utils;

public class DimenUtil {

    public static float pxToDp(int px) {
        return px / AppUtil.getContext().getResources().getDisplayMetrics().density;
    }
}
