/*
 * Holds the accumulators for an hourly view: five 24-by-2 double tables, a reading list and a
 * five-slot count array, all created empty or zeroed by the constructor so callers can fill them
 * in place.
 */
package app.model;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import java.util.ArrayList;
import java.util.List;

public class HourlyStats {

    public double[][] countBuckets;
    public double[][] meanBuckets;
    public double[][] tirBuckets;
    public double[][] minBuckets;
    public double[][] maxBuckets;

    public List<BgReading> readings;
    public int[] counts;

    public HourlyStats() {
        // init all accumulators for hourly view

        minBuckets=new double[24][2];
        maxBuckets=new double[24][2];
        meanBuckets=new double[24][2];
        countBuckets=new double[24][2];
        tirBuckets=new double[24][2];
        readings=new ArrayList<>();

        counts = new int[5];

    }

}
