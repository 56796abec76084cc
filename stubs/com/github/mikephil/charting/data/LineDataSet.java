// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: takes the data and settings it is given and draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    /**
     * This is ignored here, like the circle settings below.
     */
    public void setLineWidth(float width) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleHoleRadius(float radius) {
    }

    public void setCircleRadius(float radius) {
    }
}
