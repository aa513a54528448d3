/*
 * Labels a chart axis with clock times by reading each axis unit as 100 seconds after the
 * fragment's refreshTime.
 */
package app.chart;

import melsatro.co.uk.infinivocgm.statistics.DailyPatternsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.github.mikephil.charting.formatter.ValueFormatter;

/* Formats an axis value as a time relative to the fragment's refresh time */
public class DailyPatternsAxisFormatter extends ValueFormatter
{
    public final DailyPatternsFragment fragment;
    public final SimpleDateFormat format;

    public DailyPatternsAxisFormatter(DailyPatternsFragment fragment, SimpleDateFormat format)
    {
        this.fragment = fragment;
        this.format = format;
    }

    @Override
    public String getFormattedValue(float value)
    {
        // E.g. 36 becomes 3600 seconds, one hour after refreshTime; the cast drops any fraction of
        // a second, and negative values fall before refreshTime.
        long suffix = TimeUnit.SECONDS.toMillis((long) (value * 100));
        Date date = new Date(fragment.refreshTime + suffix);
        return format.format(date);
    }
}
