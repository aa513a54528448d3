/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.data;

/** A value drawn as a bubble of the given size. */
public class BubbleEntry extends Entry {
    private final float size;

    public BubbleEntry(float x, float y, float size, Object data) {
        super(x, y, data);
        this.size = size;
    }
}
