// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: keeps the data and settings it is given.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float mSpacePercentBottom = 10f;

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }
}
