/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.data;

/** A candle value: its high is the y value. The app only tests entries for this type. */
public class CandleEntry extends Entry {
    public CandleEntry(float x, float high) {
        super(x, high);
    }
}
