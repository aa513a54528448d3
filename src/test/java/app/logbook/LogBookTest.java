/*
 * Drives the log book fragment inside a plain AppCompat activity under Robolectric. Tests add,
 * edit and delete entries through EventEditDialog and the row swipe menu, then check what the list
 * shows and what the database holds. setUp makes the Rx io scheduler run inline, binds a real
 * CGMService for the screen's view model and picks DAY through the fragment's date subject.
 * tearDown restores the Rx hooks and closes the database. Helpers fill the dialog, lay out the
 * list to reach a row's menu buttons, and poll the adapter until the expected rows appear.
 */
package app.logbook;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.infinovo.android.R;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import app.alarm.dao.CarbsEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;
import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;
import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log book screen: events added, edited and deleted through its dialog and swipe menu, and the
 * list of one day.
 */
@RunWith(RobolectricTestRunner.class)
public class LogBookTest {
    /**
     * Every dated entry below falls on this day or one of the next two. Its midnight start is the
     * lower edge that the midnight test checks.
     */
    static final DateTime DAY = new DateTime(2024, 3, 5, 0, 0);
    // editor types: 0 carbs, 1 insulin, 2 medication, 3 sports, 4 BG record
    static final String[] VALUES = {"30", "4.5", "2", "20", "5.6"};
    /**
     * Replacement values for the edit test, indexed by the same editor type as VALUES.
     */
    static final String[] EDITED = {"45", "6.5", "3", "35", "7.2"};

