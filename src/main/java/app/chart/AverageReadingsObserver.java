/*
 * Turns a list of glucose readings into a 24-hour average line chart and a data-coverage subtitle
 * on the fragment. onChanged first replaces the fragment's per-slot arrays. In one pass it then
 * counts each reading against the day bounds and adds it to one of 480 three-minute slots. Finally
 * it builds one entry per slot and hands the LineData and subtitle to the fragment. The slot
 * arrays stay on the fragment after the call and are replaced on every change.
 */
package app.chart;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.statistics.GlucoseAverageFragment;

import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.infinovo.android.R;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Builds the average glucose line chart from the observed readings.
 */
public final class AverageReadingsObserver implements Observer
{
    public final GlucoseAverageFragment fragment;
    public final int days;
    /**
     * Day boundaries in milliseconds; must hold at least days + 1 values, because day d spans
     * bounds[d] through bounds[d + 1].
     */
    public final long[] bounds;

    public AverageReadingsObserver(GlucoseAverageFragment fragment, int days, long[] bounds)
    {
        this.fragment = fragment;
        this.days = days;
        this.bounds = bounds;
    }

    @Override
    public final void onChanged(Object o)
    {
        // The observed value must be a List of BgReading; anything else fails this cast.
        List<BgReading> bgReadings = (List<BgReading>) o;
        // Column 0 of each slot counts readings and column 1 sums their display values; 480 slots
        // of 3 minutes cover the 1440 minutes of a day.
        fragment.averageValues = new double[480][2];
        fragment.readingsPerSlot = new ArrayList<>(480);
        for(int i = 0; i < 480; i++)
            fragment.readingsPerSlot.add(new ArrayList<BgReading>());
        int[] daily = new int[days];

        for(BgReading reading: bgReadings)
        {
            // count the reading for the day whose bounds contain it
            for(int d = 0; d < daily.length; d++)
            {
                if(reading.time >= bounds[d] && reading.time <= bounds[d + 1])
                {
                    daily[d] += 1;
                    // A time equal to a shared boundary counts only for the earlier day; a reading
                    // outside every range counts for no day but still goes into its slot.
                    break;  // Come out quick
                }
            }
            ///reading per 3 minutes
            int idx = new DateTime(reading.time).getMinuteOfDay() / 3;
            // Slot is the minute of the day in the default time zone divided by 3, e.g. 13:07 is
            // minute 787, slot 262.
            ++fragment.averageValues[idx][0];
            fragment.averageValues[idx][1] += GlucoseFormatter.toDisplayValue(reading.value);
            fragment.readingsPerSlot.get(idx).add(reading);
        }

        double[][] averageValues = fragment.averageValues;
        ArrayList<ArrayList<BgReading>> readingsPerSlot = fragment.readingsPerSlot;
        List<Entry> chartEntries = new ArrayList<>();
        LineDataSet lineDataSet = null;
        int color = fragment.getResources().getColor(R.color.colorAccent);
        lineDataSet = new LineDataSet(new ArrayList<>(), "");///LineDataSet objects
        lineDataSet.setColor(color);
        lineDataSet.setFillColor(color);
        lineDataSet.setLineWidth(3);///line width
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setCircleColor(color);
        for(int i = 0; i < averageValues.length; ++i)
        {
            Entry entry;
            // Empty slots plot at 0 rather than being skipped, so the line always has 480 points;
            // a filled slot plots its converted sum divided by its count and carries its readings
            // as entry data.
            if(averageValues[i][0] == 0)
                entry = new Entry(i, 0);
            else
                entry = new Entry(i, (float) GlucoseFormatter.toDisplayValue(GlucoseFormatter.convertUnits(averageValues[i][1], fragment.settings.unitsOfMeasure != 0) / averageValues[i][0]), readingsPerSlot.get(i));
            chartEntries.add(entry);
        }
        lineDataSet.setEntries(chartEntries);

        lineDataSet.notifyDataSetChanged();
        ChartData<ILineDataSet> data = new LineData(lineDataSet);
        data.setDrawValues(false);
        fragment.setChartData(data);
        int atLeastOneCount = 0;
        for(int d = 0; d < days; d++)
        {
            if(daily[d] > 0)
                atLeastOneCount++;
        }
        // E.g. with days 7 and readings on 5 of them the subtitle is formatted with 5 and 7; full
        // coverage clears it.
        if(atLeastOneCount < days)
            fragment.setSubtitle(String.format(fragment.getString(R.string.data_available_for), atLeastOneCount, days));
        else
            fragment.setSubtitle("");
    }
}
