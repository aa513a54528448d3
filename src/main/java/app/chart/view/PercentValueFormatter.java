/*
 * Formats chart values as rounded percentages followed by %, returning an empty label when the
 * rounded value is 0 so those slices show no text.
 */
package app.chart.view;

import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PercentValueFormatter extends ValueFormatter {

    public PercentValueFormatter(PieChartStyler pieChartStyler) {
    }

    @Override
    public String getFormattedValue(float value) {
        if (GlucoseFormatter.roundPercent((double) value) ==0){
            return "";
        }
        return GlucoseFormatter.roundPercent((double)value)+"%";
    }
}
