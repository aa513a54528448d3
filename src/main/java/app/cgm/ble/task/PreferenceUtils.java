package app.cgm.ble.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.SessionRecord;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

/**
 * The app's settings, all in the shared preferences file "infinovo_sp", and the rules on a
 * reading's sensor current and abnormal state that the service and the screens share.
 * The session is identified by the transmitter id ("transmitter_id_key") and the session start
 * ("session_start_time", stored in seconds; the readings and events store it in milliseconds).
 */
public final class PreferenceUtils {

    public static final String PREFS_NAME = "infinovo_sp";

    /** Sensor current (readingCurrent, nA) limits of a working sensor. */
    public static final double CURRENT_URGENT_LOW = 1.0;
    public static final double CURRENT_LOW = 2.0;
    public static final double CURRENT_HIGH = 50.0;
    /** A coefficient of variation of the sensor current at or above this is unstable. */
    public static final double CV_LIMIT = 0.2;
    /** Readings 1 to 60 of a session are taken during warm-up. */
    public static final int WARMUP_READINGS = 60;
    /** Glucose (mmol/L) the sensor can measure. */
    public static final double MIN_GLUCOSE = 2.2;
    public static final double MAX_GLUCOSE = 22.2;
    /** No trend known yet. */
    public static final double TREND_UNKNOWN = -100.0;

    private static final Gson GSON = new Gson();

    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void removePreference(Context context, String key) {
        remove(context, key);
    }

    /** Forgets the paired sensor: its transmitter, sensor id, session and pairing state. */
    public static void clearSensor(Context context) {
        getPreferences(context).edit()
                .remove("transmitter_id_key")
                .remove("transmitter_mac_key")
                .remove("sensor_id__key")
                .remove("session_start_time")
                .remove("sensor_warm_time")
                .remove("paired_statue")
                .putBoolean("sensor_started_statue", false)
                .apply();
    }

    // ---- the current session ----

    public static String getTransmitterId(Context context) {
        return getString(context, "transmitter_id_key", "");
    }

    /** The session start in seconds, as stored and as the session table keeps it. */
    public static long getSessionStartSeconds(Context context) {
        return getLong(context, "session_start_time", 0L);
    }

    /** The session start in milliseconds, as the readings, events and sessions store it. */
    public static long getSessionStartMillis(Context context) {
        return TimeUnit.SECONDS.toMillis(getSessionStartSeconds(context));
    }

    /** The next reading id of the session at which the buckled-sensor fault is notified again. */
    public static long getNextIdWithSession(Context context) {
        return getLong(context, "session_buckled_fault_notify_next_id_with_session", -1L);
    }

    // ---- the account ----

    public static String getUuid(Context context) {
        return getString(context, "patient_uuid_key", "");
    }

    /** The owner of a transmitter's session: the signed-in patient. */
    public static String getOwnerId(Context context, String transmitterId) {
        return getUuid(context);
    }

