package app.cgm.client.core.charts;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.statistics.HistoricalReadingsFragment;

import android.util.Pair;

import app.export.excel.GlucoseFormatter;
import app.report.slice.BgReadingBatch;

import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the loaded pair of readings and calibrations into the historical chart's data: the
 * readings as a line and the calibrations as bubbles, in the user's unit. x is counted in units of
 * 100 seconds from the fragment's lastRefresh, which is set to the time of this mapping, so the
 * fragment's axis formatter turns it back into a time of day.
 */
public final class DaysWithDataMapper implements Function {
    public final HistoricalReadingsFragment fragment;

    public DaysWithDataMapper(HistoricalReadingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object o) {
        Pair pair = (Pair) o;
        List<BgReading> readings = (List<BgReading>) pair.first;
        List<BgReading> calibrations = (List<BgReading>) pair.second;
        boolean toMg = fragment.settings.unitsOfMeasure == PatientSettings.UNIT_MG;
        fragment.lastRefresh = System.currentTimeMillis();

        List<Entry> readingEntries = new ArrayList<>();
        for (BgReading reading : readings)
            readingEntries.add(new Entry(toX(reading.time), (float) GlucoseFormatter.convertUnits(reading.value, toMg), reading));
        LineDataSet readingSet = new LineDataSet(readingEntries, "");
        readingSet.setDrawCircles(false);
        readingSet.setDrawValues(false);

        List<BubbleEntry> calibrationEntries = new ArrayList<>();
        for (BgReading calibration : calibrations)
            calibrationEntries.add(new BubbleEntry(toX(calibration.time), (float) GlucoseFormatter.convertUnits(calibration.value, toMg), 1f, calibration));
        BubbleDataSet calibrationSet = new BubbleDataSet(calibrationEntries, "");
        calibrationSet.setDrawValues(false);

        CombinedData data = new CombinedData();
        data.setData(new LineData(readingSet));
        data.setData(new BubbleData(calibrationSet));
        BgReading latest = readings.isEmpty() ? null : readings.get(readings.size() - 1);
        return new BgReadingBatch(data, latest, readings.size(), readings);
    }

    private float toX(long time) {
        return (time - fragment.lastRefresh) / 100000f;
    }
}
