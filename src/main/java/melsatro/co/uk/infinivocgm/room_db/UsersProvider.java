/*
 * Exposes the app's Room tables to other processes as a content provider. A static UriMatcher maps
 * nine paths under one authority, each named after a model class's simple name, to codes 1 to 9,
 * and query, update and getType all switch on those codes. Reads run one fixed SQL statement per
 * code and ignore the projection, selection and sort arguments. Updates only mark rows as synced,
 * either by ids passed in selectionArgs, split into batches of at most 999, or for a whole table
 * at once. query, update and getType throw IllegalArgumentException for an unmatched URI, while
 * insert and delete accept any URI and change nothing.
 */
package melsatro.co.uk.infinivocgm.room_db;

import melsatro.co.uk.infinivocgm.models.auth.AlarmOpterateLogModel;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.BgreadingHiLoUnitModel;
import melsatro.co.uk.infinivocgm.models.auth.DevicePowerLowModel;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.alarm.dao.AlarmOperateLogDaoImpl;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.CarbsEventDaoImpl;
import app.alarm.dao.DevicePowerLowDaoImpl;
import app.alarm.dao.HiLoUnitDaoImpl;
import app.alarm.dao.InsulinEventDao;
import app.alarm.dao.MedicationEventDao;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.alarm.dao.SportsEventDaoImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps no fields of its own; every request looks up its DAO through
 * InfinovoDb.getInstance(getContext()), so calls share state only through the database.
 */
public class UsersProvider extends ContentProvider {


    //建立一个内容提供者并配置一个URI
    public static final UriMatcher uriMatcher;

