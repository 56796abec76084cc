// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: takes the data and settings it is given and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    /**
     * No values or label are kept in this stub, and every setter below is ignored.
     */
    public DataSet(List<T> values, String label) {
    }

    public void setColor(int color) {
    }

    public void setColors(List<Integer> colors) {
    }

    public void setValueTextColors(List<Integer> colors) {
    }

    /** Size in pixels in this stand-in. */
    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueFormatter(IValueFormatter f) {
    }
}
