/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.animation;

/** Keeps the last animation asked for; the stand-in charts draw no animation. */
public class ChartAnimator {
    public int durationMillisX;

    public void animateX(int durationMillis) {
        durationMillisX = durationMillis;
    }
}
