/*
 * Builds a multi-sheet .xls export of one sensor session with the jxl library, in two passes over
 * the same file. writeWorkbookTemplate creates the file with seven sheets in fixed positions and
 * writes a device and session summary, threshold values and a header row on each sheet.
 * exportReadings later reopens that file, combines eight database queries (readings, calibrations,
 * alarms and patient events) and fills the rows under each header. The second pass finds sheets by
 * index and starts rows right under the headers the first pass wrote, so the two must agree on
 * sheet order and on the resource arrays that size the header blocks. The cell formats are static
 * fields shared by both passes; initCellStyles fills them and is called by the template pass.
 */
package app.export.excel;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.alarm.dao.AlarmEventLoader;
import app.alarm.dao.BgReadingQueryA;
import app.alarm.dao.BgReadingQueryB;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.NoCalibrationBgDaoImpl;
import app.alarm.dao.NoCalibrationBgQuery;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;

import com.infinovo.android.R;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function8;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Excel表格读写工具
 */
public class ExcelExporter {
    /**
     * Log tag used by buildExportFileName; the other methods log under a different literal tag.
     */
    private static final String TAG = "ExcelUtils";
    /**
     * 定义字体/格式
     * 1.字体
     * 2.单元格格式
     * 3.注意: 先设置字体， 在引用字体到 单元格格式；
     */
    public static WritableFont regularFont, defaultFont;
    /**
     * These fonts stay null until initCellStyles runs, and each call to it replaces every one with
     * a new instance; cells never use a font directly, only the formats built from these fonts.
     */
    public static WritableFont yellowHeaderFont, yellowBodyFont;
    public static WritableFont boldSmallFont;
    public static WritableFont boldHeaderFont;
    public static WritableFont bodyFont;
    /**
     * 设置不同的字体颜色组合
     */
    public static WritableFont goldHeaderFont;

    /**
     * 给单元格应用自定义格式
     * 1.绿色背景
     * 2.居中字体 绿
     * 3.黄色背景
     * 4.居中字体 黄
     * 5.普通字体
     * 6.文本内容和文件头部内容分开;
     * 7.字体格式 + 背景颜色 + 边框 + 水平对齐;
     */
    public static WritableCellFormat greenFormat, centerGreenFormat;
    /**
     * Shared static state: writeWorkbookTemplate sets these through initCellStyles, while
     * exportReadings reads numberFormat, centeredFormat and textFormat without calling
     * initCellStyles itself, so it relies on an earlier call in the same process.
     */
    public static WritableCellFormat yellowFormat, yellowHeaderFormat;
    public static WritableCellFormat goldHeaderFormat;
    public static WritableCellFormat goldCenterFormat;
    public static WritableCellFormat textFormat;
    public static WritableCellFormat centeredFormat;
    public static WritableCellFormat numberFormat;
    public static WritableCellFormat plainTextFormat;
    public static WritableCellFormat plainNumberFormat;
    public static WritableCellFormat turquoiseFormat, turquoiseHeaderFormat;

    /**
     * Returns "F10" + trName + a cleaned user label + fileSuffix. The label comes from the stored
     * login response: a masked mobile number if there is one, otherwise first plus last name,
     * otherwise the email. Example: trName "AB", mobile "12345678" and fileSuffix "S" give the
     * mask "12***78", filtered to "1278", so the result is "F10AB1278S".
     */
    public static String buildExportFileName(Context context, String trName, String fileSuffix){
        String userName = "";
        String exportFileName;
        // userName starts empty, so this branch runs on every call and the label is always derived
        // from the login response.
        if (TextUtils.isEmpty(userName)){
            LoginRequestResponse loginRequestResponse = PreferenceUtils.getLoginResponse(context);
            // With no stored login response the label stays empty and the name is just "F10" +
            // trName + fileSuffix.
            if (loginRequestResponse != null) {
                String mobileNumber = loginRequestResponse.mobileNumber;
                if (!TextUtils.isEmpty(mobileNumber)){
                    // Keeps the first and last length/4 characters around "***": for "12345678"
                    // (length 8) that is "12" + "***" + "78". With integer division, lengths 4 to
                    // 7 keep one character at each end.
                    if (mobileNumber.length() >= 4) {
                        userName = mobileNumber.substring(0, mobileNumber.length() / 4) + "***" + mobileNumber.substring(mobileNumber.length() - mobileNumber.length() / 4);
                    } else {
                        // Below four characters length/4 would be 0, so the whole number becomes
                        // "***"; that is non-empty, so the name fallbacks are skipped, and the
                        // filter below then strips it to an empty label.
                        userName = "***";
                    }
                }
                // Name fallback runs only when no mobile label was produced; a null first or last
                // name counts as "", so one present half still gives a label.
                if (TextUtils.isEmpty(userName)) {
                    userName = (loginRequestResponse.firstName == null ? "" : loginRequestResponse.firstName)
                            + (loginRequestResponse.lastName == null ? "" : loginRequestResponse.lastName);
                }
                // Email is the last fallback and may itself be null, which TextUtils.isEmpty
                // treats as empty in the check below.
                if (TextUtils.isEmpty(userName)) {
                    userName = loginRequestResponse.email;
                }
            }
        }
        if (!TextUtils.isEmpty(userName)) {
            // Keeps only the part before the first '@', so an email such as "ab@x" becomes "ab".
            if (userName.contains("@")) {
                userName = userName.substring(0, userName.indexOf("@"));
            }
            String plainName = null;
            try {
                // The class holds ASCII and full-width punctuation, including '*', '.' and '@', so
                // every match is removed; spaces are then trimmed and removed too, which is how
                // "12***78" ends up as "1278".
                String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?！￥…（）—【】‘；：”“’。，、？']";
                plainName = Pattern.compile(regEx).matcher(userName).replaceAll("").trim();
                plainName = plainName.replace(" ", "");
            } catch (Exception e){
                e.printStackTrace();
            }
            Log.i(TAG, String.format("filter data=%s, result=%s", userName, plainName));
            userName = plainName;
        }
        // Formatted with %s, this value yields the literal prefix "F10".
        int versionNum = 10;
        // A null or empty label is replaced by "" so the text "null" can't appear in the name.
        exportFileName = String.format("F%s%s%s%s", versionNum, trName, TextUtils.isEmpty(userName)? "" : userName, fileSuffix);
        Log.i(TAG, "getExcelExportFileName=" + exportFileName);
        return exportFileName;
    }

