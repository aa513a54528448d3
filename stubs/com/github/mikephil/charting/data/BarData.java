/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars, each of the same width in x units. */
public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    /** The data set with the most entries, the first of them on a tie. */
    public IBarDataSet getMaxEntryCountSet() {
        IBarDataSet max = mDataSets.isEmpty() ? null : mDataSets.get(0);
        for (IBarDataSet set : mDataSets)
            if (set.getEntryCount() > max.getEntryCount())
                max = set;
        return max;
    }
}
