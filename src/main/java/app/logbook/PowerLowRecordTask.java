/*
 * Records a low-battery reading for the current sensor session in the local database. It finds the
 * session by transmitter id and start seconds to learn how long the sensor has been worn, split
 * into whole days plus the hours left over. It then fills a DevicePowerLowModel with the
 * transmitter, session start, display country, battery level as text and two formatted timestamps,
 * and inserts it inside a Room transaction. All of this is blocking database work, and
 * SensorStatusConsumer3 runs it on the IO scheduler.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.DevicePowerLowModel;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import app.alarm.dao.DevicePowerLowDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.StorageMarker;
import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PowerLowRecordTask implements Callable<Object> {
    public final HomeFragment fragment;
    public final int power;

    public PowerLowRecordTask(HomeFragment fragment, int power) {
        this.fragment = fragment;
        this.power = power;
    }

    @Override
    public Object call() {
        //查询最近的会话记录
        StorageMarker sessionDao = InfinovoDb.getInstance(fragment.getContext()).getSensorSessionDao();
        String transId = PreferenceUtils.getTransmitterId(fragment.getContext());
        // The lookup uses the session start in seconds, while the model below stores the same
        // start in milliseconds.
        long startTime = PreferenceUtils.getSessionStartSeconds(fragment.getContext());

        SessionRecord session = ((SensorSessionDao)sessionDao).getSession(transId, startTime);
        // The default is the current time in seconds, so with no session found, dt is close to
        // zero and both usedDay and usedHour come out as 0.
        long sensorStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        if (session != null) {
            sensorStartTime = session.startTime;
        }
        // session.startTime is treated as seconds and converted to milliseconds before it is
        // subtracted from the current time.
        long dt = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(sensorStartTime);
        // Example: a dt of 3 days, 5 hours and 20 minutes gives usedDay 3; the next line subtracts
        // those 3 days and keeps 5 whole hours, and the minutes are dropped.
        int usedDay = (int) TimeUnit.MILLISECONDS.toDays(dt);
        int usedHour = (int) TimeUnit.MILLISECONDS.toHours(dt - TimeUnit.DAYS.toMillis(usedDay));

        DevicePowerLowModel powerLow = new DevicePowerLowModel();
        powerLow.transmitterId = PreferenceUtils.getTransmitterId(fragment.getContext());
        powerLow.startTime = PreferenceUtils.getSessionStartMillis(fragment.getContext());
        // The display country is written in the device's default language and comes from the
        // configuration's primary locale.
        powerLow.country = fragment.getContext().getResources().getConfiguration().locale.getDisplayCountry();
        powerLow.power = power + "";

        // Z prints a numeric offset such as +0800, and times are formatted in the device's default
        // time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        powerLow.startTimeString = simpleDateFormat.format(new Date(PreferenceUtils.getSessionStartMillis(fragment.getContext())));
        powerLow.readTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        powerLow.usedDay = usedDay;
        powerLow.usedHour = usedHour;
        DevicePowerLowDaoImpl devicePowerLowDao = (DevicePowerLowDaoImpl) InfinovoDb.getInstance(fragment.getContext()).getDevicePowerLowDao();
        devicePowerLowDao.database.assertNotSuspendingTransaction();
        devicePowerLowDao.database.beginTransaction();
        try {
            // The insert runs between beginTransaction() and setTransactionSuccessful();
            // endTransaction() sits in finally so it runs even if the insert throws.
            devicePowerLowDao.insertionAdapter.insert(powerLow);
            devicePowerLowDao.database.setTransactionSuccessful();
        } finally {
            devicePowerLowDao.database.endTransaction();
        }

        return new Object();
    }
}