    /**
     * -- jxl 包读写excel
     * <p/>
     * -- 1.创建工作簿
     * -- 2.创建sheet
     * -- 3.添加表头同时设置文本格式;
     */
    public static void writeWorkbookTemplate(String fileDirectory, String exportFileName, Context context, SessionRecord session) {
        // Creates fileDirectory + exportFileName + ".xls" by plain string concatenation, so
        // fileDirectory must end with its separator. Any exception from resources, file creation
        // or jxl is printed and swallowed, and the book is closed in finally if it was created, so
        // callers get no failure signal.
        Log.d("jsmith", "init workbook...");
        // Header texts come from string-array resources and their lengths drive the loops below;
        // sheet_title_common_col_1 also fixes the row where exportReadings starts writing
        // readings.
        String[] common_title_1 = context.getResources().getStringArray(R.array.sheet_data_title_row);
        String[] common_title_2 = context.getResources().getStringArray(R.array.sheet_t2);
        String[] common_col_1 = context.getResources().getStringArray(R.array.sheet_title_common_col_1);
        String[] common_col_2 = context.getResources().getStringArray(R.array.sheet_title_common_col_2);

        String[] diet_col = context.getResources().getStringArray(R.array.sheet_t5);
        String[] movement_col = context.getResources().getStringArray(R.array.sheet_t6);
        String[] insulin_col = context.getResources().getStringArray(R.array.sheet_t7);
        String[] medication_col = context.getResources().getStringArray(R.array.sheet_t8);

        String[] bg_calibration_col = context.getResources().getStringArray(R.array.sheet_t13);

        context.getResources().getStringArray(R.array.sheet_t10);
        String[] threshold_before_col_1 = context.getResources().getStringArray(R.array.sheet_t11);
        String[] threshold_before_col_2 = context.getResources().getStringArray(R.array.sheet_t12);

        context.getResources().getStringArray(R.array.sheet_t14);

        // The formats must exist before the Label cells below reference them; the call also
        // replaces formats left from an earlier export.
        initCellStyles();

        WritableWorkbook book = null;
        try {
            // --1.创建工作簿(指定路径,名称)
            File exportFile = new File(fileDirectory + exportFileName + ".xls");
            // An existing file is not deleted here; createWorkbook below targets it and write()
            // replaces its contents, so a rerun with the same name overwrites the earlier export.
            if (!exportFile.exists()) {
                exportFile.createNewFile();
            }
            book = Workbook.createWorkbook(exportFile);// 默认参数

            // --2.(工作簿,sheet名,position)
            WritableSheet reportSheet = book.createSheet(context.getString(R.string.sheetCGM), 0);
            // Sheet positions 0 to 6 are a contract: exportReadings fetches sheets by these
            // indexes, so changing the order here changes which data lands on which sheet.
            WritableSheet eventSheet = book.createSheet(context.getString(R.string.sheetEVENT), 1);
            WritableSheet dietSheet = book.createSheet(context.getString(R.string.diet), 2);
            WritableSheet movementSheet = book.createSheet(context.getString(R.string.movement), 3);
            WritableSheet insulinSheet = book.createSheet(context.getString(R.string.insulin), 4);
            WritableSheet medicationSheet = book.createSheet(context.getString(R.string.medication), 5);
            WritableSheet bgCalibrationSheet = book.createSheet(context.getString(R.string.add_event_bg_records), 6);

            reportSheet.getSettings();

            String getDateMask = null;

            // Same masking as buildExportFileName, but a missing or short number falls back to
            // "***" and the mask is not filtered, so "12345678" appears as "12***78" in the
            // summary.
            LoginRequestResponse loginResponse = PreferenceUtils.getLoginResponse(context);
            if (loginResponse != null) {
                String mobileNumber = loginResponse.mobileNumber;
                if (! TextUtils.isEmpty(mobileNumber)){
                    if (mobileNumber.length() >= 4) {
                        getDateMask = mobileNumber.substring(0, mobileNumber.length() / 4) + "***" + mobileNumber.substring(mobileNumber.length() - mobileNumber.length() / 4);
                    } else {
                        getDateMask = "***";
                    }
                }
            }
            if (TextUtils.isEmpty(getDateMask)) {
                getDateMask = "***";
            }

            String distributeMode = session.transmitterId;
            String sessionModel = session.sensorId;
            // session.startTime holds seconds, so it is converted to milliseconds before
            // formatting in the default time zone.
            String startTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TimeUnit.SECONDS.toMillis(session.startTime)));

