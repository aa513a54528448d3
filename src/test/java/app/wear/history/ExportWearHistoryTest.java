/*
 * Checks wear-history export end to end under Robolectric. Sessions and readings are stored
 * through the DAOs, and the home screen is navigated to the export list. One session is exported
 * to an .xls that is read back with jxl, and exported files are shared as content URIs through the
 * app's FileProvider. startActivity resets FileProvider's static root cache and creates the
 * provider so its URIs resolve in each test. closeDb waits for the start-up updates before closing
 * the database, and polling helpers idle the main looper while work runs elsewhere.
 */
package app.wear.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.SensorSessionDao;
import app.model.SessionRecord;

import com.infinovo.android.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import jxl.Sheet;
import jxl.Workbook;

import melsatro.co.uk.infinivocgm.AppLauncher;
import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm.main_fragments.ExportDetailsFragment;
import melsatro.co.uk.infinivocgm.main_fragments.WearHisRecordFragment;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportWearHistoryTest {
    /**
     * Session starts are in seconds; readings carry the same instant in milliseconds.
     */
    static final long START_SECONDS = 1_700_000_000L;

    AppCompatActivity activity;

    @Before
    public void startActivity() throws Exception {
        // FileProvider keeps the roots of each authority in a static cache, which outlives
        // Robolectric's per-test folders: read them from the manifest's paths file again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context app = RuntimeEnvironment.getApplication();
        // Creates the provider from its manifest entry, read with GET_META_DATA so the entry
        // includes its paths metadata. The content URIs it hands out can then be queried in this
        // test.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .getProviderInfo(new ComponentName(app, FileProvider.class), PackageManager.GET_META_DATA));
        // A plain activity that hosts the fragments added by show and records the intents they
        // start.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void closeDb() throws InterruptedException {
        // closing the database while the start-up updates open it deadlocks
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition, then advances the main looper clock by 50 ms and sleeps 20 ms of
        // real time for background threads. Fails once ten seconds pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    <F extends Fragment> F show(F fragment) {
        // commitNow adds the fragment synchronously, so its binding is ready on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static SessionRecord session(String transmitterId, long startSeconds) {
        SessionRecord session = new SessionRecord();
        session.transmitterId = transmitterId;
        session.startTime = startSeconds;
        return session;
    }

    static BgReading reading(String transmitterId, long startSeconds, long time, double value) {
        BgReading reading = new BgReading(time, value);
        reading.transmitterId = transmitterId;
        // The reading's start is the session start scaled to milliseconds, which ties the reading
        // to its session.
        reading.startTime = startSeconds * 1000;
        return reading;
    }

    static View rowOf(RecyclerView list, String transmitterId) {
        // Looks only through the rows currently attached to the list, and returns null when none
        // shows the id.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (transmitterId.equals(((TextView) row.findViewById(R.id.record_transmitter_id)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void settingsExportListsEachSessionAndExportsAndSharesTheOneChosen() throws Exception {
        // T2 starts 86,400 seconds, one day, after T1. T1 gets one reading and T2 gets two, each a
        // minute or two after its session start.
        InfinovoDb db = InfinovoDb.getInstance(activity);
        ((SensorSessionDao) db.getSensorSessionDao()).insert(session("T1", START_SECONDS));
        ((SensorSessionDao) db.getSensorSessionDao()).insert(session("T2", START_SECONDS + 86_400));
        BgReadingDaoImpl readings = (BgReadingDaoImpl) db.getBgReadingDao();
        long t2Start = (START_SECONDS + 86_400) * 1000;
        readings.insertReading(reading("T1", START_SECONDS, START_SECONDS * 1000 + 60_000, 5.0));
        readings.insertReading(reading("T2", START_SECONDS + 86_400, t2Start + 60_000, 6.0));
        readings.insertReading(reading("T2", START_SECONDS + 86_400, t2Start + 120_000, 6.5));

        // Binds the CGM service through the app's own launcher step before the home screen is
        // built.
        AppLauncher.bindCgmService(RuntimeEnvironment.getApplication());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navogation_view)).setSelectedItemId(R.id.navbar_settings);
        shadowOf(Looper.getMainLooper()).idle();
        // Settings, then its export entry, lead to the wear history list, found as the nav host's
        // primary navigation fragment.
        home.findViewById(R.id.exportDataSettingsTitle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WearHisRecordFragment fragment = (WearHisRecordFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView list = fragment.wearHisRecordBinding.recycleWearingRecord;
        // The wait also needs T2's end time text, so that row is complete before its download
        // button is pressed.
        waitFor(() -> list.getChildCount() == 2 && rowOf(list, "T2") != null
                && ((TextView) rowOf(list, "T2").findViewById(R.id.record_end_time)).length() > 0);
        assertNotNull(rowOf(list, "T1"));

        // Pressing T2's download exports only that session and opens a dialog naming the written
        // file.
        rowOf(list, "T2").findViewById(R.id.tv_report_dowload).performClick();

        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        File[] exports = activity.getExternalFilesDir("GlunovoExports").listFiles();
        // Exactly one file exists in the export folder, and the dialog message contains its
        // absolute path.
        assertEquals(1, exports.length);
        String message = ((TextView) done.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(exports[0].getAbsolutePath()));
        // Waits for 9 rows: the seven header rows plus T2's two readings, with T1's reading left
        // out. A partly written file throws and counts as not ready.
        waitFor(() -> {
            try {
                return Workbook.getWorkbook(exports[0]).getSheet(0).getRows() == 9;
            } catch (Exception partialFile) {
                return false;
            }
        });
        Sheet cgm = Workbook.getWorkbook(exports[0]).getSheet(0);
        assertEquals("T2", cgm.getCell(1, 1).getContents());
        assertEquals("6.00", cgm.getCell(3, 7).getContents());
        assertEquals("6.50", cgm.getCell(3, 8).getContents());

        // its OK button hands the workbook to the share chooser through the FileProvider
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(home).getNextStartedActivity();
        // The data and EXTRA_STREAM carry the same URI, whose authority names the provider created
        // in startActivity.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("org.example.infinivocgm.provider", share.getData().getAuthority());
        assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anExportedFileIsSharedThroughTheFileProvider() throws Exception {
        File folder = activity.getExternalFilesDir("GlunovoExports");
        folder.mkdirs();
        File export = new File(folder, "F10T1-20231114221320-20231115101010.xls");
        // A three-byte file named in the export pattern is enough for the export list to show one
        // row.
        java.nio.file.Files.write(export.toPath(), new byte[]{1, 2, 3});

        ExportDetailsFragment fragment = show(new ExportDetailsFragment());
        RecyclerView list = fragment.binding.exportDetailsRecycler;
        waitFor(() -> list.getChildCount() == 1);

        // Pressing the row's exportInfoCopy button starts the share intent checked below.
        list.getChildAt(0).findViewById(R.id.exportInfoCopy).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.ms-excel", share.getType());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = share.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // the provider maps the URI back to the exported file
        try (Cursor file = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(export.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
