/*
 * Checks the Excel export of one sensor session under Robolectric. Readings and an alarm event are
 * stored through the DAOs, ExcelExporter writes a template and fills it, and the tests read the
 * resulting .xls back with jxl. The export helper polls the file, because rows may still be
 * missing when exportReadings returns. Each test ends by closing the database after its start-up
 * updates finish. A third test checks the export file name built from the saved login.
 */
package app.export.excel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.model.SessionRecord;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportExcelTest {
    /**
     * Session start times are kept in seconds (see session) while reading start times are in
     * milliseconds. START_MILLIS is the same instant scaled by 1000, and it ties each reading to
     * the session.
     */
    static final long START_SECONDS = 1_700_000_000L;
    static final long START_MILLIS = START_SECONDS * 1000;

    final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDb() throws InterruptedException {
        // closing the database while the start-up updates open it deadlocks
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
    }

    /**
     * Builds a reading for one transmitter whose startTime equals the session start in
     * milliseconds. A calibration reading gets no row of its own: it fills column 4 of a nearby
     * reading, as the second test checks.
     */
    static BgReading reading(String transmitterId, long time, double value, boolean calibration) {
        BgReading reading = new BgReading(time, value);
        reading.transmitterId = transmitterId;
        reading.startTime = START_MILLIS;
        reading.isCalibration = calibration;
        return reading;
    }

    /** Writes the template, fills it as the wear-history export does, and waits for the rows. */
    static Sheet export(Context context, SessionRecord session, int expectedRows, int sheet) throws Exception {
        File folder = context.getExternalFilesDir("GlunovoExports");
        folder.mkdirs();
        // The template is written under the folder path with a trailing slash and the base name
        // export. exportReadings then writes into export.xls in that same folder, so the two lines
        // must agree on the name.
        ExcelExporter.writeWorkbookTemplate(folder.getPath() + "/", "export", context, session);
        String path = folder.getPath() + "/export.xls";
        ExcelExporter.exportReadings(path, context, session.transmitterId, START_MILLIS);
        // Polls for up to ten seconds. A file read while it is still being written throws, and
        // that is ignored until the deadline. After the deadline the sheet is returned even if it
        // is short, so the caller's row-count assertion reports the shortfall.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try {
                Sheet s = Workbook.getWorkbook(new File(path)).getSheet(sheet);
                if (s.getRows() >= expectedRows || System.currentTimeMillis() > deadline) {
                    return s;
                }
            } catch (Exception partialFile) {
                if (System.currentTimeMillis() > deadline) {
                    throw partialFile;
                }
            }
            Thread.sleep(50);
        }
    }

    /**
     * Builds a session whose start, in seconds, matches START_MILLIS, so readings built by reading
     * fall inside it.
     */
    static SessionRecord session(String transmitterId) {
        SessionRecord session = new SessionRecord();
        session.transmitterId = transmitterId;
        session.sensorId = "S-1";
        session.startTime = START_SECONDS;
        return session;
    }

    @Test
    public void readingsOfTheSessionBecomeOneRowEachUnderTheHeaderRows() throws Exception {
        // Switches the saved unit to mg/dL; the event-sheet thresholds checked below are then
        // written in that unit.
        PatientSettings settings = PreferenceUtils.getPatientSettings(context);
        settings.unitsOfMeasure = PatientSettings.UNIT_MG;
        PreferenceUtils.savePatientSettings(context, settings);
        BgReadingDaoImpl dao = (BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao();
        dao.insertReading(reading("T1", START_MILLIS + 60_000, 5.5, false));
        dao.insertReading(reading("T1", START_MILLIS + 120_000, 6.25, false));
        dao.insertReading(reading("T1", START_MILLIS + 180_000, 7.0, false));
        // another transmitter's reading stays out
        dao.insertReading(reading("T2", START_MILLIS + 90_000, 9.0, false));
        // One alarm for T1 at two minutes in, so the event sheet gets a single numbered row under
        // its header.
        PatientAlarmEvent alarm = new PatientAlarmEvent();
        alarm.transmitterId = "T1";
        alarm.startTime = START_MILLIS;
        alarm.timestamp = START_MILLIS + 120_000;
        alarm.bgReading = 3.5;
        ((PatientAlarmEventDaoImpl) InfinovoDb.getInstance(context).getPatientAlarmEventDao()).insertEvent(alarm);

        // Waits for 10 rows, the count when only T1's three readings are exported. The T2 reading
        // at 90 seconds lies inside the same time span but must not add an eleventh row.
        Sheet cgm = export(context, session("T1"), 10, 0);

        // six info rows, the column header, then one row per reading
        assertEquals(10, cgm.getRows());
        // jxl's getCell takes the column first and the row second, so this is column 0 of info row
        // 3.
        assertEquals("Start time", cgm.getCell(0, 3).getContents());
        assertEquals(ExcelExporter.formatDisplayTimestamp(START_MILLIS), cgm.getCell(1, 3).getContents());
        assertEquals("T1", cgm.getCell(1, 1).getContents());
        assertEquals("Glucose (mmol/L)", cgm.getCell(3, 6).getContents());
        assertEquals("5.50", cgm.getCell(3, 7).getContents());
        // Column 5 holds the mg/dL form of each reading as a whole number, while column 3 keeps
        // two decimals. For example, 5.5 shows as 99 and 6.25 as 113.
        assertEquals("99", cgm.getCell(5, 7).getContents());
        assertEquals("6.25", cgm.getCell(3, 8).getContents());
        assertEquals("113", cgm.getCell(5, 8).getContents());
        assertEquals("7.00", cgm.getCell(3, 9).getContents());
        assertEquals(ExcelExporter.formatDisplayTimestamp(START_MILLIS + 180_000), cgm.getCell(2, 9).getContents());

        // the thresholds on the event sheet are written in the user's unit
        Sheet events = Workbook.getWorkbook(new File(context.getExternalFilesDir("GlunovoExports"), "export.xls")).getSheet(1);
        assertEquals("70 mg/dL", events.getCell(1, 1).getContents());
        assertEquals("56 mg/dL", events.getCell(3, 0).getContents());
        assertEquals("Event", events.getCell(4, 2).getContents());
        // the first alarm, under the header, is numbered 1
        assertEquals("1", events.getCell(0, 3).getContents());
    }

    @Test
    public void aCalibrationIsPairedWithTheReadingLessThanThreeMinutesBeforeIt() throws Exception {
        BgReadingDaoImpl dao = (BgReadingDaoImpl) InfinovoDb.getInstance(context).getBgReadingDao();
        dao.insertReading(reading("T1", START_MILLIS + 60_000, 5.0, false));
        dao.insertReading(reading("T1", START_MILLIS + 600_000, 6.0, false));
        dao.insertReading(reading("T1", START_MILLIS + 120_000, 5.2, true));   // 1 min after the first
        dao.insertReading(reading("T1", START_MILLIS + 780_000, 7.0, true));   // exactly 3 min after the second

        // Expects 9 rows: the 7 header rows plus the two plain readings, since the calibrations do
        // not become rows.
        Sheet cgm = export(context, session("T1"), 9, 0);

        assertEquals(9, cgm.getRows());
        // The 5.2 calibration comes one minute after the reading in row 7, so it lands in that
        // row's column 4. The 7.0 calibration is exactly three minutes after the reading in row 8,
        // which is not less than three, so that cell stays empty.
        assertEquals("5.20", cgm.getCell(4, 7).getContents());
        assertEquals("", cgm.getCell(4, 8).getContents());
    }

    @Test
    public void theFileNameCarriesTheMaskedMobileNumberWithoutPunctuation() {
        // With a mobile number saved, the expected name joins F10, the transmitter id and the
        // masked number. The second half clears the number, so the e-mail is used instead: only
        // the part before the at sign, without its dot, ends the name.
        LoginRequestResponse login = new LoginRequestResponse();
        login.mobileNumber = "12345678";
        PreferenceUtils.saveLoginResponse(context, login);
        assertEquals("F10T11278.xls", ExcelExporter.buildExportFileName(context, "T1", ".xls"));

        login.mobileNumber = null;
        login.email = "jo.smith@example.com";
        PreferenceUtils.saveLoginResponse(context, login);
        assertEquals("F10T1josmith.xls", ExcelExporter.buildExportFileName(context, "T1", ".xls"));
    }
}
