/*
 * Declares three operations on insulin events: marking them synced by id, observing as a Flowable
 * the events after a timestamp for one transmitter and session, and updating one event.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The insulin events of patient_insulin_events.
 */
public interface InsulinDaoBase {
    void markSynced(List<String> eventIds);

    Flowable<List<PatientInsulinEvent>> getEventsAfter(long timestamp, String transmitterId, long startTime);

    void update(PatientInsulinEvent event);
}
