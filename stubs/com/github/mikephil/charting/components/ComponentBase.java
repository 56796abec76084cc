// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: keeps the data and settings it is given.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = 0xFF000000;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    /** Size in pixels. */
    public void setTextSize(float size) {
        mTextSize = size;
    }
}
