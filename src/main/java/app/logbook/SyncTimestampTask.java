/*
 * Marks the current sensor session as ended now. It looks up the session record by the stored
 * transmitter id and session start seconds. If a record exists, it sets the record's end time to
 * the current time in seconds and writes it back.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.SettingsFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.StorageMarker;
import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class SyncTimestampTask implements Callable<Object> {

    public final SettingsFragment fragment;

    public SyncTimestampTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call() {
        StorageMarker dao = InfinovoDb.getInstance(fragment.getContext()).getSensorSessionDao();
        String username = PreferenceUtils.getTransmitterId(fragment.getContext());
        long sessionId = PreferenceUtils.getSessionStartSeconds(fragment.getContext());
        // A null result means no session matches, and then nothing is written.
        SessionRecord sessionLog = ((SensorSessionDao) dao).getSession(username, sessionId);
        if (sessionLog != null) {
            // toSeconds truncates, so for example 5,999 ms becomes 5 s.
            sessionLog.endTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            ((SensorSessionDao) InfinovoDb.getInstance(fragment.getContext()).getSensorSessionDao()).updateSession(sessionLog);
        }
        // The returned object carries no data; it only gives the Callable a non-null result.
        return new Object();
    }
}
