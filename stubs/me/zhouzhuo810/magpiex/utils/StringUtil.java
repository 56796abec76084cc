// Stand-in for the helper library's string helper: null-or-empty check.
package me.zhouzhuo810.magpiex.utils;

public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
