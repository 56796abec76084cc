// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), a chart renderer that is not served: keeps the data and settings it is given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T> {
    protected List<T> mDataSets;

    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }
}
