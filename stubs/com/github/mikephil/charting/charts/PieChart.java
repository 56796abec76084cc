// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: takes the data and settings it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is ignored here, like every setting below. The library uses them for entry labels, the
     * centre hole and percent values.
     */
    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    /** Not in upstream 3.x: the entry label size in pixels. */
    public void setEntryLabelTextSizeInPixel(int size) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setHoleColor(int color) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }
}
