/*
 * Turns a day into a live stream of that day's calibration readings. apply works out the day's
 * millisecond bounds and reads the stored transmitter id and session start. It binds all four into
 * a Room query, and RxRoom re-runs that query whenever bg_readings_table changes.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingQueryB;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class CalibrationReadingsSource implements Function {
    public final LogBookFragment fragment;

    public CalibrationReadingsSource(LogBookFragment fragment) {
        this.fragment = fragment;
    }

    // Observes the given day's calibration readings for the current transmitter and start time.
    @Override
    public final Object apply(Object obj) {
        DateTime day = (DateTime) obj;
        BaseDao dao = InfinovoDb.getInstance(fragment.getContext()).getBgReadingDao();
        // The range includes dayStart and stops before the next day's start, so every
        // row in the day is returned once.
        long dayStart = day.withTimeAtStartOfDay().getMillis();
        // Taking the next calendar day's midnight, rather than adding 24 hours, keeps days with a
        // clock change whole.
        long dayEnd = day.plusDays(1).withTimeAtStartOfDay().getMillis();
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        // Both preference values are read once per apply, so a new session only takes effect when
        // the next day value arrives.
        long startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        // getBgReadingDao must return a BgReadingDaoImpl, or this cast throws; its database field
        // is needed below.
        BgReadingDaoImpl daoImpl = (BgReadingDaoImpl) dao;
        // The 4 must equal the number of placeholders, and slots are bound by 1-based index in the
        // order the ? appear.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 1 AND time >= ? AND time < ? AND transmitterId = ? AND startTime = ? ORDER BY time ASC",
                4);
        query.bindLong(1, dayStart);
        query.bindLong(2, dayEnd);
        // A null id is bound as SQL NULL, and = never matches NULL, so the stream then yields
        // empty result lists.
        if (transmitterId == null) {
            query.bindNull(3);
        } else {
            query.bindString(3, transmitterId);
        }
        query.bindLong(4, startTime);
        return RxRoom.createObservable(daoImpl.database, new String[]{"bg_readings_table"},
                new BgReadingQueryB(daoImpl, query));
    }
}
