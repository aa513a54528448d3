package app.chart;

import melsatro.co.uk.infinivocgm.statistics.TimeInTargetFragment;

import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Writes a bar's share of the readings as a percentage to one decimal, 15.0% for example. */
public class TimeInTargetValueFormatter extends ValueFormatter {
    public TimeInTargetValueFormatter(TimeInTargetFragment fragment) {
    }

    @Override
    public String getFormattedValue(float value) {
        return GlucoseFormatter.roundPercent(value) + "%";
    }
}
