package app.cgm.core.common.chart;

import melsatro.co.uk.infinivocgm.statistics.TimeInTargetFragment;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** Writes the values of the time in target chart's percent axis as whole percentages. */
public class TimeInTargetAxisRenderer extends ValueFormatter {
    public TimeInTargetAxisRenderer(TimeInTargetFragment fragment) {
    }

    @Override
    public String getFormattedValue(float value) {
        return (int) value + "%";
    }
}
