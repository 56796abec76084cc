// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: keeps the data and settings it is given.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private float mLineWidth = 2.5f;
    private int mCircleColor = 0xFF8CEAFF;
    private float mCircleHoleRadius = 2f;
    private float mCircleRadius = 4f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleHoleRadius(float radius) {
        mCircleHoleRadius = radius;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }
}
