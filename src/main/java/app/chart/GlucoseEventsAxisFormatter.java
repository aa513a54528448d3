package app.chart;

import melsatro.co.uk.infinivocgm.statistics.GlucoseEventsFragment;
import com.github.mikephil.charting.formatter.ValueFormatter;

/* Formats an axis value as a whole non-negative number */
public class GlucoseEventsAxisFormatter extends ValueFormatter
{
    public GlucoseEventsAxisFormatter(GlucoseEventsFragment fragment)
    {
    }

    @Override
    public String getFormattedValue(float value)
    {
        // The sign and the fraction are dropped, so -3.7 shows as "3".
        return String.valueOf((int) Math.abs(value));
    }
}
