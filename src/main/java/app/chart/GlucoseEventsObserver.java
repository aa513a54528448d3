/*
 * Builds a grouped bar chart of low and high glucose events plus a data-coverage subtitle.
 * onChanged resets the fragment's event lists and eight-slot count arrays. It then splits readings
 * by the high and low thresholds while tallying which days have data, sorts each list by time, and
 * lets the fragment's groupEventsByHour fill the counts. Finally it lays the low and high bars
 * side by side in eight groups by setting each entry's x itself, and passes the BarData and
 * subtitle back to the fragment.
 */
package app.chart;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.statistics.GlucoseEventsFragment;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.infinovo.android.R;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the grouped high/low events bar chart from the observed readings.
 */
public final class GlucoseEventsObserver implements Observer
{
    public final GlucoseEventsFragment fragment;
    public final int days;
    /**
     * Must hold at least days + 1 values; day d spans bounds[d] through bounds[d + 1].
     */
    public final long[] bounds;

    public GlucoseEventsObserver(GlucoseEventsFragment fragment, int days, long[] bounds)
    {
        this.fragment = fragment;
        this.days = days;
        this.bounds = bounds;
    }

    @Override
    public final void onChanged(Object o)
    {
        List<BgReading> bgReadings = (List<BgReading>) o;
        fragment.lowEventCounts = new int[8];
        fragment.highEventCounts = new int[8];
        fragment.highReadings = new ArrayList<>();
        fragment.lowReadings = new ArrayList<>();
        int daily[] = new int[days];

        // Event data
        for(BgReading reading : bgReadings)
        {
            // count the reading for the day whose bounds contain it
            for(int d = 0; d < daily.length; d++)
            {
                // The first matching range wins, so a time on a shared boundary counts for the
                // earlier day only.
                if(reading.time >= bounds[d] && reading.time <= bounds[d + 1])
                {
                    daily[d] += 1;
                    break;  // Come out quick
                }
            }

            // Readings exactly at either threshold count as neither event; thresholds are compared
            // with raw reading values, not display values.
            if(reading.value > fragment.settings.highThreshold)
            {
                fragment.highReadings.add(reading);
            }
            else if(reading.value < fragment.settings.lowThreshold)
            {
                fragment.lowReadings.add(reading);
            }
        }
        // Lists are sorted by time before grouping; the second argument to groupEventsByHour is 1
        // for highs and 0 for lows.
        Collections.sort(fragment.highReadings, new GlucoseEventsFragment.ReadingTimeComparator());
        Collections.sort(fragment.lowReadings, new GlucoseEventsFragment.ReadingTimeComparator());
        fragment.groupEventsByHour(fragment.highReadings, 1);
        fragment.groupEventsByHour(fragment.lowReadings, 0);

        // These are the arrays reset at the top, as left by the two grouping calls.
        int[] lowEventCounts = fragment.lowEventCounts;
        int[] highEventCounts = fragment.highEventCounts;

        BarData data = new BarData();
        ArrayList<BarEntry> entries1 = new ArrayList<>();
        ArrayList<BarEntry> entries2 = new ArrayList<>();
        for(int i = 0; i < lowEventCounts.length; i++)
        {
            // stacked
            // turn your data into Entry objects
            entries1.add(new BarEntry(i + 0.5f, lowEventCounts[i]));
            // The initial x of i + 0.5 is overwritten by the grouping loop below.
            entries2.add(new BarEntry(i + 0.5f, highEventCounts[i]));
        }

        BarDataSet chartDataSet1 = new BarDataSet(entries1, fragment.getString(R.string.low_limit_line_name));
        chartDataSet1.setDrawValues(false);
        chartDataSet1.setHighlightEnabled(false);
        chartDataSet1.setColor(fragment.getResources().getColor(R.color.light_red_color));
        data.addDataSet(chartDataSet1);

        BarDataSet chartDataSet2 = new BarDataSet(entries2, fragment.getString(R.string.high_limit_line_name));
        chartDataSet2.setDrawValues(false);
        chartDataSet2.setHighlightEnabled(false);
        chartDataSet2.setColor(fragment.getResources().getColor(R.color.light_yellow_color));
        data.addDataSet(chartDataSet2);
        data.setBarWidth(0.2f);
        /** -- Group stacked -- */
        // takes a starting position on the x-axis and a spacing value
        // (i.e. the space between the entries on the axis) and updates all DataSets
        // accordingly
        float groupSpace = 0.5f;
        // Worked layout with bar width 0.2 and groupSpace 0.5: each bar slot is 0.05 + 0.2 + 0.05
        // = 0.3 (spaceForEach), so a group is 0.3 × 2 + 0.5 = 1.1 wide. Group 0 starts at -0.5,
        // putting the low bar centre at -0.1 and the high one at 0.2; group 1 starts at 0.6,
        // giving 1.0 and 1.3.
        float startingPosition = -groupSpace;
        float spaceForEach = data.getBarWidth() + (groupSpace * 0.20f);

        // Grouping places bars from several sets side by side, so it refuses to run with fewer
        // than two.
        if(data.getDataSets().size() <= 1)
        {
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }

        // Both sets hold eight entries, so eight groups are laid out; a shorter set would just
        // have no bar in the later groups.
        int maxItems = data.getMaxEntryCountSet().getEntryCount();      // group by largest data set
        float barWidthHalved = data.getBarWidth() / 2f;
        float groupSize = (spaceForEach * data.getDataSets().size()) + groupSpace;
        for(int item = 0; item < maxItems; item++)
        {
            float x = startingPosition + groupSpace / 2f;
            // Add to each data set
            for(IBarDataSet dataSet : data.getDataSets())
            {
                x += 0.05f;
                x += barWidthHalved;

                if(item < dataSet.getEntryCount())
                {
                    BarEntry entry = (BarEntry) dataSet.getEntryForIndex(item);
                    if(entry != null) entry.setX(x);
                }

                x += barWidthHalved;
                x += 0.05f;
            }
            x += groupSpace / 2f;
            // diff removes float drift so each group starts exactly groupSize after the previous
            // one; in the worked case it is 0.
            float diff = groupSize - (x - startingPosition);

            if(diff > 0f || diff < 0f) x += diff;
            startingPosition = x;
        }

        // Recomputes the data's bounds after the x values moved, before the chart receives it.
        data.notifyDataChanged();
        fragment.setChartData(data);
        int atLeastOneCount = 0;
        for(int d = 0; d < days; d++)
        {
            if(daily[d] > 0)
                atLeastOneCount++;
        }
        // The subtitle names days with data and total days when any day is empty, and is cleared
        // otherwise.
        fragment.setSubtitle(atLeastOneCount < days ? String.format(fragment.getString(R.string.data_available_for), atLeastOneCount, days) : "");

    }
}
