package app.chart;

import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;

/**
 * Fills the area of a line up to a second line, its boundary, so that the two lines show as a
 * band.
 */
public class LineChartFillFormatter implements IFillFormatter {
    public final LineDataSet boundary;

    public LineChartFillFormatter(LineDataSet boundary) {
        this.boundary = boundary;
    }
}
