/* Stand-in for the MPAndroidChart library, which no registry serves: plain classes with only the members the app calls. */
package com.github.mikephil.charting.interfaces.dataprovider;

/** A chart that holds line data. */
public interface LineDataProvider {
}
