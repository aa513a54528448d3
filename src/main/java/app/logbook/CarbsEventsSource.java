/*
 * Turns a day into a live stream of that day's carbs events. apply builds millisecond bounds from
 * the DateTime and binds them, with the stored transmitter id and session start, into a Room
 * query. RxRoom re-runs the query each time patient_carbs_events changes.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.CarbsEventsCallable;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class CarbsEventsSource implements Function {

    public final LogBookFragment fragment;

    public CarbsEventsSource(LogBookFragment fragment) {
        this.fragment = fragment;
    }

    // Observes the given day's carbs events for the current transmitter and start time.
    @Override
    public final Object apply(Object obj) {
        DateTime day = (DateTime) obj;
        CarbsEventDao dao = InfinovoDb.getInstance(fragment.getContext()).getCarbsEventDao();
        // The range includes dayStart and stops before the next day's start, so every
        // row in the day is returned once.
        long dayStart = day.withTimeAtStartOfDay().getMillis();
        // The end comes from the next calendar day's midnight, not from adding 24 hours, so a day
        // with a clock change is still covered to its end.
        long dayEnd = day.plusDays(1).withTimeAtStartOfDay().getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        long startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        // The DAO from getCarbsEventDao must be a CarbsEventDaoImpl, or this cast throws.
        CarbsEventDaoImpl daoImpl = (CarbsEventDaoImpl) dao;
        // Rows whose addOrEditOrDelFlag is 2 are dropped, and so are rows where it is NULL,
        // because NULL <> 2 is not true in SQL. The 4 is the placeholder count.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_carbs_events WHERE timestamp >= ? AND timestamp < ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC",
                4);
        query.bindLong(1, dayStart);
        query.bindLong(2, dayEnd);
        // A null id binds SQL NULL, which = never matches, so no rows come back.
        if (transmitterId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, transmitterId);
        }
        query.bindLong(4, startTime);
        return RxRoom.createObservable(daoImpl.database, new String[]{"patient_carbs_events"},
                new CarbsEventsCallable(daoImpl, query));
    }
}
