/*
 * Rx mapping function that turns a chosen day into an observable of glucose readings for that day.
 * The readings are limited to the transmitter id and session start time currently stored in
 * preferences.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.cgm.ble.task.PreferenceUtils;

import io.reactivex.functions.Function;

import org.joda.time.DateTime;

public final class DayBgReadingsQuery implements Function {
  public final LogBookFragment logBookFragment;

  public DayBgReadingsQuery(LogBookFragment logBookFragment) {
    this.logBookFragment = logBookFragment;
  }

  @Override
  public final Object apply(Object obj) {
    LogBookFragment logBookFragment = this.logBookFragment;
    DateTime dateTime = (DateTime) obj;
    BgReadingDao bgReadingDao = InfinovoDb.getInstance(logBookFragment.getContext()).getBgReadingDao();
    // For a DateTime at 14:30, dayStart is 00:00:00.000 and dayEnd is 23:59:59.999 of the same
    // day, both in the DateTime's own zone.
    long dayStart = dateTime.withTimeAtStartOfDay().getMillis();
    long dayEnd = dateTime.withTime(23, 59, 59, 999).getMillis();
    // Both filters are read on each apply call, so a day chosen after a new session has started
    // queries that session.
    String transmitterId = PreferenceUtils.getTransmitterId(logBookFragment.getContext());
    long startTime = PreferenceUtils.getSessionStartMillis(logBookFragment.getContext());
    // The value range is 0.0 to 2.147483647E09. The time window runs from start of day to
    // 23:59:59.999, not to the next midnight.
    return ((BgReadingDaoImpl) bgReadingDao).observeValidReadings(
            0.0,
            2.147483647E09,
            dayStart,
            dayEnd,
            transmitterId,
            startTime).toObservable();

  }
}
