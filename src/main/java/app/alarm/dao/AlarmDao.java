/*
 * Declares the writes and lookups for alarm events, most of them scoped by transmitter id and
 * session start time. observeActiveAlarms returns a Flowable, while the other lookups return their
 * result directly.
 */
package app.alarm.dao;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;

import io.reactivex.Flowable;

import java.util.List;

/**
 * The alarm events of patient_alarms_events.
 */
public interface AlarmDao {
    long insertEvent(PatientAlarmEvent event);

    void updateEvent(PatientAlarmEvent event);

    void updateEvents(List<PatientAlarmEvent> events);

    void markSyncedByIds(List<String> ids);

    PatientAlarmEvent findByTimeAndTransmitter(long time, String transmitterId, long sessionStartTime);

    Flowable<List<PatientAlarmEvent>> observeActiveAlarms(String transmitterId, long sessionStartTime);

    List<PatientAlarmEvent> getNonDismissedEvents(String transmitterId, long sessionStartTime);

    PatientAlarmEvent getLatestEvent(String transmitterId, long sessionStartTime);
}
