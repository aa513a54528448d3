/*
 * Builds one BgReadingBatch from seven query results. apply first sets the fragment's
 * chartStartTime, then builds every reading, calibration and event entry through toX, which reads
 * that field, so the assignment must stay ahead of all entry building. toMg is read once from the
 * patient settings, and every series in a batch is converted with it, so they share one unit. The
 * batch also carries historyState and the readings list as received.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.graphics.Color;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;
import app.report.slice.BgReadingBatch;

import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import io.reactivex.functions.Function7;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the home screen's queries into the chart data: the readings as a line, the
 * calibrations as points, and the carbs, insulin, medication and sports events as bubbles at the
 * glucose value nearest to them (tagged for EventMarkerView). x counts 100 s steps from the
 * fragment's chartStartTime, which is set here to the first reading's time. The batch's reading is
 * the newest one, or an empty reading (value 0, shown as "--") when there is none.
 */
public final class SourceHolder implements Function7<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>,
        List<PatientInsulinEvent>, List<PatientMedicationEvent>, List<PatientSportsEvent>, Integer, BgReadingBatch> {

    /**
     * Supplies the context for settings and owns chartStartTime, which each apply call overwrites.
     */
    public final HomeFragment source;

    public SourceHolder(HomeFragment source) {
        this.source = source;
    }

    @Override
    public BgReadingBatch apply(List<BgReading> readings, List<BgReading> calibrations, List<PatientCarbsEvent> carbs,
                                List<PatientInsulinEvent> insulin, List<PatientMedicationEvent> medications,
                                List<PatientSportsEvent> sports, Integer historyState) {
        boolean toMg = PreferenceUtils.getPatientSettings(source.getContext()).unitsOfMeasure != 0;
        // The readings list must be oldest first, since index 0 sets the origin and the last index
        // is taken as newest. With no readings the current time is used, so earlier events get
        // negative x.
        source.chartStartTime = readings.isEmpty() ? System.currentTimeMillis() : readings.get(0).time;

        List<Entry> readingEntries = new ArrayList<>();
        for (BgReading reading : readings)
            readingEntries.add(new Entry(toX(reading.time), (float) GlucoseFormatter.convertUnits(reading.value, toMg)));
        // Empty label, and no circles, so readings draw as a plain line.
        LineDataSet readingSet = new LineDataSet(readingEntries, "");
        readingSet.setDrawCircles(false);
        readingSet.setColor(Color.rgb(0, 150, 136));

        List<Entry> calibrationEntries = new ArrayList<>();
        for (BgReading calibration : calibrations)
            calibrationEntries.add(new Entry(toX(calibration.time), (float) GlucoseFormatter.convertUnits(calibration.value, toMg)));
        // Calibrations share the LineData with the readings, so both are plotted on the same y
        // scale.
        LineDataSet calibrationSet = new LineDataSet(calibrationEntries, "");
        calibrationSet.setLineWidth(0f);
        calibrationSet.setCircleColor(Color.RED);

        CombinedData data = new CombinedData();
        data.setData(new LineData(readingSet, calibrationSet));
        // One bubble set per event type, each with its own color; setData with BubbleData sits
        // alongside the LineData set above.
        data.setData(new BubbleData(events(carbs, "carb", Color.rgb(255, 152, 0), toMg),
                events(insulin, "insulin", Color.rgb(33, 150, 243), toMg),
                events(medications, "medication", Color.rgb(156, 39, 176), toMg),
                events(sports, "sport", Color.rgb(76, 175, 80), toMg)));

        // A fresh BgReading stands in when the list is empty, so the batch never carries a null
        // reading.
        BgReading latest = readings.isEmpty() ? new BgReading() : readings.get(readings.size() - 1);
        return new BgReadingBatch(data, latest, historyState, readings);
    }

    /**
     * Every bubble has size 1, and its y is the event's nearest glucose value, not the event's own
     * amount; the tag is stored on each entry.
     */
    private BubbleDataSet events(List<? extends JournalEvent> events, String tag, int color, boolean toMg) {
        List<BubbleEntry> entries = new ArrayList<>();
        for (JournalEvent event : events)
            entries.add(new BubbleEntry(toX(event.getTimestamp()), (float) GlucoseFormatter.convertUnits(nearestBgValue(event), toMg), 1f, tag));
        BubbleDataSet set = new BubbleDataSet(entries, tag);
        set.setColor(color);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Sports is the fall-through case, so any JournalEvent type not listed here throws
     * ClassCastException.
     */
    private static double nearestBgValue(JournalEvent event) {
        if (event instanceof PatientCarbsEvent)
            return ((PatientCarbsEvent) event).nearestBgValue;
        if (event instanceof PatientInsulinEvent)
            return ((PatientInsulinEvent) event).nearestBgValue;
        if (event instanceof PatientMedicationEvent)
            return ((PatientMedicationEvent) event).nearestBgValue;
        return ((PatientSportsEvent) event).nearestBgValue;
    }

    private float toX(long time) {
        // One x unit is 100,000 ms; a reading 30 minutes after the origin, 1,800,000 ms later,
        // lands at x 18.0.
        return (time - source.chartStartTime) / 100000f;
    }
}
