/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.formatter;

/** Where the filled area of a line ends; the stand-in charts fill nothing, so it names no method. */
public interface IFillFormatter {
}
