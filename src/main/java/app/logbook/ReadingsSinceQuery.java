/*
 * Rx mapping function that turns a start time into a live observable of glucose readings after
 * that time, oldest first. Only non-calibration readings with isWaitShow 0 for the stored
 * transmitter and session are included.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingCursorTask;
import app.alarm.dao.BgReadingDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.functions.Function;

public final class ReadingsSinceQuery implements Function {
  public final HomeFragment homeFragment;

  public ReadingsSinceQuery(HomeFragment homeFragment) {
    this.homeFragment = homeFragment;
  }

  @Override
  public final Object apply(Object obj) {
    HomeFragment homeFragment = this.homeFragment;
    Long since = (Long) obj;
    BgReadingDao bgReadingDao = InfinovoDb.getInstance(homeFragment.getContext()).getBgReadingDao();
    long sinceTime = since;
    String transmitterId = PreferenceUtils.getTransmitterId(homeFragment.getContext());
    long startTime = PreferenceUtils.getSessionStartMillis(homeFragment.getContext());
    BgReadingDaoImpl bgReadingDaoImpl = (BgReadingDaoImpl) bgReadingDao;

    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND value < ? AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? AND isWaitShow = 0 ORDER BY time ASC", 5);
    query.bindDouble(1, 2.147483647E09);
    // time > ? excludes the given time itself, so a reading stamped exactly then is left out. The
    // Long.MAX_VALUE upper bound puts no practical limit on later readings.
    query.bindLong(2, sinceTime);
    query.bindLong(3, Long.MAX_VALUE);
    // A null transmitter id binds NULL, which matches no row.
    if (transmitterId == null) {
      query.bindNull(4);
    } else {
      query.bindString(4, transmitterId);
    }
    query.bindLong(5, startTime);

    // The query runs when subscribed and again each time bg_readings_table is invalidated.
    return RxRoom.createObservable(bgReadingDaoImpl.database, new String[]{"bg_readings_table"}, new BgReadingCursorTask(bgReadingDaoImpl, query));
  }
}
