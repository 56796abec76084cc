/*
 * ViewPager whose two touch entry points catch IllegalArgumentException from the parent class,
 * print it and report the event as not handled, so the gesture goes on without the pager acting on
 * that event.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Tag: NoConflictViewPager
 * Note: a ViewPager that does not crash when a child (zoomed image, chart) has already taken
 * part of a multi-touch gesture; such touch events are dropped instead of thrown.
 */
public class NoConflictViewPager extends ViewPager {

    public NoConflictViewPager(Context context) {
        super(context);
    }

    public NoConflictViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept, so the event stays with the
            // children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
