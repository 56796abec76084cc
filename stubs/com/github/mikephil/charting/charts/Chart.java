// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: takes the data and settings it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The data is kept nowhere in this stub, and clear() likewise does nothing. The library stores
     * the data and redraws.
     */
    public void setData(T data) {
    }

    public void clear() {
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
    }

    /** Not in upstream 3.x: the no-data text size in pixels. */
    public void setNoDataTextSizeInPixel(int size) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void animateY(int durationMillis) {
    }
}
