package app.alarm.dao;

import app.model.SessionRecord;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The sensor sessions of cgm_session_table. A session is found by its transmitter id and its start
 * time in seconds.
 */
public interface SensorSessionDao {
    long insert(SessionRecord session);

    void updateSession(SessionRecord session);

    SessionRecord getSession(String transmitterId, long startTime);

    LiveData<List<SessionRecord>> getWearRecords();
}
