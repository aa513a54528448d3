/*
 * Sets up process-wide state at start-up and then rewrites stored rows on a background thread.
 * onCreate publishes the application as a static instance, clears the alarm_medio_played flag, and
 * installs CrashHandler as the default uncaught-exception handler after saving the one it
 * replaces. The started thread reads the session start time and transmitter id from preferences.
 * It then runs eight prepared updates in turn, one per DAO from InfinovoDb, each binding the id
 * and a start time into that DAO's shared statement inside its own transaction. The updates run
 * strictly one after another, so an exception in any of them stops the rest.
 */
package melsatro.co.uk.infinivocgm.util;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.app.Activity;
import android.app.Application;

import app.cgm.ble.task.PreferenceUtils;
import app.alarm.dao.AlarmDao;
import app.alarm.dao.BaseDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.InsulinDaoBase;
import app.alarm.dao.InsulinEventDao;
import app.alarm.dao.MedicationDaoBase;
import app.alarm.dao.MedicationEventDao;
import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.SensorSessionDaoImpl;
import app.alarm.dao.SportsEventDao;
import app.alarm.dao.SportsEventDaoImpl;
import app.alarm.dao.StorageMarker;
import app.cgm.core.common.util.CrashHandler;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.TimeUnit;

public class MyApplication extends Application {

    public Activity currentActivity = null;

    /**
     * Static handle to the running Application, read by the worker thread below to reach
     * preferences.
     */
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the thread starts, since the thread's PreferenceUtils calls pass
        // MyApplication.instance and would receive null otherwise.
        instance = this;
        // Reset to false on every process start, so the flag does not carry over from a previous
        // run.
        PreferenceUtils.setBoolean(this,"alarm_medio_played",false);



        // 初始化全局异常



        CrashHandler crashHandler = CrashHandler.instance;

        // 注册crashHandler

        crashHandler.context = getApplicationContext();
        // Saved before the replacement below, because afterwards Thread's default handler is
        // crashHandler itself and the earlier one can no longer be read from Thread.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, an uncaught exception in any thread without its own handler, including the
        // worker thread below, reaches crashHandler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Keeps the eight database writes off the main thread during application start-up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each update runs its shared statement in a transaction and releases it afterwards
                long transmitterStartTime = PreferenceUtils.getLong(MyApplication.instance,"session_start_time",0L);
                // The cast requires getBgReadingDao to return a BgReadingDaoImpl. Any other
                // implementation fails here with ClassCastException and ends the thread before any
                // update runs.
                BaseDao baseDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getBgReadingDao();
                TimeUnit unit = TimeUnit.SECONDS;
                // Example: a stored start of 1,000 seconds becomes 1,000,000 milliseconds here.
                long readingsStartMillis = unit.toMillis(transmitterStartTime);
                String readingsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                BgReadingDaoImpl bgReadingDao = (BgReadingDaoImpl) baseDao;
                // Room's guard against running this blocking statement while a suspending
                // transaction is in progress; it throws in that case, ending the thread.
                bgReadingDao.database.assertNotSuspendingTransaction();
                // acquire hands out Room's shared statement for this DAO, and it must be given
                // back with release, which the finally block does even when the update throws.
                SupportSQLiteStatement readingsStatement = bgReadingDao.updateStartTimeStatement.acquire();
                // The bg-reading statement takes the start time at index 1 and the transmitter id
                // at index 2; every later statement takes the id at 1 and the time at 2.
                readingsStatement.bindLong(1, readingsStartMillis);
                // Android's SQLite bindString rejects a null value, so a null id is bound as SQL
                // NULL instead.
                if (readingsTransmitterId == null) {
                    readingsStatement.bindNull(2);
                } else {
                    readingsStatement.bindString(2, readingsTransmitterId);
                }
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the update back. The exception then ends the thread, so no
                // later update runs.
                bgReadingDao.database.beginTransaction();
                try {
                    readingsStatement.executeUpdateDelete();
                    bgReadingDao.database.setTransactionSuccessful();
                } finally {
                    // In finally, so the transaction is closed on this thread even after a
                    // failure.
                    bgReadingDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = bgReadingDao.updateStartTimeStatement;
                    // Returned only after the transaction ends, so the next acquire on this DAO
                    // can reuse the same statement.
                    sharedStatement.release(readingsStatement);
                }

                // Sensor-session update through SensorSessionDaoImpl; the id goes to index 1 and
                // the start-time value to index 2.
                StorageMarker carbsEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getSensorSessionDao();
                // Each block rereads transmitter_id_key instead of reusing the value read for the
                // bg-reading update.
                String carbsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                SensorSessionDaoImpl carbsDao = (SensorSessionDaoImpl) carbsEventDao;
                carbsDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement carbsStatement = carbsDao.updateNoTransmitterIdStatement.acquire();
                if (carbsTransmitterId == null) {
                    carbsStatement.bindNull(1);
                } else {
                    carbsStatement.bindString(1, carbsTransmitterId);
                }
                carbsStatement.bindLong(2, transmitterStartTime);
                carbsDao.database.beginTransaction();
                try {
                    carbsStatement.executeUpdateDelete();
                    carbsDao.database.setTransactionSuccessful();
                } finally {
                    carbsDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = carbsDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(carbsStatement);
                }