    Application app;
    ActivityController<AppCompatActivity> controller;
    LogBookFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waits for the start-up updates, then closes any database left open by an earlier test
        // before this test builds its screen. Closing during those updates deadlocks.
        DbTestSupport.awaitStartupUpdates();
        DbTestSupport.closeDb();
        // Runs work scheduled on Schedulers.io on the calling thread, so database reads and writes
        // started by the screen finish before the call that started them returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Stores a transmitter id and a session start in the app preferences before the fragment
        // is created. commit writes them before it returns.
        PreferenceUtils.getPreferences(app).edit().putString("transmitter_id_key", "TX1")
                .putLong("session_start_time", 1700000000L).commit();
        // the screen's view model binds the reading service, as in the app
        ServiceController<CGMService> service = Robolectric.buildService(CGMService.class).create();
        // Makes a bindService call for CGMService connect to the binder of the service created
        // just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CGMService.class),
                service.get().onBind(new Intent(app, CGMService.class)));
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity, and the dialogs built on it later,
        // inflate with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        controller.setup();
        fragment = new LogBookFragment();
        // commitNow attaches the fragment synchronously, so its binding and adapter exist when the
        // next line pushes the day.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The list shows only entries of the day last pushed into dateSubject; tests push later
        // days to switch it.
        fragment.dateSubject.onNext(DAY);
    }

    @After
    public void tearDown() {
        // not destroyed: Robolectric reports the unbinding of the cleared view model as a disconnect
        controller.pause().stop();
        // Restores the real io scheduler for the next test.
        RxJavaPlugins.reset();
        DbTestSupport.closeDb();
    }

    /** Fills the event dialog as a user does and saves it. */
    void fillAndSave(EventEditDialog dialog, int type, String value, String dateTime) {
        ((Spinner) dialog.findViewById(R.id.event_type)).setSelection(type);
        // Spinner reports a new selection through a message on the main looper. Idling the looper
        // lets the dialog handle the type change before the value and date are filled in.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.event_dialog_value)).setText(value);
        // The date text is year/month/day then hour:minute, with the hour unpadded, e.g.
        // 2024/03/05 8:00.
        dialog.dateText.setText(dateTime);
        // Save stores the entry only when the input is valid; on bad input the dialog stays open,
        // as the zero-value test checks.
        dialog.findViewById(R.id.save_event_button).performClick();
    }

    void addEvent(int type, String value, String dateTime) {
        // A dialog built with null as its second argument creates a new entry, while the swipe
        // menu's Edit opens the dialog on an existing row.
        EventEditDialog dialog = new EventEditDialog(controller.get(), null);
        dialog.show();
        fillAndSave(dialog, type, value, dateTime);
    }

    /** Adds one event of each kind on DAY, an hour apart from 08:00. */
    void addOneOfEachKind() {
        // Type 0 gets 08:00 and type 4 gets 12:00, so in newest-first order the BG record is row 0
        // and carbs is row 4.
        for (int type = 0; type < VALUES.length; type++) {
            addEvent(type, VALUES[type], "2024/03/05 " + (8 + type) + ":00");
        }
    }

    /** Waits until the screen's list holds the given number of rows, and they pass the check. */
    List<JournalEvent> awaitRows(int count, Predicate<List<JournalEvent>> check) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Copies the adapter's list so the checks see one fixed snapshot while the screen may
            // replace the list.
            List<JournalEvent> rows = new ArrayList<>(fragment.adapter.events);
            // The adapter's list and the RecyclerView's item count must both match, so rows the
            // list view has not yet been told about do not count.
            if (rows.size() == count && fragment.binding.logbookRecycler.getAdapter().getItemCount() == count && check.test(rows)) {
                return rows;
            }
            // Fails with the shown count once ten seconds pass without a match. With count 0 the
            // same loop waits for an emptied list.
            assertTrue("expected " + count + " rows, shown " + rows.size(), System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    List<JournalEvent> awaitRows(int count) throws InterruptedException {
        // Accepts any contents and waits only on the count.
        return awaitRows(count, rows -> true);
    }

    /** Clicks the row's swipe-menu button that shows the given text. */
    void clickMenu(int position, String text) {
        RecyclerView recycler = fragment.binding.logbookRecycler;
        // A RecyclerView creates row views only during layout. The list is therefore measured and
        // laid out at a fixed 1080 by 1920 pixels before a row's view holder is looked up.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // The menu buttons are searched among the direct children of the row view's first child
        // and matched by their text.
        ViewGroup content = (ViewGroup) ((ViewGroup) recycler.findViewHolderForAdapterPosition(position).itemView).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                // Idles so the dialog or list update that the click posts has run before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static double valueOf(JournalEvent event) {
        // BG records keep their glucose value in amount, while the other kinds give theirs through
        // getValue.
        return event instanceof PatientNoCalibrationBg ? ((PatientNoCalibrationBg) event).amount : event.getValue();
    }

    @Test
    public void eventsOfEachKindAddedShowInTheirDayNewestFirst() throws Exception {
        addOneOfEachKind();
        // A carbs entry on the next day; it must stay out of DAY's five rows until that day is
        // picked.
        addEvent(0, "50", "2024/03/06 08:00");

        List<JournalEvent> rows = awaitRows(5);
        assertTrue(rows.get(0) instanceof PatientNoCalibrationBg);
        assertTrue(rows.get(1) instanceof PatientSportsEvent);
        assertTrue(rows.get(2) instanceof PatientMedicationEvent);
        assertTrue(rows.get(3) instanceof PatientInsulinEvent);
        assertTrue(rows.get(4) instanceof PatientCarbsEvent);
        for (int type = 0; type < VALUES.length; type++) {
            // Type t sits at row 4 minus t because the list is newest first: the carbs entry at
            // 08:00 is row 4 and the BG record at 12:00 is row 0.
            assertEquals(Double.parseDouble(VALUES[type]), valueOf(rows.get(4 - type)), 1e-9);
        }
        assertEquals("Breakfast", ((PatientCarbsEvent) rows.get(4)).mealTypeName);
        assertEquals(View.GONE, fragment.binding.logbookNoData.getVisibility());

        // Moving to the next day shows only the 50 carbs entry. The day after shows no rows, which
        // makes the no-data view visible.
        fragment.dateSubject.onNext(DAY.plusDays(1));
        assertEquals(50.0, awaitRows(1).get(0).getValue(), 1e-9);
        fragment.dateSubject.onNext(DAY.plusDays(2));
        awaitRows(0);
        assertEquals(View.VISIBLE, fragment.binding.logbookNoData.getVisibility());
    }

    @Test
    public void filterHidesTheUncheckedKind() throws Exception {
        addOneOfEachKind();
        awaitRows(5);

        // The fragment is handed a bare menu item titled Filter, which opens the filter dialog.
        // Its list is indexed by FilterType ordinals, so clicking the CARBS position unchecks
        // carbs.
        fragment.onOptionsItemSelected(new RoboMenuItem(app).setTitle("Filter"));
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Idled so the shown dialog's list is ready before the item click.
        shadowOf(Looper.getMainLooper()).idle();
        filter.getListView().performItemClick(null, LogBookFragment.FilterType.CARBS.ordinal(), 0);

        for (JournalEvent row : awaitRows(4)) {
            assertTrue(!(row instanceof PatientCarbsEvent));
        }
    }

    @Test
    public void editFromTheSwipeMenuChangesTheSameRow() throws Exception {
        addOneOfEachKind();
        List<JournalEvent> before = awaitRows(5);

        for (int position = 0; position < 5; position++) {
            clickMenu(position, "Edit");
            EventEditDialog dialog = (EventEditDialog) ShadowDialog.getLatestDialog();
            // Positions are newest first, so position 0 is the BG record (type 4) and position 4
            // is carbs (type 0). The date is kept unchanged, so the order does not shift between
            // edits.
            int type = 4 - position;
            fillAndSave(dialog, type, EDITED[type], "2024/03/05 " + (8 + type) + ":00");
        }

        // Waits until the carbs row, the last one edited, reads 45, so every save has reached the
        // list.
        List<JournalEvent> after = awaitRows(5, rows -> valueOf(rows.get(4)) == 45);
        for (int position = 0; position < 5; position++) {
            int type = 4 - position;
            assertEquals(before.get(position).getClass(), after.get(position).getClass());
            assertEquals(Double.parseDouble(EDITED[type]), valueOf(after.get(position)), 1e-9);
        }
        // The same dbId shows the carbs edit updated the stored row instead of adding a new one.
        assertEquals(((PatientCarbsEvent) before.get(4)).dbId, ((PatientCarbsEvent) after.get(4)).dbId);
        // the id is the sync key the server knows the entry by
        assertEquals(((PatientNoCalibrationBg) before.get(0)).id, ((PatientNoCalibrationBg) after.get(0)).id);
        assertEquals(((PatientSportsEvent) before.get(1)).id, ((PatientSportsEvent) after.get(1)).id);
        assertEquals(((PatientMedicationEvent) before.get(2)).id, ((PatientMedicationEvent) after.get(2)).id);
        assertEquals(((PatientInsulinEvent) before.get(3)).id, ((PatientInsulinEvent) after.get(3)).id);
        assertEquals(((PatientCarbsEvent) before.get(4)).id, ((PatientCarbsEvent) after.get(4)).id);
    }

    @Test
    public void entriesOfEachKindAtMidnightShowInThatDay() throws Exception {
        for (int type = 0; type < VALUES.length; type++) {
            // All five entries sit at 00:00, the first instant of DAY, which must count as inside
            // that day.
            addEvent(type, VALUES[type], "2024/03/05 00:00");
        }

        List<JournalEvent> rows = awaitRows(5);
        for (Class<?> kind : new Class<?>[]{PatientCarbsEvent.class, PatientInsulinEvent.class,
                PatientMedicationEvent.class, PatientSportsEvent.class, PatientNoCalibrationBg.class}) {
            assertTrue(kind.getSimpleName(), rows.stream().anyMatch(kind::isInstance));
        }
    }

    @Test
    public void glucoseEditedInMmolUnderACommaLocaleSaves() throws Exception {
        addEvent(4, "5.6", "2024/03/05 08:00");
        awaitRows(1);
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma. The 5.6 already in the edit dialog must
        // still parse when it is saved with only its time changed.
        Locale.setDefault(Locale.GERMANY);
        try {
            clickMenu(0, "Edit");
            EventEditDialog dialog = (EventEditDialog) ShadowDialog.getLatestDialog();
            dialog.dateText.setText("2024/03/05 09:00");
            dialog.findViewById(R.id.save_event_button).performClick();

            // A closed dialog shows the save passed validation; the row's time moving to 09:00
            // shows the change was stored.
            assertTrue(!dialog.isShowing());
            long nine = DAY.withHourOfDay(9).getMillis();
            List<JournalEvent> rows = awaitRows(1, shown -> ((PatientNoCalibrationBg) shown.get(0)).timestamp == nine);
            assertEquals(5.6, valueOf(rows.get(0)), 1e-9);
        } finally {
            // Restores the default locale so later tests parse numbers as before.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void deleteFromTheSwipeMenuRemovesUnsyncedAndFlagsSynced() throws Exception {
        addOneOfEachKind();
        List<JournalEvent> rows = awaitRows(5);
        CarbsEventDaoImpl carbsDao = (CarbsEventDaoImpl) InfinovoDb.getInstance(app).getCarbsEventDao();
        PatientCarbsEvent carbs = (PatientCarbsEvent) rows.get(4);
        // Marks the carbs entry synced through the DAO, then waits until the list shows the flag,
        // so the deletes below act on a synced row.
        carbs.synced = true;
        carbsDao.updateEvent(carbs);
        awaitRows(5, shown -> ((PatientCarbsEvent) shown.get(4)).synced);

        // Deletes row 0 five times, since each deletion moves the next row up to position 0.
        for (int i = 0; i < 5; i++) {
            clickMenu(0, "Delete");
        }

        awaitRows(0);
        // The synced carbs row stays in its table with addOrEditOrDelFlag 2 and synced back at 0.
        // Each unsynced entry is removed from its table.
        assertEquals(1, count("patient_carbs_events WHERE addOrEditOrDelFlag = 2 AND synced = 0"));
        assertEquals(1, count("patient_carbs_events"));
        for (String table : new String[]{"patient_insulin_events", "patient_medication_events", "patient_sports_events", "no_calibration_bg_events"}) {
            assertEquals(table, 0, count(table));
        }
    }

    @Test
    public void zeroAndOutOfRangeValuesKeepTheDialogOpenAndStoreNothing() {
        EventEditDialog dialog = new EventEditDialog(controller.get(), null);
        dialog.show();
        // A carbs value of 0 is refused. So is a glucose value of 30.5 after the same dialog is
        // switched to the BG record type. The value field then carries an error, and neither table
        // gains a row.
        fillAndSave(dialog, 0, "0", "2024/03/05 08:00");
        assertTrue(dialog.isShowing());
        fillAndSave(dialog, 4, "30.5", "2024/03/05 08:00");
        assertTrue(dialog.isShowing());
        assertTrue(((EditText) dialog.findViewById(R.id.event_dialog_value)).getError() != null);
        assertEquals(0, count("patient_carbs_events"));
        assertEquals(0, count("no_calibration_bg_events"));
    }

    int count(String from) {
        // Counts the rows of a table, with an optional WHERE clause, through a raw query; from is
        // joined into the SQL as written.
        android.database.Cursor cursor = InfinovoDb.getInstance(app).query("SELECT COUNT(*) FROM " + from, null);
        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            // Closed in finally so a failed read still releases the cursor.
            cursor.close();
        }
    }
}
