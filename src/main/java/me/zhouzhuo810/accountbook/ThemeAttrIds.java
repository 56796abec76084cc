/*
 * Holds one public table of ten integer attribute ids; final fixes the reference only, so entries
 * stay writable.
 */
package me.zhouzhuo810.accountbook;

public final class ThemeAttrIds {
    public static final int[] attrIds = {
            2130968865,
            2130968866,
            2130968867,
            2130968868,
            2130968869,
            2130968870,
            2130968871,
            2130968872,
            2130968873,
            2130968874
    };
}