                // Carbs-event update through CarbsEventDaoImpl, with the start time converted to
                // milliseconds.
                CarbsEventDao sensorSessionDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getCarbsEventDao();
                String sessionTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long sessionStartMillis = unit.toMillis(transmitterStartTime);
                CarbsEventDaoImpl sessionDao = (CarbsEventDaoImpl) sensorSessionDao;
                sessionDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement sessionStatement = sessionDao.updateNoTransmitterIdStatement.acquire();
                if (sessionTransmitterId == null) {
                    sessionStatement.bindNull(1);
                } else {
                    sessionStatement.bindString(1, sessionTransmitterId);
                }
                sessionStatement.bindLong(2, sessionStartMillis);
                sessionDao.database.beginTransaction();
                try {
                    sessionStatement.executeUpdateDelete();
                    sessionDao.database.setTransactionSuccessful();
                } finally {
                    sessionDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = sessionDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(sessionStatement);
                }

                // Insulin-event update through InsulinEventDao. A different implementation here
                // would throw ClassCastException and skip every remaining update.
                InsulinDaoBase medicationEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getInsulinEventDao();
                String medicationTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long medicationStartMillis = unit.toMillis(transmitterStartTime);
                InsulinEventDao medicationDao = (InsulinEventDao) medicationEventDao;
                medicationDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement medicationStatement = medicationDao.updateNoTransmitterIdStatement.acquire();
                if (medicationTransmitterId == null) {
                    medicationStatement.bindNull(1);
                } else {
                    medicationStatement.bindString(1, medicationTransmitterId);
                }
                medicationStatement.bindLong(2, medicationStartMillis);
                medicationDao.database.beginTransaction();
                try {
                    medicationStatement.executeUpdateDelete();
                    medicationDao.database.setTransactionSuccessful();
                } finally {
                    medicationDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = medicationDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(medicationStatement);
                }

                // Patient-alarm-event update through PatientAlarmEventDaoImpl, same
                // id-then-milliseconds binding.
                AlarmDao sportsEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getPatientAlarmEventDao();
                String sportsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long sportsStartMillis = unit.toMillis(transmitterStartTime);
                PatientAlarmEventDaoImpl sportsDao = (PatientAlarmEventDaoImpl) sportsEventDao;
                sportsDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement sportsStatement = sportsDao.updateNoTransmitterIdStatement.acquire();
                if (sportsTransmitterId == null) {
                    sportsStatement.bindNull(1);
                } else {
                    sportsStatement.bindString(1, sportsTransmitterId);
                }
                sportsStatement.bindLong(2, sportsStartMillis);
                sportsDao.database.beginTransaction();
                try {
                    sportsStatement.executeUpdateDelete();
                    sportsDao.database.setTransactionSuccessful();
                } finally {
                    sportsDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = sportsDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(sportsStatement);
                }

                // Medication-event update through MedicationEventDao, same binding order.
                MedicationDaoBase highLowUnitDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getMedicationEventDao();
                String highLowTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long highLowStartMillis = unit.toMillis(transmitterStartTime);
                MedicationEventDao highLowDao = (MedicationEventDao) highLowUnitDao;
                highLowDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement highLowStatement = highLowDao.updateNoTransmitterIdStatement.acquire();
                if (highLowTransmitterId == null) {
                    highLowStatement.bindNull(1);
                } else {
                    highLowStatement.bindString(1, highLowTransmitterId);
                }
                highLowStatement.bindLong(2, highLowStartMillis);
                highLowDao.database.beginTransaction();
                try {
                    highLowStatement.executeUpdateDelete();
                    highLowDao.database.setTransactionSuccessful();
                } finally {
                    highLowDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = highLowDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(highLowStatement);
                }

                // Sports-event update through SportsEventDaoImpl, same binding order.
                SportsEventDao powerLowDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getSportsEventDao();
                String powerLowTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long powerLowStartMillis = unit.toMillis(transmitterStartTime);
                SportsEventDaoImpl powerDao = (SportsEventDaoImpl) powerLowDao;
                powerDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement powerLowStatement = powerDao.updateNoTransmitterIdStatement.acquire();
                if (powerLowTransmitterId == null) {
                    powerLowStatement.bindNull(1);
                } else {
                    powerLowStatement.bindString(1, powerLowTransmitterId);
                }
                powerLowStatement.bindLong(2, powerLowStartMillis);
                powerDao.database.beginTransaction();
                try {
                    powerLowStatement.executeUpdateDelete();
                    powerDao.database.setTransactionSuccessful();
                } finally {
                    powerDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = powerDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(powerLowStatement);
                }

                // getNoCalibrationBgDao is cast to NoCalibrationBgDaoImpl, not BgReadingDaoImpl; the
                // bg-reading update above goes through getBgReadingDao instead.
                NoCalibrationBgDao noCalibrationBgDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getNoCalibrationBgDao();
                String bgTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long bgStartMillis = unit.toMillis(transmitterStartTime);
                NoCalibrationBgDaoImpl bgDao = (NoCalibrationBgDaoImpl) noCalibrationBgDao;
                bgDao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement bgStatement = bgDao.updateNoTransmitterIdStatement.acquire();
                if (bgTransmitterId == null) {
                    bgStatement.bindNull(1);
                } else {
                    bgStatement.bindString(1, bgTransmitterId);
                }
                // Last update. After its statement is released, run returns and the thread ends;
                // nothing waits for it or reports its outcome.
                bgStatement.bindLong(2, bgStartMillis);
                bgDao.database.beginTransaction();
                try {
                    bgStatement.executeUpdateDelete();
                    bgDao.database.setTransactionSuccessful();
                } finally {
                    bgDao.database.endTransaction();
                    SharedSQLiteStatement sharedStatement = bgDao.updateNoTransmitterIdStatement;
                    sharedStatement.release(bgStatement);
                }
            }
        }).start();
    }
}
