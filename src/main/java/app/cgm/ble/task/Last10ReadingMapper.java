/*
 * Persists one reading from the last-ten sync. It looks up the current session record and checks
 * for a stored reading with the same in-session id, transmitter and session start. Only when none
 * exists does it insert a prepared copy, adding a trend unless that copy is abnormal. The input
 * reading is re-emitted as a one-item Observable even when the database work fails, because those
 * errors are printed and swallowed.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import app.model.SessionRecord;

import android.util.Log;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Last10ReadingMapper implements io.reactivex.functions.Function {
  public final CGMService service;

  public Last10ReadingMapper(CGMService service) {
    this.service = service;
  }

  @Override
  public Object apply(Object o) {
    BgReading reading = (BgReading) o;
    // The session lookup sits outside the try, so an exception here propagates to the stream
    // instead of being swallowed.
    SessionRecord session = ServiceHelpers.getSessionDao(service).getSession(
        PreferenceUtils.getTransmitterId(service.getApplicationContext()),
        PreferenceUtils.getSessionStartSeconds(service.getApplicationContext()));
    try {
      String transmitterId = PreferenceUtils.getString(service.getApplicationContext(), "transmitter_id_key", "");
      // The stored start is converted from seconds to milliseconds before querying, e.g. 1,000 s
      // becomes 1,000,000 ms.
      long sessionStartTime = TimeUnit.SECONDS.toMillis(
          PreferenceUtils.getLong(service.getApplicationContext(), "session_start_time", 0L));
      List<BgReading> existing = InfinovoDb.getInstance(service.getApplicationContext())
          .getBgReadingDao().getSessionReadings(reading.idWithinSession, transmitterId, sessionStartTime);
      // prepareReading runs before the duplicate check, and -1 is passed as the session id when no
      // session record was found.
      BgReading valid = CGMService.prepareReading(service, reading, session == null ? -1 : session.id, false, session, true);
      if (existing.size() > 0) {
        Log.i("CgmService", String.format("getLast10Data ignore, id=%s, idWithSession=%s, size=%s", existing.get(0).id, existing.get(0).idWithinSession, existing.size()));
      } else if (valid == null) {
        Log.i("CgmService", String.format("getLast10Data error idWithSession=%s", reading.idWithinSession));
      } else {
        if (!valid.isAbnormal) {
          valid.trend = CGMService.computeTrend(service, valid);
        }

        InfinovoDb.getInstance(service.getApplicationContext()).getBgReadingDao().insertReading(valid);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Objects.requireNonNull(reading, "The item is null");
    return io.reactivex.Observable.just(reading);
  }
}
