/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/** Maps chart values to pixels through a matrix. */
public class Transformer {
    protected Matrix mMatrixValueToPx = new Matrix();

    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
    }
}
