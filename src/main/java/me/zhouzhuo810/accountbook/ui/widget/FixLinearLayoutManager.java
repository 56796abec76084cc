/*
 * Wraps LinearLayoutManager so that a layout pass throwing IllegalStateException or
 * IndexOutOfBoundsException is logged and abandoned instead of propagated.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tag: FixLinearLayoutManager
 * Note: swallows exceptions thrown while laying out children instead of crashing
 */
public class FixLinearLayoutManager extends LinearLayoutManager {

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any other exception still propagates; for these two, the rest of this pass is skipped
        // and only the stack trace is printed.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IllegalStateException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
