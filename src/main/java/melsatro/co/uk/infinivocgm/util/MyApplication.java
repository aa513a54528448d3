package melsatro.co.uk.infinivocgm.util;

import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.app.Activity;
import android.app.Application;

import app.cgm.ble.task.PreferenceUtils;
import app.alarm.dao.BaseDao;
import app.cgm.core.common.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDao;
import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.core.common.dao.HighLowUnitDao;
import app.cgm.core.common.dao.HighLowUnitDaoImpl;
import app.alarm.dao.MedicationEventDao;
import app.cgm.core.common.dao.MedicationEventDaoImpl;
import app.alarm.dao.NoCalibrationBgDao;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.cgm.core.common.dao.PowerLowDao;
import app.cgm.core.common.dao.PowerLowDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.cgm.core.common.dao.SensorSessionDaoImpl;
import app.alarm.dao.SportsEventDao;
import app.alarm.dao.SportsEventDaoImpl;
import app.cgm.core.common.util.CrashHandler;

import app.db.migration.m_2;
import d.w.a.f.e_2;

import java.util.concurrent.TimeUnit;

/**
 * Application entry point. It keeps a static handle to itself and installs the crash handler. On
 * each process start it runs seven database updates that bind the stored transmitter id and
 * session start time.
 */
public class MyApplication extends Application {

    public Activity currentActivity = null;

    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the background thread below reads preferences through instance, so it
        // must be non-null before that thread starts.
        instance = this;
        // This flag is reset to false on every process start, so it never carries over from a
        // previous run.
        PreferenceUtils.setBoolean(this,"alarm_medio_played",false);



        // 初始化全局异常



        CrashHandler crashHandler = CrashHandler.instance;

        // 注册crashHandler

