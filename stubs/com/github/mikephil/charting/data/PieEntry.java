/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.data;

/** A slice of a pie: its value and its label. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }
}
