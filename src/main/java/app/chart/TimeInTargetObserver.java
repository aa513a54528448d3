/*
 * Sorts readings into five glucose bands, turns the counts into percentages and shows them as a
 * five-bar chart with a data-coverage subtitle. onChanged resets the fragment's five-slot
 * rangeCounts. In one pass it tallies the days with data and each reading's band. It then derives
 * the percentages and builds a BarData with one color per bar. The counts stay on the fragment
 * after the call.
 */
package app.chart;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.statistics.TimeInTargetFragment;

import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.infinovo.android.R;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the time-in-range chart from the observed readings.
 */
public final class TimeInTargetObserver implements Observer
{
    public final TimeInTargetFragment fragment;
    public final int days;
    /**
     * Must hold at least days + 1 values; day d spans bounds[d] through bounds[d + 1].
     */
    public final long[] bounds;

    public TimeInTargetObserver(TimeInTargetFragment fragment, int days, long[] bounds)
    {
        this.fragment = fragment;
        this.days = days;
        this.bounds = bounds;
    }

    @Override
    public final void onChanged(Object o)
    {
        List<BgReading> bgReadings = (List<BgReading>) o;
        fragment.rangeCounts = new int[5];
        int daily[] = new int[days];

        for(BgReading reading: bgReadings)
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

            // Band tests compare toDisplayValue of the reading with toDisplayValue of each
            // threshold. Bands include their lower edge, e.g. a reading equal to lowThreshold goes
            // to in target, not low.
            if(GlucoseFormatter.toDisplayValue(reading.value) < GlucoseFormatter
                    .toDisplayValue(fragment.settings.urgentLowThreshold))
            {
                fragment.rangeCounts[0]++;
            }
            else if(GlucoseFormatter
                    .toDisplayValue(reading.value) >= GlucoseFormatter
                    .toDisplayValue(fragment.settings.urgentLowThreshold) && GlucoseFormatter
                    .toDisplayValue(reading.value) < GlucoseFormatter
                    .toDisplayValue(fragment.settings.lowThreshold))
            {
                fragment.rangeCounts[1]++;
            }
            else if(GlucoseFormatter
                    .toDisplayValue(reading.value) < GlucoseFormatter
                    .toDisplayValue(fragment.settings.highThreshold) && GlucoseFormatter
                    .toDisplayValue(reading.value) >= GlucoseFormatter
                    .toDisplayValue(fragment.settings.lowThreshold))
            {
                fragment.rangeCounts[2]++;
            }
            else if(GlucoseFormatter
                    .toDisplayValue(reading.value) < GlucoseFormatter
                    .toDisplayValue(fragment.settings.highThresholdAlarm) && GlucoseFormatter
                    .toDisplayValue(reading.value) >= GlucoseFormatter
                    .toDisplayValue(fragment.settings.highThreshold))
            {
                fragment.rangeCounts[3]++;
            }
            else
            {
                // Takes every reading not matched above, which includes all readings at or above
                // highThresholdAlarm.
                fragment.rangeCounts[4]++;
            }
        }

        /* ----- Begin: Quadrant Chart ----- */

        int[] rangeCounts = fragment.rangeCounts;
        ArrayList<BarEntry> quadrantEntries = new ArrayList<>();
        float urgentLowPercent = 0;
        float lowPercent = 0;
        float inTargetPercent = 0;
        float highAlarmPercent = 0;
        float highPercent = 0;
        // With no readings the sum is 0 and every bar stays at 0 instead of dividing by zero.
        int sum = rangeCounts[0] + rangeCounts[1] + rangeCounts[2] + rangeCounts[3] + rangeCounts[4];
        if(sum != 0)
        {
            // E.g. counts 2, 3, 90, 4, 1 give a sum of 100 and bars of 2, 3, 90, 4 and 1 percent.
            urgentLowPercent = (float) (100.0 * (double) rangeCounts[0] / (double) sum);
            lowPercent = (float) (100.0 * (double) rangeCounts[1] / (double) sum);
            inTargetPercent = (float) (100.0 * (double) rangeCounts[2] / (double) sum);
            // Index 3 (high, below the alarm) feeds highPercent and index 4 feeds
            // highAlarmPercent, matching x positions 4 then 5 below.
            highPercent = (float) (100.0 * (double) rangeCounts[3] / (double) sum);
            highAlarmPercent = (float) (100.0 * (double) rangeCounts[4] / (double) sum);
        }
        quadrantEntries.add(new BarEntry(1, urgentLowPercent));
        quadrantEntries.add(new BarEntry(2, lowPercent));
        quadrantEntries.add(new BarEntry(3, inTargetPercent));
        quadrantEntries.add(new BarEntry(4, highPercent));
        quadrantEntries.add(new BarEntry(5, highAlarmPercent));

        BarDataSet quadrantDataSet = new BarDataSet(quadrantEntries, "");
        quadrantDataSet.setDrawValues(true);
        quadrantDataSet.setValueFormatter(new TimeInTargetValueFormatter(fragment));
        quadrantDataSet.setHighlightEnabled(false);
        // Colors apply by position, so this order must match bars 1 to 5: urgent low, low, in
        // target, high, high alarm.
        final int[] quadrantColors = {fragment.getResources().getColor(R.color.dark_red_color), fragment.getResources()
                .getColor(R.color.light_red_color), fragment.getResources()
                .getColor(R.color.dark_green_color), fragment.getResources()
                .getColor(R.color.light_yellow_color), fragment.getResources()
                .getColor(R.color.dark_yellow_color)};

        ArrayList<Integer> pieColor = new ArrayList<>();
        for(int colorIndex = 0; colorIndex < quadrantColors.length; colorIndex++)
            pieColor.add(quadrantColors[colorIndex]);
        quadrantDataSet.setColors(pieColor);
        BarData data = new BarData(quadrantDataSet);
        fragment.setChartData(data);
        int atLeastOneCount = 0;
        for(int d = 0; d < days; d++)
        {
            if(daily[d] > 0)
                atLeastOneCount++;
        }
        // E.g. with days 14 and data on 10 of them the subtitle is formatted with 10 and 14.
        if(atLeastOneCount < days)
            fragment.setSubtitle(String.format(fragment.getString(R.string.data_available_for), atLeastOneCount, days));
        else
            fragment.setSubtitle("");

        /* ----- End: Quadrant Chart ----- */
    }
}
