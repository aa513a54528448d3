/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.highlight;

/** A selected value of a chart; the stand-in charts select nothing, so it carries no data. */
public class Highlight {
}
