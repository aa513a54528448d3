/*
 * Labels a chart axis with clock times by reading each axis unit as 100 seconds after the
 * fragment's lastRefresh.
 */
package app.chart;

import melsatro.co.uk.infinivocgm.statistics.HistoricalReadingsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.github.mikephil.charting.formatter.ValueFormatter;

/* Formats an axis value as a time relative to the fragment's last refresh */
public class HistoricalAxisFormatter extends ValueFormatter
{
    public final HistoricalReadingsFragment fragment;
    public final SimpleDateFormat format;

    public HistoricalAxisFormatter(HistoricalReadingsFragment fragment, SimpleDateFormat format)
    {
        this.fragment = fragment;
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value)
    {
        // E.g. 0.5 becomes 50 seconds after lastRefresh; lastRefresh is read on every call, so a
        // new refresh shifts all labels.
        long millis = TimeUnit.SECONDS.toMillis((long) (value * 100));
        Date date = new Date(fragment.lastRefresh + millis);
        return format.format(date);
    }
}
