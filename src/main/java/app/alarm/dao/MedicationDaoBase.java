/*
 * Declares the medication event operations that MedicationEventDao implements: marking events
 * synced by id, a Flowable of events after a timestamp for one transmitter and session, and a
 * single update.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The medication events of patient_medication_events.
 */
public interface MedicationDaoBase {
    void markSyncedByIds(List<String> ids);

    Flowable<List<PatientMedicationEvent>> getEventsAfter(long timestamp, String transmitterId, long startTime);

    void update(PatientMedicationEvent event);
}
