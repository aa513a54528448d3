/*
 * Turns a day into a live stream of that day's sports events. apply derives the day's start and
 * end in milliseconds and binds them, with the stored transmitter id and session start, into a
 * Room query. RxRoom re-runs the query whenever patient_sports_events changes.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.SportsEventDao;
import app.alarm.dao.SportsEventDaoImpl;
import app.alarm.dao.SportsEventQuery;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class SportsEventsSource implements Function {

    public final LogBookFragment fragment;

    public SportsEventsSource(LogBookFragment fragment) {
        this.fragment = fragment;
    }

    // Observes the given day's sports events for the current transmitter and start time.
    @Override
    public final Object apply(Object obj) {
        DateTime day = (DateTime) obj;
        SportsEventDao dao = InfinovoDb.getInstance(fragment.getContext()).getSportsEventDao();
        // The range includes dayStart and stops before the next day's start, so every
        // row in the day is returned once.
        long dayStart = day.withTimeAtStartOfDay().getMillis();
        // The end is the next calendar day's midnight rather than start plus 24 hours, so
        // clock-change days are covered in full.
        long dayEnd = day.plusDays(1).withTimeAtStartOfDay().getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        long startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        // getSportsEventDao must return a SportsEventDaoImpl, or this cast throws.
        SportsEventDaoImpl daoImpl = (SportsEventDaoImpl) dao;
        // Rows with addOrEditOrDelFlag 2 are left out, as are rows where it is NULL, because NULL
        // <> 2 is not true in SQL; 4 matches the ? count.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_sports_events WHERE timestamp >= ? AND timestamp < ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC",
                4);
        query.bindLong(1, dayStart);
        query.bindLong(2, dayEnd);
        // A null id binds SQL NULL, and = never matches NULL, so no rows are returned.
        if (transmitterId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, transmitterId);
        }
        query.bindLong(4, startTime);
        return RxRoom.createObservable(daoImpl.database, new String[]{"patient_sports_events"},
                new SportsEventQuery(daoImpl, query));
    }
}
