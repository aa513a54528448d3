/*
 * Turns a chosen day into a live Room query for that day's insulin events in the current sensor
 * session. For a DateTime it computes the day's start and the next day's start, reads the
 * transmitter id and session start from preferences, and binds these four values into a SELECT on
 * patient_insulin_events. It returns an RxRoom Observable that runs the InsulinEventCursorTask
 * again whenever that table changes. Rows with addOrEditOrDelFlag 2 are skipped, and results come
 * oldest first.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import androidx.fragment.app.Fragment;

import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;
import app.alarm.dao.InsulinEventCursorTask;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import java.util.Objects;

import org.joda.time.DateTime;

public final class InsulinEventsByDayFunction implements Function {
    public final LogBookFragment fragment;

    @Override
    public final Object apply(Object obj) {
        Fragment fragment = this.fragment;
        DateTime dateTime = (DateTime) obj;
        InsulinDaoBase insulinDao = InfinovoDb.getInstance(fragment.getContext()).getInsulinEventDao();
        // The start bound is inclusive and the end bound, the next midnight, is exclusive.
        long startOfDay = dateTime.withTimeAtStartOfDay().getMillis();
        // plusDays(1) is applied before withTimeAtStartOfDay, so any time of day on day D yields
        // the half-open range from D's midnight to D+1's midnight.
        long endOfDay = dateTime.plusDays(1).withTimeAtStartOfDay().getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        long startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        InsulinEventDao insulinEventDao = (InsulinEventDao) insulinDao;
        Objects.requireNonNull(insulinEventDao);
        // The 4 is the number of ? placeholders; the bind indexes below are 1-based, in the order
        // the placeholders appear.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM patient_insulin_events WHERE timestamp >= ? AND timestamp < ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC", 4);
        acquire.bindLong(1, startOfDay);
        acquire.bindLong(2, endOfDay);
        // A missing transmitter id is bound as SQL NULL, and since transmitterId = NULL is never
        // true in SQL, the query then matches no rows.
        if (transmitterId == null) {
            acquire.bindNull(3);
        } else {
            acquire.bindString(3, transmitterId);
        }
        acquire.bindLong(4, startTime);
        // The table-name array tells RxRoom which table's invalidations cause the query to run
        // again.
        return RxRoom.createObservable(insulinEventDao.database, new String[]{"patient_insulin_events"}, new InsulinEventCursorTask(insulinEventDao, acquire));
    }

    public InsulinEventsByDayFunction(final LogBookFragment fragment) {
        this.fragment = fragment;
    }
}
