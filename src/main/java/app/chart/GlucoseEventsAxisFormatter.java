package app.chart;

import melsatro.co.uk.infinivocgm.statistics.GlucoseEventsFragment;

/* Formats an axis value as a whole non-negative number */
public class GlucoseEventsAxisFormatter extends e.e.a.a.f.g_2
{
    public GlucoseEventsAxisFormatter(GlucoseEventsFragment fragment)
    {
    }

    @Override
    public String b(float value)
    {
        // The sign and the fraction are dropped, so -3.7 shows as "3".
        return String.valueOf((int) Math.abs(value));
    }
}