        crashHandler.context = getApplicationContext();
        // Read the previous default handler before installing crashHandler; reading it afterwards
        // would return crashHandler itself.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // onCreate does not wait for this thread, so the updates may still be running when the
        // first activity starts. If any update throws, nothing in run() catches it. The remaining
        // updates are skipped and the exception reaches crashHandler, which was made the default
        // handler just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each update runs its shared statement in a transaction and releases it afterwards
                long transmitterStartTime = PreferenceUtils.getLong(MyApplication.instance,"session_start_time",0L);
                // The cast requires getBuckledExceptionDao to return a BgReadingDaoImpl. Any other
                // implementation fails here with ClassCastException and ends the thread before any
                // update runs.
                BaseDao baseDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getBuckledExceptionDao();
                TimeUnit unit = TimeUnit.SECONDS;
                // Stored in seconds, bound in milliseconds: a stored 1,700,000 gives
                // 1,700,000,000. An unset key yields 0 either way.
                long readingsStartMillis = unit.toMillis(transmitterStartTime);
                String readingsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                BgReadingDaoImpl bgReadingDao = (BgReadingDaoImpl) baseDao;
                bgReadingDao.database.b();
                e_2 readingsStatement = bgReadingDao.updateNoCalibrationReadingsStatement.a();
                // Placeholder order differs here: this statement takes the start time at 1 and the
                // id at 2. Every update below takes the id at 1 and the start time at 2.
                readingsStatement.c.bindLong(1, readingsStartMillis);
                // getString is given an empty default, but a null result is still bound through
                // bindNull rather than passed to bindString. The same pattern repeats in each
                // block below.
                if (readingsTransmitterId == null) {
                    readingsStatement.c.bindNull(2);
                } else {
                    readingsStatement.c.bindString(2, readingsTransmitterId);
                }
                bgReadingDao.database.c();
                // The finally block runs even when the update throws, so the shared statement is
                // handed back before the exception leaves run().
                try {
                    readingsStatement.a();
                    bgReadingDao.database.k();
                } finally {
                    bgReadingDao.database.g();
                    m_2 sharedStatement = bgReadingDao.updateNoCalibrationReadingsStatement;
                    // Compared by reference: the holder's flag is cleared only when the statement
                    // used here is the very object the holder stores.
                    if (readingsStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                CarbsEventDao carbsEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getCarbsDao();
                String carbsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                CarbsEventDaoImpl carbsDao = (CarbsEventDaoImpl) carbsEventDao;
                carbsDao.database.b();
                e_2 carbsStatement = carbsDao.updateNoTransmitterIdStatement.a();
                if (carbsTransmitterId == null) {
                    carbsStatement.c.bindNull(1);
                } else {
                    carbsStatement.c.bindString(1, carbsTransmitterId);
                }
                carbsStatement.c.bindLong(2, transmitterStartTime);
                carbsDao.database.c();
                try {
                    carbsStatement.a();
                    carbsDao.database.k();
                } finally {
                    carbsDao.database.g();
                    m_2 sharedStatement = carbsDao.updateNoTransmitterIdStatement;
                    if (carbsStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                SensorSessionDao sensorSessionDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getSessionDao();
                String sessionTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long sessionStartMillis = unit.toMillis(transmitterStartTime);
                SensorSessionDaoImpl sessionDao = (SensorSessionDaoImpl) sensorSessionDao;
                sessionDao.database.b();
                e_2 sessionStatement = sessionDao.updateNoCalibrationSessionsStatement.a();
                if (sessionTransmitterId == null) {
                    sessionStatement.c.bindNull(1);
                } else {
                    sessionStatement.c.bindString(1, sessionTransmitterId);
                }
                sessionStatement.c.bindLong(2, sessionStartMillis);
                sessionDao.database.c();
                try {
                    sessionStatement.a();
                    sessionDao.database.k();
                } finally {
                    sessionDao.database.g();
                    m_2 sharedStatement = sessionDao.updateNoCalibrationSessionsStatement;
                    if (sessionStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                MedicationEventDao medicationEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getMedicationDao();
                String medicationTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long medicationStartMillis = unit.toMillis(transmitterStartTime);
                MedicationEventDaoImpl medicationDao = (MedicationEventDaoImpl) medicationEventDao;
                medicationDao.database.b();
                e_2 medicationStatement = medicationDao.updateNoTransmitterIdStatement.a();
                if (medicationTransmitterId == null) {
                    medicationStatement.c.bindNull(1);
                } else {
                    medicationStatement.c.bindString(1, medicationTransmitterId);
                }
                medicationStatement.c.bindLong(2, medicationStartMillis);
                medicationDao.database.c();
                try {
                    medicationStatement.a();
                    medicationDao.database.k();
                } finally {
                    medicationDao.database.g();
                    m_2 sharedStatement = medicationDao.updateNoTransmitterIdStatement;
                    if (medicationStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                SportsEventDao sportsEventDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getSportsDao();
                String sportsTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long sportsStartMillis = unit.toMillis(transmitterStartTime);
                SportsEventDaoImpl sportsDao = (SportsEventDaoImpl) sportsEventDao;
                sportsDao.database.b();
                e_2 sportsStatement = sportsDao.updateNoTransmitterIdStatement.a();
                if (sportsTransmitterId == null) {
                    sportsStatement.c.bindNull(1);
                } else {
                    sportsStatement.c.bindString(1, sportsTransmitterId);
                }
                sportsStatement.c.bindLong(2, sportsStartMillis);
                sportsDao.database.c();
                try {
                    sportsStatement.a();
                    sportsDao.database.k();
                } finally {
                    sportsDao.database.g();
                    m_2 sharedStatement = sportsDao.updateNoTransmitterIdStatement;
                    if (sportsStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                HighLowUnitDao highLowUnitDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getHighLowUnitDao();
                String highLowTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long highLowStartMillis = unit.toMillis(transmitterStartTime);
                HighLowUnitDaoImpl highLowDao = (HighLowUnitDaoImpl) highLowUnitDao;
                highLowDao.database.b();
                e_2 highLowStatement = highLowDao.updateNoTransmitterIdStatement.a();
                if (highLowTransmitterId == null) {
                    highLowStatement.c.bindNull(1);
                } else {
                    highLowStatement.c.bindString(1, highLowTransmitterId);
                }
                highLowStatement.c.bindLong(2, highLowStartMillis);
                highLowDao.database.c();
                try {
                    highLowStatement.a();
                    highLowDao.database.k();
                } finally {
                    highLowDao.database.g();
                    m_2 sharedStatement = highLowDao.updateNoTransmitterIdStatement;
                    if (highLowStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                PowerLowDao powerLowDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getPowerLowDao();
                String powerLowTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long powerLowStartMillis = unit.toMillis(transmitterStartTime);
                PowerLowDaoImpl powerDao = (PowerLowDaoImpl) powerLowDao;
                powerDao.database.b();
                e_2 powerLowStatement = powerDao.updateNoTransmitterIdStatement.a();
                if (powerLowTransmitterId == null) {
                    powerLowStatement.c.bindNull(1);
                } else {
                    powerLowStatement.c.bindString(1, powerLowTransmitterId);
                }
                powerLowStatement.c.bindLong(2, powerLowStartMillis);
                powerDao.database.c();
                try {
                    powerLowStatement.a();
                    powerDao.database.k();
                } finally {
                    powerDao.database.g();
                    m_2 sharedStatement = powerDao.updateNoTransmitterIdStatement;
                    if (powerLowStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }

                // getBgReadingDao is cast to NoCalibrationBgDaoImpl, not BgReadingDaoImpl; the
                // bg-reading update above goes through getBuckledExceptionDao instead.
                NoCalibrationBgDao noCalibrationBgDao = InfinovoDb.getInstance(MyApplication.this.getApplicationContext()).getBgReadingDao();
                String bgTransmitterId = PreferenceUtils.getString(MyApplication.instance,"transmitter_id_key","");
                long bgStartMillis = unit.toMillis(transmitterStartTime);
                NoCalibrationBgDaoImpl bgDao = (NoCalibrationBgDaoImpl) noCalibrationBgDao;
                bgDao.database.b();
                e_2 bgStatement = bgDao.updateNoTransmitterIdStatement.a();
                if (bgTransmitterId == null) {
                    bgStatement.c.bindNull(1);
                } else {
                    bgStatement.c.bindString(1, bgTransmitterId);
                }
                bgStatement.c.bindLong(2, bgStartMillis);
                bgDao.database.c();
                try {
                    bgStatement.a();
                    bgDao.database.k();
                } finally {
                    bgDao.database.g();
                    m_2 sharedStatement = bgDao.updateNoTransmitterIdStatement;
                    if (bgStatement == sharedStatement.c) {
                        sharedStatement.a.set(false);
                    }
                }
            }
        }).start();
    }
}
