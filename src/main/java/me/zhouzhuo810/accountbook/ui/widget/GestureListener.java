/*
 * Holds the pad's callback interface: start on touch down, holding per added point, complete on
 * release, then correct or wrong in verify mode.
 */
package me.zhouzhuo810.accountbook.ui.widget;

/**
 * Tag: GestureListener
 * Note: callbacks of GestureView; a pattern is the string of point numbers 1-9 in drawing order
 */
public class GestureListener {

    public interface Callback {

        void onPatternStart();

        void onPatternComplete(String code);

        void onPatternHolding();

        void onPatternCorrect();

        void onPatternWrong();
    }
}
