/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of a chart that its values are drawn in. */
public class ViewPortHandler {
    protected RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }
}