            String deviceName = Build.MANUFACTURER + "(" + Build.MODEL + ")";

            // Both value arrays are indexed by the loop over the label arrays, so
            // sheet_title_common_col_1 and sheet_title_common_col_2 must each have at most six
            // entries; a longer array throws and ends the template through the catch below.
            String[] first_col_values = {
                    getDateMask,
                    distributeMode,
                    sessionModel,
                    startTimeString,
                    session.factoryId,
                    deviceName
            };
            String[] second_col_values = {
                    context.getString(R.string.app_name),
                    "1.3.16(101)",
                    session.firmware,
                    session.software,
                    exportFileName,
                    GlucoseFormatter.getDeviceInfo()
            };
            // Summary block: labels in column 0 with values in column 1 for every row, and columns
            // 2 and 3 only for rows that sheet_title_common_col_2 covers. With six labels this
            // fills rows 0 to 5.
            for (int i = 0; i < common_col_1.length; i++) {
                reportSheet.addCell(new Label(0, i, common_col_1[i], textFormat));
                reportSheet.addCell(new Label(1, i, first_col_values[i], textFormat));
                if (i < common_col_2.length) {
                    reportSheet.addCell(new Label(2, i, common_col_2[i], textFormat));
                    reportSheet.addCell(new Label(3, i, second_col_values[i], textFormat));
                }
            }

            // 子标题1 CGM header(在CGM下面的表格头部)
            for (int i = 0; i < common_title_1.length; i++) {
                // The gold header row sits at row common_col_1.length, right under the summary;
                // exportReadings writes readings from the next row, e.g. six labels put the header
                // on row 6 and data from row 7.
                reportSheet.addCell(new Label(i, common_col_1.length, common_title_1[i], goldHeaderFormat));
            }

            // 子标题2 EVENT
            String[] tmp1 = {
                    "!",
                    new GlucoseFormatter.ThresholdFormatter(context, PreferenceUtils.getThresholdSettings(context).lowThreshold).format(true)
            };
            // Column 1 of the event sheet pairs threshold_before_col_1 with tmp1 (the "!" string,
            // then the low threshold) and column 3 pairs threshold_before_col_2 with tmp2 (urgent
            // low, then high alarm threshold). Each array holds two values, so each label array
            // may have at most two entries.
            String[] tmp2 = {
                    new GlucoseFormatter.ThresholdFormatter(context, PreferenceUtils.getThresholdSettings(context).urgentLowThreshold).format(true),
                    new GlucoseFormatter.ThresholdFormatter(context, PreferenceUtils.getThresholdSettings(context).highThresholdAlarm).format(true)
            };
            // The threshold block fills rows 0 and 1, leaving row 2 for the event header and row 3
            // onward for the alarms exportReadings writes.
            for (int i = 0; i < threshold_before_col_1.length; i++) {

                eventSheet.addCell(new Label(0, i, threshold_before_col_1[i], plainTextFormat));
                eventSheet.addCell(new Label(1, i, tmp1[i], plainNumberFormat));
                if (i < threshold_before_col_2.length) {
                    eventSheet.addCell(new Label(2, i, threshold_before_col_2[i], plainTextFormat));
                    eventSheet.addCell(new Label(3, i, tmp2[i], plainNumberFormat));
                }
            }
            // Event headers go on row 2; exportReadings numbers alarm rows from row 3.
            for (int j = 0; j < common_title_2.length; j++) {
                eventSheet.addCell(new Label(j, 2, common_title_2[j], goldHeaderFormat));
            }

            // 子标题3 DIET
            for (int j = 0; j < diet_col.length; j++) {
                // This and the following sheets put their header on row 0, and exportReadings
                // fills them from row 1.
                dietSheet.addCell(new Label(j, 0, diet_col[j], goldHeaderFormat));
            }

            // 子标题4 MOVEMENT
            for (int j = 0; j < movement_col.length; j++) {
                movementSheet.addCell(new Label(j, 0, movement_col[j], goldHeaderFormat));
            }

            // 子标题5 Insulin
            for (int j = 0; j < insulin_col.length; j++) {
                insulinSheet.addCell(new Label(j, 0, insulin_col[j], goldHeaderFormat));
            }

