/*
 * Runnable that fetches the stored reading one in-session id earlier for the same transmitter and
 * session, and stops history reception if that reading is abnormal. For a reading with id 12 it
 * checks id 11; no stored row means nothing happens.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import java.util.concurrent.TimeUnit;

public class ReadPreviousAbnormalTask implements Runnable {
  public final CGMService service;
  public final BgReading reading;
  public final String transmitterId;
  public final long sessionStart;

  public ReadPreviousAbnormalTask(CGMService service, BgReading reading,
                                  String transmitterId, long sessionStart) {
    this.service = service;
    this.reading = reading;
    this.transmitterId = transmitterId;
    this.sessionStart = sessionStart;
  }

  @Override
  public void run() {
    BgReading reading = ServiceHelpers.getBgReadingDao(service)
        .getSingleSessionReading(this.reading.idWithinSession - 1, transmitterId, TimeUnit.SECONDS.toMillis(sessionStart));
    if (reading != null && reading.isAbnormal) {
      service.stopHistoryReceive();
    }
  }
}
