/*
 * Runs once a sensor session's lifetime is over. It finds the session row by the stored
 * transmitter id and the start time given at construction, closes the row if it is still open,
 * then publishes SENSOR_DUE_TO on the service's status subject.
 */
package app.glucose.monitor.core.ble.tasks;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;
import app.util.ServiceHelpers;

/**
 * Closes the session whose lifetime has ended and reports the sensor as due.
 */
public final class SessionExpiredRunnable implements Runnable {
    public final CGMService service;
    public final long sessionStartTime;

    public SessionExpiredRunnable(CGMService service, long sessionStartTime) {
        this.service = service;
        this.sessionStartTime = sessionStartTime;
    }

    @Override
    public void run() {
        SessionRecord session = ServiceHelpers.getSessionDao(service)
                .getSession(PreferenceUtils.getString(service, "transmitter_id_key", ""), sessionStartTime);
        // An endTime of 0 means the session is still open; a missing row, or one already ended, is
        // left untouched.
        if (session != null && session.endTime == 0L) {
            session.endTime = session.expireTime;
            ServiceHelpers.getSessionDao(service).updateSession(session);
        }
        // The status is published even when no open row was found.
        service.sensorStatusSubject.onNext(CGMService.SensorStatus.SENSOR_DUE_TO);
    }
}
