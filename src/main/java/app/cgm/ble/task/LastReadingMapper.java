/*
 * Stores one reading if it is new. It resolves the current session record and queries for a
 * reading with the same in-session id, transmitter and session start. When no match exists and
 * prepareReading returns an entry, that entry is inserted, with a trend computed unless it is
 * abnormal. The input reading is re-emitted unchanged. Exceptions in the database work are printed
 * and dropped, but the session lookup before the try is not covered.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import app.model.SessionRecord;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LastReadingMapper implements io.reactivex.functions.Function {
  public final CGMService service;

  public LastReadingMapper(CGMService service) {
    this.service = service;
  }

  @Override
  public Object apply(Object o) {
    BgReading bgReading = (BgReading) o;
    SessionRecord session = ServiceHelpers.getSessionDao(service).getSession(
            PreferenceUtils.getTransmitterId(service.getApplicationContext()),
            PreferenceUtils.getSessionStartSeconds(service.getApplicationContext()));
    try {
      String transmitterId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
      long sessionStartTime = TimeUnit.SECONDS.toMillis(
          PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
      List<BgReading> readings = InfinovoDb.getInstance(service.getApplicationContext())
          .getBgReadingDao().getSessionReadings(bgReading.idWithinSession, transmitterId, sessionStartTime);
      BgReading newEntry = CGMService.prepareReading(service, bgReading, session == null ? -1 : session.id, false, session, true);
      // Both the duplicate case and a null from prepareReading are skipped without any logging.
      if (readings.size() <= 0 && newEntry != null) {
        if (!newEntry.isAbnormal) {
          newEntry.trend = CGMService.computeTrend(service, newEntry);
        }

        InfinovoDb.getInstance(service.getApplicationContext()).getBgReadingDao().insertReading(newEntry);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Observable.just refuses null, so a null input fails here with this message.
    Objects.requireNonNull(bgReading, "The item is null");
    return io.reactivex.Observable.just(bgReading);
  }
}
