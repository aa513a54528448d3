package app.chart;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.statistics.GlucoseEventsFragment;

import com.infinovo.android.R;

import d.o.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the grouped high/low events bar chart from the observed readings.
 */
public final class GlucoseEventsObserver implements s
{
    public final GlucoseEventsFragment fragment;
    public final int days;
    public final long[] bounds;

    public GlucoseEventsObserver(GlucoseEventsFragment fragment, int days, long[] bounds)
    {
        this.fragment = fragment;
        this.days = days;
        this.bounds = bounds;
    }

    @Override
    public final void a(Object o)
    {
        List<BgReading> bgReadings = (List<BgReading>) o;
        // All counts and lists are rebuilt on every emission, so data from earlier emissions never
        // builds up.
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
                if(reading.time >= bounds[d] && reading.time <= bounds[d + 1])
                {
                    daily[d] += 1;
                    break;  // Come out quick
                }
            }

            // Raw values are compared. A reading equal to either threshold is not an event.
            if(reading.value > fragment.settings.highThreshold)
            {
                fragment.highReadings.add(reading);
            }
            else if(reading.value < fragment.settings.lowThreshold)
            {
                fragment.lowReadings.add(reading);
            }
        }
        Collections.sort(fragment.highReadings, new GlucoseEventsFragment.HighReadingsComparator(fragment));
        Collections.sort(fragment.lowReadings, new GlucoseEventsFragment.LowReadingsComparator(fragment));
        fragment.groupEventsByHour(fragment.highReadings, 1);
        fragment.groupEventsByHour(fragment.lowReadings, 0);

        int[] lowEventCounts = fragment.lowEventCounts;
        int[] highEventCounts = fragment.highEventCounts;

        e.e.a.a.e.a data = new e.e.a.a.e.a();
        ArrayList<e.e.a.a.e.c_2> entries1 = new ArrayList<>();
        ArrayList<e.e.a.a.e.c_2> entries2 = new ArrayList<>();
        for(int i = 0; i < lowEventCounts.length; i++)
        {
            // stacked
            // turn your data into Entry objects
            entries1.add(new e.e.a.a.e.c_2(i + 0.5f, lowEventCounts[i]));
            entries2.add(new e.e.a.a.e.c_2(i + 0.5f, highEventCounts[i]));
        }

        e.e.a.a.e.f_2 chartDataSet1 = new e.e.a.a.e.b_2(entries1, fragment.getString(R.string.low_limit_line_name));
        chartDataSet1.k = false;
        chartDataSet1.e_4 = false;
        chartDataSet1.G0(fragment.getResources().getColor(R.color.light_red_color));
        data.a(chartDataSet1);

        e.e.a.a.e.f_2 chartDataSet2 = new e.e.a.a.e.b_2(entries2, fragment.getString(R.string.high_limit_line_name));
        chartDataSet2.k = false;
        chartDataSet2.e_4 = false;
        chartDataSet2.G0(fragment.getResources().getColor(R.color.light_yellow_color));
        data.a(chartDataSet2);
        data.j = 0.2f;
        /** -- Group stacked -- */
        // takes a starting position on the x-axis and a spacing value
        // (i.e. the space between the entries on the axis) and updates all DataSets
        // accordingly
        float groupSpace = 0.5f;
        float startingPosition = -groupSpace;
        // Each bar takes 0.2 wide plus 0.05 padding on each side, which is 0.3. A group of two is
        // 0.3 * 2 + 0.5 = 1.1 wide.
        float spaceForEach = data.j + (groupSpace * 0.20f);

        // Grouping needs at least two data sets; the two added above always meet this.
        if(data.i.size() <= 1)
        {
            throw new RuntimeException("BarData needs to hold at least 2 BarDataSets to allow grouping.");
        }

        int maxItems = data.h().m0();      // group by largest data set
        float barWidthHalved = data.j / 2f;
        float groupSize = (spaceForEach * data.i.size()) + groupSpace;
        for(int item = 0; item < maxItems; item++)
        {
            // Worked example for the first group, which starts at -0.5. x begins at -0.25. The low
            // bar's centre is -0.1 and the high bar's is 0.2. x ends at 0.6, which is where the
            // next group starts.
            float x = startingPosition + groupSpace / 2f;
            // Add to each data set
            for(e.e.a.a.h.b.a dataSet : data.i)
            {
                x += 0.05f;
                x += barWidthHalved;

                if(item < dataSet.m0())
                {
                    e.e.a.a.e.c_2 entry = (e.e.a.a.e.c_2) dataSet.u0(item);
                    if(entry != null) entry.x = x;
                }

                x += barWidthHalved;
                x += 0.05f;
            }
            x += groupSpace / 2f;
            float diff = groupSize - (x - startingPosition);

            // x is moved to exactly one group width past the start, so float rounding cannot drift
            // from group to group.
            if(diff > 0f || diff < 0f) x += diff;
            startingPosition = x;
        }

        data.b();
        fragment.setChartData(data);
        int atLeastOneCount = 0;
        for(int d = 0; d < days; d++)
        {
            if(daily[d] > 0)
                atLeastOneCount++;
        }
        // The text is empty when every day in the range had at least one reading.
        fragment.showDataAvailability(atLeastOneCount < days ? String.format(fragment.getString(R.string.data_available_for), atLeastOneCount, days) : "");

    }
}