    public static void saveLoginResponse(Context context, LoginRequestResponse response) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("patient_details_key", GSON.toJson(response));
        if (response != null && response.id != null) {
            editor.putString("patient_uuid_key", response.id);
        }
        if (response != null && response.email != null) {
            editor.putString("user_email_key", response.email);
        }
        editor.apply();
    }

    public static void saveLoginDetails(Context context, LoginRequestResponse request) {
        saveLoginResponse(context, request);
    }

    /** The saved account, or null when nobody has signed up or logged in. */
    public static LoginRequestResponse getLoginResponse(Context context) {
        return GSON.fromJson(getString(context, "patient_details_key", null), LoginRequestResponse.class);
    }

    public static LoginRequestResponse loadLoginRequest(Context context) {
        return getLoginResponse(context);
    }

    public static LoginRequestResponse getPatientDetails(Context context) {
        LoginRequestResponse response = getLoginResponse(context);
        return response == null ? new LoginRequestResponse() : response;
    }

    public static LoginRequestResponse getUserInfo(Context context) {
        return getPatientDetails(context);
    }

    // ---- alarm thresholds and units ----

    public static void savePatientSettings(Context context, PatientSettings settings) {
        putString(context, "patient_settings_key", GSON.toJson(settings));
    }

    /** The saved settings, or the defaults (mmol/L, low 3.9, high 10.0, urgent low 3.1, alarms on). */
    public static PatientSettings getPatientSettings(Context context) {
        PatientSettings settings = GSON.fromJson(getString(context, "patient_settings_key", null), PatientSettings.class);
        if (settings == null) {
            settings = new PatientSettings();
            settings.unitsOfMeasure = PatientSettings.UNIT_MMOL;
            settings.lowThreshold = 3.9f;
            settings.highThreshold = 10.0f;
            settings.highThresholdAlarm = 10.0f;
            settings.urgentLowThreshold = 3.1f;
            settings.alarmAllSwitchStatus = 1;
            settings.threeSwitchStatus = 1;
            settings.highalarmAllSwitchStatus = 1;
            settings.highalarmsSoundEnabled = 1;
            settings.highalarmsVibrateEnabled = 1;
            settings.lowalarmAllSwitchStatus = 1;
            settings.lowalarmsSoundEnabled = 1;
            settings.lowalarmsVibrateEnabled = 1;
        }
        return settings;
    }

    public static PatientSettings loadPatientSettings(Context context) {
        return getPatientSettings(context);
    }

    public static PatientSettings getThresholdSettings(Context context) {
        return getPatientSettings(context);
    }

    public static PatientSettings getUnitSettings(Context context) {
        return getPatientSettings(context);
    }

    // ---- rules on a reading's sensor current ----

    public static boolean isHighError(BgReading reading) {
        return reading.readingCurrent > CURRENT_HIGH;
    }

    public static boolean isLowError(BgReading reading) {
        return reading.readingCurrent < CURRENT_LOW;
    }

    public static boolean isUrgentLowError(BgReading reading) {
        return reading.readingCurrent < CURRENT_URGENT_LOW;
    }

    /** On the first reading after warm-up, a current out of the working range: not inserted. */
    public static boolean isBuckled(BgReading reading) {
        return isLowError(reading) || isHighError(reading);
    }

    /** The cv of the sensor current is not computed yet (-1 until it is). */
    public static boolean needsCvCheck(BgReading reading) {
        return reading.cv < 0;
    }

    /** Coefficient of variation (standard deviation over mean) of the given currents. */
    public static double computeCv(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        double mean = sum / values.length;
        if (mean == 0) {
            return 0;
        }
        double squares = 0;
        for (double value : values) {
            squares += (value - mean) * (value - mean);
        }
        return Math.sqrt(squares / values.length) / mean;
    }

    /** The current varied across this and the three readings before it. */
    public static boolean hasPreviousAbnormal(BgReading reading) {
        return reading.cv >= CV_LIMIT;
    }

    public static boolean isAbnormalReading(BgReading reading) {
        return reading.isAbnormal;
    }

    // ---- states the home screen shows ----

    public static boolean needsStabilityCheck(BgReading reading) {
        return reading.isAbnormal;
    }

    public static boolean isInStablePeriod(BgReading reading) {
        return isWarmingUp(reading);
    }

    /** Any abnormal reading among the latest ones keeps the sensor-unstable alert up. */
    public static boolean needsStabilityAlert(List<BgReading> readings) {
        for (BgReading reading : readings) {
            if (reading.isAbnormal) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRecoveryPending(BgReading reading) {
        return reading.abnormalType != BgReading.TYPE_ABNORMAL_FALSE;
    }

    public static boolean isBelowRange(BgReading reading) {
        return reading.abnormalType == BgReading.TYPE_ABNORMAL_ELECTRIC_TO_LOW;
    }

    public static boolean isAboveRange(BgReading reading) {
        return reading.abnormalType == BgReading.TYPE_ABNORMAL_ELECTRIC_TO_HIGH;
    }

    public static boolean isWithinLimits(BgReading reading) {
        return reading.abnormalType == BgReading.TYPE_ABNORMAL_FALSE;
    }

    public static boolean isOutOfLimits(BgReading reading) {
        return reading.abnormalType == BgReading.TYPE_ABNORMAL_CV;
    }

    public static boolean isSessionFault(SessionRecord session) {
        return session != null && (session.buckled || session.abnormalType != 0);
    }

    // ---- whether a reading can be calibrated against ----

    public static boolean isInvalidReading(BgReading reading) {
        return reading.isAbnormal;
    }

    public static boolean isOutOfRange(BgReading reading) {
        return reading.value < MIN_GLUCOSE || reading.value > MAX_GLUCOSE;
    }

    /** The trend moved by more than 2 mmol/L across the readings, or is still unknown. */
    public static boolean hasUnstableTrend(List<BgReading> readings) {
        for (BgReading reading : readings) {
            if (reading.trend == TREND_UNKNOWN || Math.abs(reading.trend) > 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCalibrationCandidate(BgReading reading) {
        return !reading.isCalibration && reading.value > 0;
    }

    public static boolean isSensorFault(BgReading reading) {
        return reading.abnormalType != BgReading.TYPE_ABNORMAL_FALSE;
    }

    public static boolean isWarmingUp(BgReading reading) {
        return reading.idWithinSession <= WARMUP_READINGS;
    }

    public static boolean isTrendStable(BgReading reading) {
        return reading.trend != TREND_UNKNOWN && Math.abs(reading.trend) <= 1;
    }

    public static boolean isTrendRising(BgReading reading) {
        return reading.trend != TREND_UNKNOWN && reading.trend > 0;
    }
}
