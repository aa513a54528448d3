/*
 * Running average and count for one index, which the constructor sets from its hour argument.
 */
package app.report.slice;

public class ReadingStats {

    public double average = 0;

    public int count = 0;
    public int index;

    public ReadingStats(int hour) {
        index = hour;
    }
}
