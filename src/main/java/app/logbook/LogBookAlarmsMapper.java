/*
 * Turns a DateTime into an Observable of that day's alarm events for the stored transmitter id and
 * session start time. The query is built by hand and run through AlarmEventQuery. RxRoom runs it
 * again whenever patient_alarms_events changes.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.AlarmDao;
import app.alarm.dao.AlarmEventQuery;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class LogBookAlarmsMapper implements Function {
    public final LogBookFragment fragment;

    public LogBookAlarmsMapper(LogBookFragment fragment) {
        super();
        this.fragment = fragment;
    }

    // Observes the alarm events of the given day for the current transmitter and sensor start
    @Override
    public final Object apply(Object date) {
        DateTime day = (DateTime) date;
        AlarmDao alarmDao = InfinovoDb.getInstance(fragment.getContext()).getPatientAlarmEventDao();
        // The window runs from the start of the day to 23:59:59.000 in the DateTime's own zone,
        // inclusive at both ends.
        long dayStart = day.withTimeAtStartOfDay().getMillis();
        long dayEnd = day.withTime(23, 59, 59, 0).getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        long startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        PatientAlarmEventDaoImpl daoImpl = (PatientAlarmEventDaoImpl) alarmDao;
        // The second argument is the number of bind placeholders, four.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE alarmHappenTime >=? AND alarmHappenTime<=? AND transmitterId = ? AND startTime = ? ",
                4);
        query.bindLong(1, dayStart);
        query.bindLong(2, dayEnd);
        // A missing transmitter id is bound as SQL NULL instead of a string.
        if (transmitterId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, transmitterId);
        }
        query.bindLong(4, startTime);
        return RxRoom.createObservable(daoImpl.database, new String[]{"patient_alarms_events"}, new AlarmEventQuery(daoImpl, query));
    }
}