    //建立静态的UriMatcher
    static {
        // NO_MATCH as the root code makes match() return -1 for any URI not added below, which
        // lands in the exception branches of query, update and getType.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each path is the model class's simple name, so renaming a model class changes the URI
        // clients must use; the codes 1 to 9 here are the case values that query, update and
        // getType switch on and must stay in step with them.
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", BgReading.class.getSimpleName(), 1);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", PatientInsulinEvent.class.getSimpleName(), 2);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", PatientCarbsEvent.class.getSimpleName(), 3);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", PatientMedicationEvent.class.getSimpleName(), 4);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", PatientSportsEvent.class.getSimpleName(), 5);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", PatientAlarmEvent.class.getSimpleName(), 6);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", BgreadingHiLoUnitModel.class.getSimpleName(), 7);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", AlarmOpterateLogModel.class.getSimpleName(), 8);
        uriMatcher.addURI("melsatro.co.uk.infinivocgm.room_db.UsersProvider", DevicePowerLowModel.class.getSimpleName(), 9);

    }


    /**
     * Returns true without opening the database; each query or update call fetches it when it
     * runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Picks the table by URI code and returns the cursor straight from the DAO's database.
     * projection, selection, selectionArgs and sortOrder are not read, so a client always gets
     * every column of the fixed row set. The caller owns the returned cursor and must close it.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Cursor cursor=null;
        if(uriMatcher.match(uri)==1){
            // Casts to the implementation class to reach its database field; a DAO of any other
            // class would make this cast throw ClassCastException.
            BgReadingDaoImpl bgReadingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao();
            // Returns readings with isWaitShow, isSynced and waitUpload all 0, plus every row
            // whose time equals the newest time among synced non-calibration readings. UNION drops
            // a row that both halves return, and if no synced non-calibration reading exists
            // max(time) is NULL, so the second half adds nothing. Rows come back oldest first.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table where isWaitShow = 0 AND isSynced = 0 AND waitUpload=0 UNION SELECT * from bg_readings_table where time = (SELECT max(time) from bg_readings_table where isSynced = 1 AND isCalibration = 0) ORDER BY time ASC", 0);
            cursor=bgReadingDao.database.query(query);
        }else if(uriMatcher.match(uri)==2){
            InsulinEventDao insulinEventDao = (InsulinEventDao) InfinovoDb.getInstance(getContext()).getInsulinEventDao();
            // Insulin events are ordered by timestamp ascending; the other tables below have no
            // ORDER BY, so their row order is whatever SQLite returns.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from patient_insulin_events ORDER BY timestamp ASC", 0);
            cursor=insulinEventDao.database.query(query);

        }else if(uriMatcher.match(uri)==3){
            CarbsEventDaoImpl carbsEventDao = (CarbsEventDaoImpl) InfinovoDb.getInstance(getContext()).getCarbsEventDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_carbs_events", 0);
            cursor=carbsEventDao.database.query(query);
        }else if(uriMatcher.match(uri)==4){
            MedicationEventDao medicationEventDao = (MedicationEventDao) InfinovoDb.getInstance(getContext()).getMedicationEventDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_medication_events ", 0);
            cursor=medicationEventDao.database.query(query);
        }else if(uriMatcher.match(uri)==5){
            SportsEventDaoImpl sportsEventDao = (SportsEventDaoImpl) InfinovoDb.getInstance(getContext()).getSportsEventDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_sports_events", 0);
            cursor=sportsEventDao.database.query(query);
        }else if(uriMatcher.match(uri)==6){
            PatientAlarmEventDaoImpl alarmEventDao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(getContext()).getPatientAlarmEventDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events", 0);
            cursor=alarmEventDao.database.query(query);
        }else if(uriMatcher.match(uri)==7){
            HiLoUnitDaoImpl hiLoUnitDao = (HiLoUnitDaoImpl) InfinovoDb.getInstance(getContext()).getHiLoUnitDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bg_readings_high_low_unit_table", 0);
            cursor=hiLoUnitDao.database.query(query);
        }else if(uriMatcher.match(uri)==8){
            AlarmOperateLogDaoImpl alarmOperateLogDao = (AlarmOperateLogDaoImpl) InfinovoDb.getInstance(getContext()).getAlarmOperateLogDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM alarm_operate_log_table", 0);
            cursor=alarmOperateLogDao.database.query(query);
        }else if(uriMatcher.match(uri)==9){
            DevicePowerLowDaoImpl devicePowerLowDao = (DevicePowerLowDaoImpl) InfinovoDb.getInstance(getContext()).getDevicePowerLowDao();
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM device_power_low_table", 0);
            cursor=devicePowerLowDao.database.query(query);
        }
        else{
            // Reached for any code outside 1 to 9, including the -1 that NO_MATCH produces.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    /**
     * Accepts any URI and writes nothing; returning null tells the caller that no row was created.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    /**
     * Marks rows as synced. values and selection are ignored, and codes 1 to 6 take row ids from
     * selectionArgs. The return value stays 0 on every path, including the early returns, so it
     * never reports how many rows changed.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int token = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null or empty selectionArgs skips the DAO entirely, so nothing is marked and 0
                // is returned.
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    // Lists over 999 ids are split into batches of 999. Example: 2500 ids gives
                    // count 2, so batches cover indexes 0-998 and 999-1997; then 2500 % 999 = 502,
                    // and the tail of indexes 1998-2499 goes to the final call below.
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getBgReadingDao().markSyncedByIds(splitted);
                        }

                        // An exact multiple such as 1998 ids leaves no tail, so the method returns
                        // here; otherwise the final call would receive an empty sublist.
                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        // The tail starts at count * 999. A list of exactly 999 ids never enters
                        // this branch and reaches the single call below whole.
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getBgReadingDao().markSyncedByIds(ids);
                }

                break;
            // Cases 2 to 6 repeat case 1's batching exactly and differ only in the DAO and method
            // called, so a change to the batch size must be made in all six.
            case 2:
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getInsulinEventDao().markSynced(splitted);
                        }

                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getInsulinEventDao().markSynced(ids);
                }

                break;
            // The carbs DAO's method is setSyncedByIds rather than markSyncedByIds; the batching
            // around it is unchanged.
            case 3:
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getCarbsEventDao().setSyncedByIds(splitted);
                        }

                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getCarbsEventDao().setSyncedByIds(ids);
                }

                break;
            case 4:
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getMedicationEventDao().markSyncedByIds(splitted);
                        }

                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getMedicationEventDao().markSyncedByIds(ids);
                }
                break;
            case 5:
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getSportsEventDao().markSyncedByIds(splitted);
                        }

                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getSportsEventDao().markSyncedByIds(ids);
                }
                break;
            // Alarm events use the same 999-id batching, with the early return when the count is
            // an exact multiple.
            case 6:
                if (selectionArgs != null&&selectionArgs.length>0) {
                    List<String> ids = Arrays.asList(selectionArgs);
                    if (ids.size() > 999) {
                        int count = ids.size() / 999;
                        for (int i = 0; i < count; i++) {
                            List<String> splitted = ids.subList(i * 999, (i + 1) * 999);
                            InfinovoDb.getInstance(getContext()).getPatientAlarmEventDao().markSyncedByIds(splitted);
                        }

                        if (ids.size() % 999 == 0) {
                            return token;
                        }
                        ids = ids.subList((ids.size() / 999) * 999, ids.size());
                    }
                    InfinovoDb.getInstance(getContext()).getPatientAlarmEventDao().markSyncedByIds(ids);
                }
                break;
            case 7:
                // Ignores selectionArgs completely and calls the DAO's markAllSynced with no ids.
                InfinovoDb.getInstance(getContext()).getHiLoUnitDao().markAllSynced();
                break;
            case 8: {
                // runs the DAO's shared update statement inside a transaction
                AlarmOperateLogDaoImpl alarmOperateLogDao = (AlarmOperateLogDaoImpl) InfinovoDb.getInstance(getContext()).getAlarmOperateLogDao();
                // Room's check throws IllegalStateException when this runs on the main thread,
                // unless the database was built to allow main-thread queries.
                alarmOperateLogDao.database.assertNotMainThread();
                // The statement is borrowed from the DAO's shared statement holder and must be
                // handed back, which the finally block does even when the update throws.
                SupportSQLiteStatement statement = alarmOperateLogDao.updateSyncedStatement.acquire();
                alarmOperateLogDao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    // Only reached when the update succeeds; if executeUpdateDelete throws,
                    // endTransaction runs without this flag and the change is rolled back.
                    alarmOperateLogDao.database.setTransactionSuccessful();
                } finally {
                    alarmOperateLogDao.database.endTransaction();
                    alarmOperateLogDao.updateSyncedStatement.release(statement);
                }
                break;
            }
            case 9: {
                // runs the DAO's shared update statement inside a transaction
                DevicePowerLowDaoImpl devicePowerLowDao = (DevicePowerLowDaoImpl) InfinovoDb.getInstance(getContext()).getDevicePowerLowDao();
                devicePowerLowDao.database.assertNotMainThread();
                // Same steps as case 8 but with this DAO's updateStatement; no values are bound to
                // it here, so what it changes is fixed entirely by the DAO.
                SupportSQLiteStatement statement = devicePowerLowDao.updateStatement.acquire();
                devicePowerLowDao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    devicePowerLowDao.database.setTransactionSuccessful();
                } finally {
                    devicePowerLowDao.database.endTransaction();
                    devicePowerLowDao.updateStatement.release(statement);
                }
                break;
            }
            default:
                // Any unmatched URI fails here, before any database work starts.
                throw new IllegalArgumentException("Unknown URL " + uri);

        }
        return token;
    }

    /**
     * Accepts any URI and deletes nothing, always reporting 0 rows.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns a directory MIME type built from CURSOR_DIR_BASE_TYPE, a slash, the authority and
     * the model's simple name. The name is appended directly after the authority, so code 1 yields
     * "vnd.android.cursor.dir/melsatro.co.uk.infinivocgm.room_db.UsersProviderBgReading".
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        final String BASE =  ContentResolver.CURSOR_DIR_BASE_TYPE+"/melsatro.co.uk.infinivocgm.room_db.UsersProvider";

        // Uses the same codes as the static matcher, so each URI that query accepts also has a
        // type here.
        switch(uriMatcher.match(uri)) {

            case 1:
                return  new StringBuilder(BASE).append(BgReading.class.getSimpleName()).toString();

            case 2:
                return  new StringBuilder(BASE).append(PatientInsulinEvent.class.getSimpleName()).toString();

            case 3:
                return  new StringBuilder(BASE).append(PatientCarbsEvent.class.getSimpleName()).toString();

            case 4:
                return  new StringBuilder(BASE).append(PatientMedicationEvent.class.getSimpleName()).toString();

            case 5:
                return  new StringBuilder(BASE).append(PatientSportsEvent.class.getSimpleName()).toString();

            case 6:
                return  new StringBuilder(BASE).append(PatientAlarmEvent.class.getSimpleName()).toString();
            case 7:
                return  new StringBuilder(BASE).append(BgreadingHiLoUnitModel.class.getSimpleName()).toString();
            case 8:
                return  new StringBuilder(BASE).append(AlarmOpterateLogModel.class.getSimpleName()).toString();

            case 9:
                return  new StringBuilder(BASE).append(DevicePowerLowModel.class.getSimpleName()).toString();

            default:
                // Unknown URIs throw here, as in query and update, instead of returning a null
                // type.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }
}
