/*
 * Handles the reply to a calibration write. It looks up the current session by transmitter id and
 * session start seconds, stores the calibration as a reading, then marks the session calibrated
 * and pushes the new state to the service's subjects. If no session matches, nothing is stored or
 * emitted.
 */
package app.cgm.ble.task;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.BgReadingDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.packet.StatusPacket;
import app.model.SessionRecord;

import app.util.ServiceHelpers;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * Saves the calibration as a bg reading and updates the session.
 */
public class CalibrationConsumer implements Consumer {
    /**
     * Binder whose service supplies the context, the DAOs and the subjects notified at the end.
     */
    public final CGMService.CgmBinder owner;
    public final int glucoseValue;
    public final int sessionIndex;

    public CalibrationConsumer(CGMService.CgmBinder owner, int glucoseValue, int sessionIndex) {
        this.owner = owner;
        this.glucoseValue = glucoseValue;
        this.sessionIndex = sessionIndex;
    }

    @Override
    public void accept(Object o) {
        StatusPacket statusPacket = (StatusPacket) o;

        SensorSessionDao sessionDao = ServiceHelpers.getSessionDao(owner.service);
        String transmitterId = PreferenceUtils.getTransmitterId(owner.service.getApplicationContext());
        long startTime = PreferenceUtils.getSessionStartSeconds(owner.service.getApplicationContext());
        SessionRecord session = ((SensorSessionDaoImpl) sessionDao).getSession(transmitterId, startTime);
        if (session != null) {
            try {
                // The reading gets the current time and glucoseValue / 100.0, so 12345 becomes
                // 123.45, and it carries sessionIndex as its position within the session.
                BgReading bgReading = new BgReading(System.currentTimeMillis(), glucoseValue / 100.0);
                bgReading.isCalibration = true;
                bgReading.idWithinSession = sessionIndex;
                BgReadingDao readingDao = InfinovoDb.getInstance(owner.service.getApplicationContext()).getBgReadingDao();
                BgReading reading = CGMService.prepareReading(owner.service, bgReading, session.id, true, session, false);
                // save calibration as a reading
                ((BgReadingDaoImpl) readingDao).insertReading(reading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            session.calibrated = true;
            session.calibrationTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            // The session end is reset from the calibration time, so a calibration at 5,000 s
            // gives an end of 5,000 + SESSION_MAX_SECONDS.
            session.endTime = session.calibrationTime + CGMService.SESSION_MAX_SECONDS;
            // update session after calibration
            ((SensorSessionDaoImpl) ServiceHelpers.getSessionDao(owner.service)).updateSession(session);
            // Subscribers see alert type 0 and CALIBRATION_DONE only after the session row has
            // been updated.
            owner.service.alertTypeSubject.onNext(0);
            owner.service.sensorStatusSubject.onNext(CGMService.SensorStatus.CALIBRATION_DONE);
        }
    }
}
