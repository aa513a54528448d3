/*
 * Combines nine inputs into one list. Each of the eight event lists is copied in only when its
 * slot in the boolean filter array is true, and the result is then sorted by timestamp, largest
 * first. The single stateless INSTANCE can be shared, because apply builds a fresh list on every
 * call.
 */
package app.cgm.mobile.core.screens;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment.FilterType;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import io.reactivex.functions.Function9;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Joins a day's readings and events into the log book's list: only the kinds whose filter is
 * checked (indexed by FilterType ordinal), newest first.
 */
public final class EventsObserveLiveData implements Function9<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>,
        List<PatientInsulinEvent>, List<PatientAlarmEvent>, boolean[], List<PatientMedicationEvent>,
        List<PatientSportsEvent>, List<PatientNoCalibrationBg>, List<JournalEvent>> {

    public static final EventsObserveLiveData INSTANCE = new EventsObserveLiveData();

    @Override
    public List<JournalEvent> apply(List<BgReading> readings, List<BgReading> calibrations, List<PatientCarbsEvent> carbs,
                                    List<PatientInsulinEvent> insulin, List<PatientAlarmEvent> alarms, boolean[] filter,
                                    List<PatientMedicationEvent> medication, List<PatientSportsEvent> sports,
                                    List<PatientNoCalibrationBg> bgRecords) {
        List<JournalEvent> events = new ArrayList<>();
        // The filter array must be longer than every ordinal used here, or add throws
        // ArrayIndexOutOfBoundsException. Any list whose slot is true must be non-null, since
        // ArrayList.addAll rejects null.
        add(events, filter, FilterType.BG_READINGS, readings);
        add(events, filter, FilterType.CALIBRATIONS, calibrations);
        add(events, filter, FilterType.ALARMS, alarms);
        add(events, filter, FilterType.CARBS, carbs);
        add(events, filter, FilterType.INSULIN, insulin);
        add(events, filter, FilterType.Ala, medication);
        add(events, filter, FilterType.ALARM, sports);
        add(events, filter, FilterType.BGRECORD, bgRecords);
        // Collections.sort is stable, so events with equal timestamps keep the order of the add
        // calls above. For timestamps 100, 300 and 200 the result is 300, 200, 100.
        Collections.sort(events, new Comparator<JournalEvent>() {
            @Override
            public int compare(JournalEvent a, JournalEvent b) {
                return Long.compare(b.getTimestamp(), a.getTimestamp());
            }
        });
        return events;
    }

    /**
     * The wildcard lets one helper take a list of any JournalEvent subtype. An empty source adds
     * nothing, and the source list itself is left unchanged.
     */
    private static void add(List<JournalEvent> events, boolean[] filter, FilterType type, List<? extends JournalEvent> source) {
        if (filter[type.ordinal()]) {
            events.addAll(source);
        }
    }
}
