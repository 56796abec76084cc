/*
 * A plain view whose background colour follows the stored night-mode setting.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.magpiex.utils.SpUtil;

/**
 * Tag: LineView
 */
public class LineView extends View {

    public LineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    /**
     * Read once at construction; this view never re-reads the setting afterwards.
     */
    private void applyBackground() {
        setBackgroundResource(SpUtil.getBoolean("sp_key_of_is_night_mode", false) ? R.color.colorBlack30 : R.color.colorLine);
    }
}
