// Stand-in for the helper library's collection helper: null-or-empty check.
package me.zhouzhuo810.magpiex.utils;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
