/*
 * Declares marking events synced by id, updating one event, and a Flowable of event lists filtered
 * by timestamp, transmitter id and session start.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The sports events of patient_sports_events.
 */
public interface SportsEventDao {
    void markSyncedByIds(List<String> ids);

    void update(PatientSportsEvent events);

    Flowable<List<PatientSportsEvent>> observeEventsSince(long timestamp, String txrId, long sessionStartTime);
}
