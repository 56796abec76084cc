// Stand-in for the helper library's badge view (the small mark beside a title-bar button); draws nothing.
package me.zhouzhuo810.magpiex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MarkView extends View {

    public MarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
