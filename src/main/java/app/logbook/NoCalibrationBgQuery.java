/*
 * Rx mapping function that turns a chosen day into a live observable of that day's no-calibration
 * blood glucose entries, in ascending time order. Only entries for the stored transmitter and
 * session are included, and entries flagged with addOrEditOrDelFlag 2 are left out.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.NoCalibrationBgCursorQuery;
import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class NoCalibrationBgQuery implements Function {
  public final LogBookFragment logBookFragment;

  public NoCalibrationBgQuery(LogBookFragment logBookFragment) {
    this.logBookFragment = logBookFragment;
  }

  @Override
  public final Object apply(Object obj) {
    LogBookFragment logBookFragment = this.logBookFragment;
    DateTime dateTime = (DateTime) obj;

    NoCalibrationBgDao bgReadingDao = InfinovoDb.getInstance(logBookFragment.getContext()).getNoCalibrationBgDao();
    // For a DateTime at 14:30, the window starts at that day's 00:00 and runs up to, but not
    // including, the next day's 00:00.
    long dayStart = dateTime.withTimeAtStartOfDay().getMillis();
    // The start bound is inclusive and the end bound, the next midnight, is exclusive.
    long dayEnd = dateTime.plusDays(1).withTimeAtStartOfDay().getMillis();
    String transmitterId = PreferenceUtils.getTransmitterId(logBookFragment.getContext());
    long startTime = PreferenceUtils.getSessionStartMillis(logBookFragment.getContext());
    NoCalibrationBgDaoImpl noCalibrationBgDaoImpl = (NoCalibrationBgDaoImpl) bgReadingDao;

    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM no_calibration_bg_events WHERE timestamp >= ? AND timestamp < ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC", 4);
    query.bindLong(1, dayStart);
    query.bindLong(2, dayEnd);
    // A null transmitter id binds NULL, which matches no row, so the observable then yields empty
    // lists.
    if (transmitterId == null) {
      query.bindNull(3);
    } else {
      query.bindString(3, transmitterId);
    }
    query.bindLong(4, startTime);

    // RxRoom.createObservable runs the query when subscribed and again each time
    // no_calibration_bg_events is invalidated. Deletions and updates such as those in
    // DeleteNoCalibrationBgTask therefore re-run it.
    return RxRoom.createObservable(noCalibrationBgDaoImpl.database, new String[]{"no_calibration_bg_events"}, new NoCalibrationBgCursorQuery(noCalibrationBgDaoImpl, query));
  }
}
