/*
 * Turns a list of readings into an Observable of the current session's stored readings. A
 * non-empty input triggers one database read of all non-calibration rows for the transmitter id
 * and session start held in preferences, ordered by idWithinSession. An empty input yields a
 * single empty list.
 */
package app.cgm.ble.task;

import androidx.room.RoomSQLiteQuery;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SessionReadingsCallable;
import app.util.ServiceHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class LastReadingsMapper implements io.reactivex.functions.Function<List<BgReading>, io.reactivex.Observable<List<BgReading>>> {
    public final CGMService service;

    public LastReadingsMapper(final CGMService service) {
        this.service = service;
    }

    @Override
    public final io.reactivex.Observable<List<BgReading>> apply(final List<BgReading> readings) {
        io.reactivex.Observable result;
        if (readings.size() > 0) {
            String txId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
            // The session start is stored in seconds and compared in milliseconds.
            long sessionStartMs = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
            BgReadingDaoImpl dao = (BgReadingDaoImpl) ServiceHelpers.getBgReadingDao(service);
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY idWithinSession ASC",
                    2);
            if (txId == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, txId);
            }
            query.bindLong(2, sessionStartMs);
            // RxRoom re-emits whenever bg_readings_table changes; take(1) keeps only the first
            // result so the stream completes after one list, and SessionReadingsCallable runs the
            // query.
            result = androidx.room.RxRoom.createObservable(dao.database, new String[]{"bg_readings_table"}, new SessionReadingsCallable(dao, query)).take(1L);
        } else {
            // Emits exactly one empty list so downstream operators still receive a value.
            result = io.reactivex.Observable.fromArray(new List[]{new ArrayList<>()});
        }
        return result;
    }
}
