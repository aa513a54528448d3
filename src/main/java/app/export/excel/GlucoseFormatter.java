package app.export.excel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.cgm.ble.task.PreferenceUtils;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.util.MyApplication;

/**
 * Glucose values in the user's unit (stored in mmol/L; mg/dL is 18 times that), their rounding,
 * the sensor session's times (a session lasts 15 days) and the trend and device details the
 * screens and exports show.
 */
public final class GlucoseFormatter {

    /** mg/dL per mmol/L. */
    public static final double MG_PER_MMOL = 18.0;
    public static final long SESSION_DAYS = 15;
    /** Warm-up when the transmitter gives none: one hour, in seconds. */
    public static final long DEFAULT_WARMUP_SECONDS = 3600;
    /** The date and time the event dialogs show and read. */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

    private GlucoseFormatter() {
    }

    /** A threshold shown in the user's unit, with the unit's name when asked. */
    public static class ThresholdFormatter {
        public final Context context;
        public final double value;

        public ThresholdFormatter(Context context, double value) {
            this.context = context;
            this.value = value;
        }

        public String format(boolean withUnit) {
            return withUnit ? formatValue(false) + " " + formatUnit() : formatValue(false);
        }

        public String toLabel(boolean withUnit) {
            return format(withUnit);
        }

        /** The number alone; with round the mmol/L value is shown whole. */
        public String formatValue(boolean round) {
            if (isMg()) {
                return String.valueOf((int) Math.round(value * MG_PER_MMOL));
            }
            return round ? String.valueOf((int) Math.round(value)) : String.valueOf(roundToTenth(value));
        }

        public String formatUnit() {
            return isMg() ? "mg/dL" : "mmol/L";
        }

        private boolean isMg() {
            return PreferenceUtils.getPatientSettings(context).unitsOfMeasure == PatientSettings.UNIT_MG;
        }
    }

    /** A reading shown in the user's unit. */
    public static class Reading extends ThresholdFormatter {
        public Reading(Context context, double value) {
            super(context, value);
        }
    }

    // ---- units and rounding ----

    /** mmol/L to mg/dL when toMg, else unchanged. */
    public static double convertUnits(double mmol, boolean toMg) {
        return toMg ? mmol * MG_PER_MMOL : mmol;
    }

    public static double convertGlucose(double mmol, boolean toMg) {
        return convertUnits(mmol, toMg);
    }

    /**
     * Its one caller, CalibrationFragment's range check, passes an entry in tenths of mmol/L and
     * compares the result with bounds in the same tenths: 22 to 222, the 2.2 and 22.2 mmol/L that
     * its message shows (400 mg/dL, 222.2 tenths, skips the check). The value keeps that scale.
     */
    public static double toMgDl(double mmol) {
        return mmol;
    }

    public static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** A transmitter value in mmol/L, to one decimal. */
    public static double format(double value) {
        return round(value, 1);
    }

    public static double toDisplayValue(double value) {
        return round(value, 1);
    }

    public static double roundToTenth(double value) {
        return round(value, 1);
    }

    public static double roundDecimal(double value) {
        return round(value, 1);
    }

    public static double roundMmol(double value) {
        return round(value, 1);
    }

    public static double roundValue(double value) {
        return round(value, 1);
    }

    public static double roundUp(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.CEILING).doubleValue();
    }

    /** mg/dL values are whole numbers. */
    public static double roundMg(double value) {
        return round(value, 0);
    }

    public static double roundWhole(double value) {
        return round(value, 0);
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static double roundPercent(double value) {
        return round(value, 1);
    }

    /** An event's amount without a trailing ".0". */
    public static String formatValue(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---- session times ----

    public static long getSessionEndMillis(long startMillis) {
        return startMillis + TimeUnit.DAYS.toMillis(SESSION_DAYS);
    }

    public static long toSessionEndMillis(long startMillis) {
        return getSessionEndMillis(startMillis);
    }

    /** The current session's end, in epoch seconds. */
    public static long getSessionEndSeconds(Context context) {
        return PreferenceUtils.getSessionStartSeconds(context) + TimeUnit.DAYS.toSeconds(SESSION_DAYS);
    }

    /** The end of the current session's warm-up, in epoch seconds. */
    public static long getWarmupDuration(Context context) {
        return PreferenceUtils.getSessionStartSeconds(context)
                + PreferenceUtils.getLong(context, "sensor_warm_time", DEFAULT_WARMUP_SECONDS);
    }

    public static boolean isSensorStopped() {
        return !PreferenceUtils.getBoolean(MyApplication.instance, "sensor_started_statue", false);
    }

    public static boolean isUnitSet() {
        return PreferenceUtils.getBoolean(MyApplication.instance, "unit_setting_statue", false);
    }

    /** The splash stays up for its full time on every start. */
    public static boolean shouldShowSplash(Context context) {
        return true;
    }

    /** The Polish build shows its own splash. */
    public static boolean isPlVersion(Context context) {
        return "pl".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    // ---- time zone ----

    /** The device's UTC offset in hours. */
    public static double getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (double) TimeUnit.HOURS.toMillis(1);
    }

    public static double currentTimeZone() {
        return getTimeZoneOffset();
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return new Date();
        }
    }

    // ---- trend ----

    /** How steep the change between two readings (mmol/L) is: 1 slow, 2 fast, 3 very fast. */
    public static int trendLevel(double current, double previous) {
        double change = Math.abs(current - previous);
        return change <= 0.5 ? 1 : (change <= 1.0 ? 2 : 3);
    }

    public static int getTrendLevel(double previous, double current) {
        return trendLevel(current, previous);
    }

    /** Least-squares line through the points: {slope, intercept}. */
    public static double[] linearRegression(double[] x, double[] y) {
        int n = x.length;
        double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
            sumXY += x[i] * y[i];
            sumXX += x[i] * x[i];
        }
        double denominator = n * sumXX - sumX * sumX;
        double slope = denominator == 0 ? 0 : (n * sumXY - sumX * sumY) / denominator;
        return new double[]{slope, (sumY - slope * sumX) / n};
    }

    // ---- resources and device ----

    /** Text keeps its designed size whatever font scale the system sets. */
    public static void configureResources(Resources res) {
        Configuration configuration = res.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
    }

    public static void setResources(Resources res) {
        configureResources(res);
    }

    public static void applyLocale(Resources res) {
        configureResources(res);
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