            // 子标题6 Medication
            for (int j = 0; j < medication_col.length; j++) {
                medicationSheet.addCell(new Label(j, 0, medication_col[j], goldHeaderFormat));
            }

            // 子标题7 BgCalibration
            for (int j = 0; j < bg_calibration_col.length; j++) {
                bgCalibrationSheet.addCell(new Label(j, 0, bg_calibration_col[j], goldHeaderFormat));
            }

            // 写入数据
            book.write();
        } catch (Exception e) {
            // Only printed; the method returns normally whether or not the workbook was written.
            e.printStackTrace();
        } finally {
            // close() runs whenever the book was created, even after a failed write; its own
            // exceptions are printed and ignored.
            if (book != null) {
                try {
                    book.close();
                    Log.d("jsmith", "closed workbook!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the file at finalExportFile, a full path including the ".xls" that
     * writeWorkbookTemplate appended, with data for one transmitterId and session startTime. Eight
     * database observables are combined, only the first complete combination is used, and the work
     * is started on Schedulers.io(), so the method returns before the file is updated and reports
     * no result to its caller.
     */
    public static <T> void exportReadings(final String finalExportFile, final Context context, final String transmitterId, final long queryStartTime) {
        final int export_col_id = 0;
        // Same array that sized the summary block in writeWorkbookTemplate, so common_col.length
        // locates the CGM header row written there.
        final String[] common_col = context.getResources().getStringArray(R.array.sheet_title_common_col_1);

        Log.d("jsmith", "writing export...");

        // 非校准读数
        BgReadingDaoImpl readingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao();
        // Five placeholders: a value upper bound, a time range, transmitterId and the session
        // startTime. The bounds bound below only exclude values at or above Integer.MAX_VALUE and
        // times outside the open range (0, Long.MAX_VALUE), so transmitterId, startTime and
        // isCalibration = 0 do the selecting, oldest first.
        RoomSQLiteQuery readingQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE  value < ? AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? AND isCalibration = 0 ORDER BY time ASC", 5);
        readingQuery.bindDouble(1, Integer.MAX_VALUE);
        readingQuery.bindLong(2, 0L);
        readingQuery.bindLong(3, Long.MAX_VALUE);
        // A null transmitterId is bound as SQL NULL instead of a string; the same pattern repeats
        // for each hand-built query below.
        if (transmitterId == null) {
            readingQuery.bindNull(4);
        } else {
            readingQuery.bindString(4, transmitterId);
        }
        readingQuery.bindLong(5, queryStartTime);
        // RxRoom.createObservable runs the query through BgReadingQueryA and runs it again when
        // bg_readings_table changes; only the first emission is used because of take(1) below.
        Observable<List<BgReading>> requestFlowable = RxRoom.createObservable(readingDao.database, new String[]{"bg_readings_table"}, new BgReadingQueryA(readingDao, readingQuery));

        // 校准读数
        BgReadingDaoImpl calibrationDao = (BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao();
        // Same filters and ordering as the reading query but with isCalibration = 1; these values
        // are matched against readings for column 4 of the CGM sheet.
        RoomSQLiteQuery calibrationQuery = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE  value < ? AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? AND isCalibration = 1 ORDER BY time ASC", 5);
        calibrationQuery.bindDouble(1, Integer.MAX_VALUE);
        calibrationQuery.bindLong(2, 0L);
        calibrationQuery.bindLong(3, Long.MAX_VALUE);
        if (transmitterId == null) {
            calibrationQuery.bindNull(4);
        } else {
            calibrationQuery.bindString(4, transmitterId);
        }
        calibrationQuery.bindLong(5, queryStartTime);
        Observable<List<BgReading>> calibrationFlowable = RxRoom.createObservable(calibrationDao.database, new String[]{"bg_readings_table"}, new BgReadingQueryB(calibrationDao, calibrationQuery));

        // toObservable turns each DAO's reactive query into an Observable so it can join
        // combineLatest with the RxRoom observables.
        Observable<List<PatientCarbsEvent>> carbsEventFlowable = InfinovoDb.getInstance(context).getCarbsEventDao().getEventsAfter(0, transmitterId, queryStartTime).toObservable();
        Observable<List<PatientInsulinEvent>> insulinEventFlowable = InfinovoDb.getInstance(context).getInsulinEventDao().getEventsAfter(0, transmitterId, queryStartTime).toObservable();

        PatientAlarmEventDaoImpl alarmDao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(context).getPatientAlarmEventDao();
        // Alarms are filtered only by transmitterId and session startTime and have no ORDER BY, so
        // rows are written in whatever order SQLite returns them.
        RoomSQLiteQuery alarmQuery = RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE transmitterId = ? AND startTime = ?", 2);
        if (transmitterId == null) {
            alarmQuery.bindNull(1);
        } else {
            alarmQuery.bindString(1, transmitterId);
        }
        alarmQuery.bindLong(2, queryStartTime);
        Observable<List<PatientAlarmEvent>> alarmEventFlowable = RxRoom.createObservable(alarmDao.database, new String[]{"patient_alarms_events"}, new AlarmEventLoader(alarmDao, alarmQuery));

        Observable<List<PatientMedicationEvent>> medicationEventFlowable = InfinovoDb.getInstance(context).getMedicationEventDao().getEventsAfter(0, transmitterId, queryStartTime).toObservable();
        Observable<List<PatientSportsEvent>> sportsEventFlowable = InfinovoDb.getInstance(context).getSportsEventDao().observeEventsSince(0, transmitterId, queryStartTime).toObservable();

        NoCalibrationBgDaoImpl noCalibrationDao = (NoCalibrationBgDaoImpl) InfinovoDb.getInstance(context).getNoCalibrationBgDao();
        // Rows whose addOrEditOrDelFlag equals 2 are left out, timestamp > 0 drops zero or
        // negative timestamps, and the rest are sorted by timestamp.
        RoomSQLiteQuery noCalibrationQuery = RoomSQLiteQuery.acquire("SELECT * FROM no_calibration_bg_events WHERE timestamp > ? AND transmitterId = ? AND startTime = ? AND addOrEditOrDelFlag <> 2 ORDER BY timestamp ASC", 3);
        noCalibrationQuery.bindLong(1, 0L);
        if (transmitterId == null) {
            noCalibrationQuery.bindNull(2);
        } else {
            noCalibrationQuery.bindString(2, transmitterId);
        }
        noCalibrationQuery.bindLong(3, queryStartTime);
        Observable<List<PatientNoCalibrationBg>> noCalibrationBGFlowable = RxRoom.createObservable(noCalibrationDao.database, new String[]{"no_calibration_bg_events"}, new NoCalibrationBgQuery(noCalibrationDao, noCalibrationQuery));

        // Packs the eight result lists into one map keyed by string; the keys must match the ones
        // the consumer reads back, since a mismatched key reads as null there.
        Function8 combiner = new Function8<List<BgReading>, List<BgReading>, List<PatientCarbsEvent>, List<PatientInsulinEvent>, List<PatientAlarmEvent>, List<PatientMedicationEvent>, List<PatientSportsEvent>, List<PatientNoCalibrationBg>, HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> apply(List<BgReading> requestResult, List<BgReading> calibrationList, List<PatientCarbsEvent> carbsEvents, List<PatientInsulinEvent> insulinEvents, List<PatientAlarmEvent> alarmEvents, List<PatientMedicationEvent> medicationEvents, List<PatientSportsEvent> sportsEvents, List<PatientNoCalibrationBg> noCalibrationBgList) throws Exception {

                HashMap<String, Object> map = new HashMap<>();
                map.put("bgreading", requestResult);
                map.put("calibrationList", calibrationList);
                map.put("patientCarbsEvents", carbsEvents);
                map.put("patientInsulinEvents", insulinEvents);
                map.put("patientAlarmEvents", alarmEvents);
                map.put("patientMedicationEvents", medicationEvents);
                map.put("patientSportsEvents", sportsEvents);
                map.put("patientNoCalibrationBG", noCalibrationBgList);

                return map;
            }
        };

        // combineLatest emits only after every source has emitted at least once, so the export
        // waits on all eight queries; take(1) then keeps the first map and disposes the sources,
        // so later table changes don't rewrite the file.
        Observable.combineLatest(requestFlowable, calibrationFlowable, carbsEventFlowable, insulinEventFlowable, alarmEventFlowable, medicationEventFlowable, sportsEventFlowable, noCalibrationBGFlowable, combiner)
                .take(1L)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<HashMap<String, Object>>() {
                    // Runs once with the combined lists. Any exception thrown here, checked or
                    // not, is passed to the error consumer below.
                    @Override
                    public void accept(HashMap<String, Object> result) throws IOException, BiffException, WriteException {
                        int row;
                        WorkbookSettings settings = new WorkbookSettings();
                        settings.setEncoding("UTF-8");
                        // Reopens the template written by writeWorkbookTemplate; a missing file
                        // makes FileInputStream throw before the try block, so there is no stream
                        // to close in that case.
                        File inputWorkbook = new File(finalExportFile);
                        InputStream inputStream = new FileInputStream(inputWorkbook);//加载表格
                        Workbook workbook = null;
                        try {
                        // jxl can't edit a workbook in place: the file is read, then
                        // createWorkbook(file, workbook) makes a writable copy targeting the same
                        // file, keeping the template's headers and formats, and write() later
                        // replaces the file with it.
                        workbook = Workbook.getWorkbook(inputStream);//读取原表格
                        WritableWorkbook book = Workbook.createWorkbook(new File(finalExportFile), workbook);
                        // Indexes 0 to 6 follow the creation order in writeWorkbookTemplate: CGM
                        // readings, events and alarms, diet, movement, insulin, medication and BG
                        // records.
                        WritableSheet sheet1 = book.getSheet(0);
                        WritableSheet sheet2 = book.getSheet(1);
                        WritableSheet sheet3 = book.getSheet(2);
                        WritableSheet sheet4 = book.getSheet(3);
                        WritableSheet sheet5 = book.getSheet(4);
                        WritableSheet sheet6 = book.getSheet(5);
                        WritableSheet sheet7 = book.getSheet(6);

                        List<BgReading> listReqult;
                        List<BgReading> listCalibration;
                        final List<PatientCarbsEvent> patientCarbsEvents;
                        final List<PatientAlarmEvent> patientAlarms;
                        final List<PatientSportsEvent> sportsEvent;
                        List<PatientInsulinEvent> insulinEvents;
                        List<PatientMedicationEvent> patientMedicationEvent;
                        List<PatientNoCalibrationBg> patientNoCalibrationBgList;
                        // Unchecked casts back from the map; each value is the list the combiner
                        // stored under that key.
                        listReqult = (List<BgReading>) result.get("bgreading");
                        listCalibration = (List<BgReading>) result.get("calibrationList");
                        patientCarbsEvents = (List<PatientCarbsEvent>) result.get("patientCarbsEvents");
                        insulinEvents = (List<PatientInsulinEvent>) result.get("patientInsulinEvents");
                        patientAlarms = (List<PatientAlarmEvent>) result.get("patientAlarmEvents");
                        patientMedicationEvent = (List<PatientMedicationEvent>) result.get("patientMedicationEvents");
                        sportsEvent = (List<PatientSportsEvent>) result.get("patientSportsEvents");
                        patientNoCalibrationBgList = (List<PatientNoCalibrationBg>) result.get("patientNoCalibrationBG");

                        // With no readings the CGM sheet keeps only its summary and header row.
                        if (listReqult != null && listReqult.size() > 0) {

                            // Data starts at common_col.length + 1, and row - common_col.length -
                            // 1 maps a row back to its list index, so with six labels reading 0
                            // lands on row 7 and reading 1 on row 8.
                            row = common_col.length + 1;
                            for (; row < listReqult.size() + common_col.length + 1; row++) {

                                final BgReading reading = listReqult.get(row - common_col.length - 1);

                                // Scans all calibrations for each reading and takes the first one
                                // whose time is strictly later and less than 180000 ms (three
                                // minutes) after the reading. One taken 2 minutes later fills
                                // column 4; one at the same millisecond or exactly 3 minutes later
                                // doesn't, and the cell stays empty.
                                for (BgReading calibration : listCalibration){
                                    long timeDifference = calibration.time - reading.time;
                                    if (timeDifference > 0 && timeDifference < 180000) {
                                        //match required
                                        sheet1.addCell(new Label(4, row, String.format("%.2f", calibration.value), numberFormat));
                                        break;
                                    }
                                }

                                // Column layout per reading: 0 idWithinSession, 1 readingCurrent
                                // times 3, 2 time, 3 value, 4 matched calibration, 5 value in
                                // mg/dL, 6 to 8 the isAbnormal, isHistoryExport and isSynced flags
                                // as text. Every cell is a text Label, so numbers are stored as
                                // strings with two decimals.
                                sheet1.addCell(new Label(3, row, String.format("%.2f", reading.value), numberFormat));
                                sheet1.addCell(new Label(export_col_id + 2, row, formatDisplayTimestamp(reading.time), centeredFormat));
                                sheet1.addCell(new Label(export_col_id, row, reading.idWithinSession + "", centeredFormat));

                                sheet1.addCell(new Label(1, row, String.format("%.2f", reading.readingCurrent * 3.0), numberFormat));
                                // The mg/dL column multiplies the mmol/L value by 18 and rounds
                                // up: 5.5 gives 99.0, written as 99, while 5.51 gives 99.18,
                                // written as 100.
                                sheet1.addCell(new Label(5, row, ((int)(Math.ceil(reading.value * 18.0)))+"", numberFormat));
                                sheet1.addCell(new Label(6, row, reading.isAbnormal + "", numberFormat));
                                sheet1.addCell(new Label(7, row, reading.isHistoryExport + "", numberFormat));
                                sheet1.addCell(new Label(8, row, reading.isSynced + "", numberFormat));
                            }
                        }

                        // Alarm rows start at row 3, under the event header on row 2; the sequence
                        // number in column 0 is row - 2, so the first alarm is numbered 1.
                        if (patientAlarms != null && patientAlarms.size() > 0) {

                            for (int patientAlarmIdx = 3; patientAlarmIdx < patientAlarms.size() + 3; patientAlarmIdx++) {
                                PatientAlarmEvent alarmEvent = patientAlarms.get(patientAlarmIdx - 3);

                                // 序号
                                sheet2.addCell(new Label(0, patientAlarmIdx, "" + (patientAlarmIdx - 2), centeredFormat));

                                // 记录时间
                                sheet2.addCell(new Label(1, patientAlarmIdx, formatDisplayTimestamp(alarmEvent.timestamp), centeredFormat));

                                // 记录值 (mmol/L)
                                sheet2.addCell(new Label(2, patientAlarmIdx, String.format("%.2f", alarmEvent.bgReading), numberFormat));

                                // 记录值 (mg/dL)
                                sheet2.addCell(new Label(3, patientAlarmIdx, ((int)(Math.ceil(alarmEvent.bgReading * 18.0)))+"", numberFormat));

                                // 事件
                                String alarmMode;
                                // alarmType 0 to 3 map to the urgent low, low, high and sensor
                                // fault strings; any other value gets the platform's untitled
                                // string. Listing default first doesn't change which case matches.
                                switch (alarmEvent.alarmType) {
                                    default:
                                        alarmMode = context.getString(android.R.string.untitled);
                                        break;
                                    case 0:
                                        alarmMode = context.getString(R.string.urgent_low_event);
                                        break;
                                    case 1:
                                        alarmMode = context.getString(R.string.low_event);
                                        break;
                                    case 2:
                                        alarmMode = context.getString(R.string.high_event);
                                        break;
                                    case 3:
                                        alarmMode = context.getString(R.string.sensor_fault_notification);
                                        break;

                                }
                                sheet2.addCell(new Label(4, patientAlarmIdx, alarmMode, textFormat));

                                // 暂停时长
                                sheet2.addCell(new Label(5, patientAlarmIdx, alarmEvent.snoozeDuration + "", numberFormat));
                            }

                        }

                        // Diet, movement, insulin and medication sheets share one layout: row n
                        // holds list item n - 1 under the header on row 0, with time, type name
                        // and amount in columns 0 to 2.
                        if (patientCarbsEvents != null && patientCarbsEvents.size() > 0) {

                            for (int task_id = 1; task_id < patientCarbsEvents.size() + 1; task_id++) {
                                PatientCarbsEvent patientCarbsEvent = patientCarbsEvents.get(task_id - 1);

                                sheet3.addCell(new Label(0, task_id, formatDisplayTimestamp(patientCarbsEvent.timestamp), centeredFormat));
                                sheet3.addCell(new Label(1, task_id, patientCarbsEvent.mealTypeName, textFormat));
                                sheet3.addCell(new Label(2, task_id, patientCarbsEvent.carbs + "", numberFormat));
                                // Column 3 gets an empty cell carrying textFormat's thin border.
                                sheet3.addCell(new Label(3, task_id, "", textFormat));
                            }

                        }

                        // Sports events go to sheet4, the movement sheet, with steps in the amount
                        // column.
                        if (sportsEvent != null && sportsEvent.size() > 0) {

                            for (int task_id = 1; task_id < sportsEvent.size() + 1; task_id++) {
                                PatientSportsEvent patientSportsEvent = sportsEvent.get(task_id - 1);

                                sheet4.addCell(new Label(0, task_id, formatDisplayTimestamp(patientSportsEvent.timestamp), centeredFormat));
                                sheet4.addCell(new Label(1, task_id, patientSportsEvent.sportTypeName, textFormat));
                                sheet4.addCell(new Label(2, task_id, patientSportsEvent.steps + "", numberFormat));
                                sheet4.addCell(new Label(3, task_id, "", textFormat));

                            }

                        }


                        // Insulin events go to sheet5 with their value in the amount column.
                        if (insulinEvents != null && insulinEvents.size() > 0) {

                            for (int task_id = 1; task_id < insulinEvents.size() + 1; task_id++) {//xuhao
                                PatientInsulinEvent insulinEvent = insulinEvents.get(task_id - 1);

                                sheet5.addCell(new Label(0, task_id, formatDisplayTimestamp(insulinEvent.timestamp), centeredFormat));
                                sheet5.addCell(new Label(1, task_id, insulinEvent.insulinTypeName, textFormat));
                                sheet5.addCell(new Label(2, task_id, insulinEvent.value + "", numberFormat));
                                sheet5.addCell(new Label(3, task_id, "", textFormat));

                            }

                        }

                        // Medication events go to sheet6 with their amount in column 2.
                        if (patientMedicationEvent != null && patientMedicationEvent.size() > 0) {

                            for (int task_id = 1; task_id < patientMedicationEvent.size() + 1; task_id++) {
                                PatientMedicationEvent medicationEvent = patientMedicationEvent.get(task_id - 1);

                                sheet6.addCell(new Label(0, task_id, formatDisplayTimestamp(medicationEvent.timestamp), centeredFormat));
                                sheet6.addCell(new Label(1, task_id, medicationEvent.medicationTypeName, textFormat));
                                sheet6.addCell(new Label(2, task_id, medicationEvent.amount + "", numberFormat));
                                sheet6.addCell(new Label(3, task_id, "", textFormat));

                            }
                        }

                        // BG records without calibration go to sheet7 under its row-0 header:
                        // time, the value with two decimals, and the same rounded-up mg/dL
                        // conversion used for readings.
                        if (patientNoCalibrationBgList != null && patientNoCalibrationBgList.size() > 0) {
                            for (int val = 1; val < patientNoCalibrationBgList.size() + 1; val++) {
                                PatientNoCalibrationBg patientNoCalibrationBg = patientNoCalibrationBgList.get(val - 1);

                                // 记录时间
                                sheet7.addCell(new Label(0, val, formatDisplayTimestamp(patientNoCalibrationBg.timestamp), centeredFormat));

                                // 记录值 (mmol/L)
                                sheet7.addCell(new Label(1, val, String.format("%.2f", patientNoCalibrationBg.amount), numberFormat));

                                sheet7.addCell(new Label(2, val, ((int)(Math.ceil(patientNoCalibrationBg.amount * 18.0)))+"", numberFormat));
                            }
                        }

                        // write() replaces the file contents with the copy, template cells
                        // included, and close() then releases the writable copy.
                        book.write();
                        book.close();
                        } finally {
                            // The source workbook and its stream are closed even if writing
                            // failed; workbook is still null when getWorkbook itself threw.
                            if (workbook != null) {
                                workbook.close();
                            }
                            inputStream.close();
                        }

                        Log.d("jsmith", "export completed!");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Query failures and exceptions from the writer land here and are only
                        // printed; the caller is not told the export failed.
                        throwable.printStackTrace();
                    }
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /**
     * Builds every font and cell format and assigns them to the static fields. Header formats use
     * bold Arial 10, centered, on turquoise, green, yellow or gold; body formats use Arial 12;
     * each format has a thin border on all sides. A WriteException is printed and skips the
     * remaining assignments, leaving those fields at their previous values, which are null on the
     * first call.
     */
    public static void initCellStyles() {

        try {
            defaultFont = new WritableFont(WritableFont.ARIAL, 12);
            turquoiseFormat = new WritableCellFormat(defaultFont);
            turquoiseFormat.setBackground(Colour.TURQUOISE);
            turquoiseFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            boldHeaderFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            turquoiseHeaderFormat = new WritableCellFormat(boldHeaderFont);
            turquoiseHeaderFormat.setAlignment(Alignment.CENTRE);
            turquoiseHeaderFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            turquoiseHeaderFormat.setBackground(Colour.TURQUOISE);

            regularFont = new WritableFont(WritableFont.ARIAL, 12);
            greenFormat = new WritableCellFormat(regularFont);
            // 背景颜色
            greenFormat.setBackground(Colour.BRIGHT_GREEN);
            greenFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            boldSmallFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            centerGreenFormat = new WritableCellFormat(boldSmallFont);
            centerGreenFormat.setAlignment(Alignment.CENTRE);
            centerGreenFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            centerGreenFormat.setBackground(Colour.BRIGHT_GREEN);

            yellowBodyFont = new WritableFont(WritableFont.ARIAL, 12);
            yellowFormat = new WritableCellFormat(yellowBodyFont);
            yellowFormat.setBackground(Colour.YELLOW);
            yellowFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            yellowHeaderFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            yellowHeaderFormat = new WritableCellFormat(yellowHeaderFont);
            yellowHeaderFormat.setAlignment(Alignment.CENTRE);
            yellowHeaderFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            yellowHeaderFormat.setBackground(Colour.YELLOW);

            goldHeaderFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
            goldHeaderFormat = new WritableCellFormat(goldHeaderFont);
            goldHeaderFormat.setAlignment(Alignment.CENTRE);
            goldHeaderFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            goldHeaderFormat.setBackground(Colour.GOLD);

            // goldCenterFormat reuses goldHeaderFont and centering but has no background colour.
            goldCenterFormat = new WritableCellFormat(goldHeaderFont);
            goldCenterFormat.setAlignment(Alignment.CENTRE);
            goldCenterFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            bodyFont = new WritableFont(WritableFont.ARIAL, 12);
            // textFormat and plainTextFormat are built the same way, as are numberFormat and
            // plainNumberFormat; number cells are right-aligned, and centeredFormat is used for
            // ids and times.
            textFormat = new WritableCellFormat(bodyFont);
            textFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            centeredFormat = new WritableCellFormat(bodyFont);
            centeredFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            centeredFormat.setAlignment(Alignment.CENTRE);

            numberFormat = new WritableCellFormat(bodyFont);
            numberFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            numberFormat.setAlignment(Alignment.RIGHT);

            plainTextFormat = new WritableCellFormat(bodyFont);
            plainTextFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            plainNumberFormat = new WritableCellFormat(bodyFont);
            plainNumberFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            plainNumberFormat.setAlignment(Alignment.RIGHT);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * File-name timestamp with no separators, pattern yyyyMMddHHmmss in the default time zone;
     * epochTime is in milliseconds and is passed to format as a Long.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatFileTimestamp(long epochTime){
        // A new SimpleDateFormat per call means no instance is shared between threads, as
        // SimpleDateFormat keeps mutable state while formatting.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(epochTime);
    }

    /**
     * Display form for every time column in the data sheets; epochTime is in milliseconds and is
     * printed as yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDisplayTimestamp(long epochTime){
        // Called for each row by the exportReadings consumer; building a new formatter per call
        // keeps each call independent of any other thread.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(epochTime);
    }
}
