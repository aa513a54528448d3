/*
 * Checks settings screens and dialogs one at a time on a bare Robolectric activity. Each test
 * shows a fragment or builds a dialog and acts on it as a user would. It then reads back the
 * patient settings and flags saved through PreferenceUtils and the text the screen shows. setUp
 * stores a known set of settings (mg/dL, a high alarm of 13.9 mmol/L, the alarm switch fields at
 * 1) and routes Rx io work onto the calling thread. Single tests swap the computation scheduler
 * for a TestScheduler to step time by hand, and tearDown undoes every override. Limits are stored
 * in mmol/L and shown in the chosen unit at 18 mg/dL per mmol/L.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.cgm.ble.task.PreferenceUtils;
import app.logbook.BgLimitPickerDialog;
import app.logbook.PollingGate;
import app.model.SessionRecord;
import app.ui.alert.UnitSettingFragment;
import com.infinovo.android.R;
import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import melsatro.co.uk.infinivocgm.MainActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens' own rules: what a picker, switch or dialog stores in the preferences and
 * what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The activity each test's fragments and dialogs attach to, and the context for the
     * preferences they read and write.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // background work (logs, sessions, restarts) runs at once, inside the test
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.StartupStyle);
        // Reads the current settings and changes only these fields, so the rest keep whatever
        // values the store already gives.
        PatientSettings settings = PreferenceUtils.getPatientSettings(activity);
        settings.unitsOfMeasure = PatientSettings.UNIT_MG;
        settings.highThresholdAlarm = 13.9f;
        settings.alarmAllSwitchStatus = 1;
        settings.threeSwitchStatus = 1;
        settings.highalarmAllSwitchStatus = 1;
        settings.highalarmsSoundEnabled = 1;
        settings.highalarmsVibrateEnabled = 1;
        settings.lowalarmAllSwitchStatus = 1;
        settings.lowalarmsSoundEnabled = 1;
        settings.lowalarmsVibrateEnabled = 1;
        PreferenceUtils.savePatientSettings(activity, settings);
    }

    @After
    public void tearDown() {
        // Clears the io handler set above and any computation handler a test installs, so no
        // scheduler carries into the next test.
        RxJavaPlugins.reset();
    }

    /**
     * Adds the fragment to the activity's content view and commits at once. It then idles the main
     * looper so posted view work has run before the test acts on the returned fragment.
     */
    private <T extends Fragment> T show(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Turns a picker's wheel to index as a user's scroll does, telling its listener. */
    private static void pick(NumberPicker picker, int index) throws Exception {
        // The public setValue does not notify the value-change listener, so the private
        // setValueInternal is called with notify set to true. The index is a position in the
        // picker's options, not the value shown.
        Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValue.setAccessible(true);
        setValue.invoke(picker, index, true);
    }

    @Test
    public void highLimitPickedInMgIsStoredInMmolAndShownInMg() throws Exception {
        // The dialog writes the chosen value with its unit into this view.
        TextView valueView = new TextView(activity);
        // With 1 the pick is stored as highThreshold; with 2, below, as highThresholdAlarm.
        BgLimitPickerDialog dialog = new BgLimitPickerDialog(activity, valueView, 1, true);
        NumberPicker picker = dialog.findViewById(R.id.limit_value_picker);
        // mg/dL choices run from 121 up to the high alarm, ceil(18 * 13.9) = 251
        assertEquals("121", dialog.options[0]);
        assertEquals("251", dialog.options[dialog.options.length - 1]);

        // the stored 10.0 mmol/L stands at 180
        assertEquals("180", dialog.options[picker.getValue()]);

        // Options step by 1 from 121, so index 200 - 121 = 79 is "200".
        pick(picker, 200 - 121);

        // 200 mg/dL is stored as 11.111 mmol/L
        assertEquals(11.111f, PreferenceUtils.getPatientSettings(activity).highThreshold, 0.0001f);
        assertEquals("200 mg/dL", valueView.getText().toString());
        // reopened, the dialog stands on the stored value
        BgLimitPickerDialog again = new BgLimitPickerDialog(activity, valueView, 1, true);
        NumberPicker againPicker = again.findViewById(R.id.limit_value_picker);
        assertEquals("200", again.options[againPicker.getValue()]);

        // a high alarm of 300 mg/dL is stored as 16.666 mmol/L
        BgLimitPickerDialog alarm = new BgLimitPickerDialog(activity, valueView, 2, true);
        // With the high limit now 200, the alarm choices start at 200, so index 100 is 300; 300 /
        // 18 = 16.666.
        pick(alarm.findViewById(R.id.limit_value_picker), 300 - 200);
        assertEquals(16.666f, PreferenceUtils.getPatientSettings(activity).highThresholdAlarm, 0.0001f);
        // switched to mmol/L, both dialogs stand on the stored values to one decimal
        PatientSettings settings = PreferenceUtils.getPatientSettings(activity);
        // Only the unit changes; both stored thresholds stay in mmol/L.
        settings.unitsOfMeasure = PatientSettings.UNIT_MMOL;
        PreferenceUtils.savePatientSettings(activity, settings);
        BgLimitPickerDialog high = new BgLimitPickerDialog(activity, valueView, 1, true);
        // 11.111 rounds to 11.1 and, below, 16.666 to 16.7, each matched against the option the
        // picker stands on.
        assertEquals("11.1", high.options[((NumberPicker) high.findViewById(R.id.limit_value_picker)).getValue()]);
        BgLimitPickerDialog highAlarm = new BgLimitPickerDialog(activity, valueView, 2, true);
        assertEquals("16.7", highAlarm.options[((NumberPicker) highAlarm.findViewById(R.id.limit_value_picker)).getValue()]);
    }

    @Test
    public void alarmSwitchesAndUnitAreSavedFromTheAlarmScreen() {
        // setUp left every low-alarm field at 1.
        AlarmsAndAlertSettingFragment fragment = show(new AlarmsAndAlertSettingFragment());

        fragment.binding.lowNoteAllCheckBox.performClick();
        // The click turns the low-alarm master switch from 1 to 0 and disables the sound box, yet
        // the stored sound flag keeps its 1.
        assertEquals(0, (int) PreferenceUtils.getPatientSettings(activity).lowalarmAllSwitchStatus);
        assertFalse(fragment.binding.lowNoteSoundCheckBox.isEnabled());
        assertEquals(1, (int) PreferenceUtils.getPatientSettings(activity).lowalarmsSoundEnabled);

        fragment.binding.unitRadioGroup.check(R.id.radio_mmol);
        // Checking the radio stores the unit at once, with no save step, and sets the
        // unit_setting_statue flag.
        assertEquals(PatientSettings.UNIT_MMOL, PreferenceUtils.getPatientSettings(activity).unitsOfMeasure);
        assertTrue(PreferenceUtils.getBoolean(activity, "unit_setting_statue", false));
        // The limit label carries the unit in full-width parentheses.
        assertTrue(fragment.binding.highLimitLable.getText().toString().endsWith("（mmol/L）"));
    }

    @Test
    public void unitPickerStoresTheChosenUnitOrNone() throws Exception {
        UnitSettingFragment fragment = show(new UnitSettingFragment());

        // Index 1 stores mmol/L and sets the flag.
        pick(fragment.unitBinding.unitValuePicker, 1);
        assertEquals(PatientSettings.UNIT_MMOL, PreferenceUtils.getPatientSettings(activity).unitsOfMeasure);
        assertTrue(PreferenceUtils.getBoolean(activity, "unit_setting_statue", false));

        pick(fragment.unitBinding.unitValuePicker, 0);
        // Index 0 stores unit code 2 and clears the flag; reading it with a default of true proves
        // false was written.
        assertEquals(2, PreferenceUtils.getPatientSettings(activity).unitsOfMeasure);
        assertFalse(PreferenceUtils.getBoolean(activity, "unit_setting_statue", true));
    }

    @Test
    public void forceDisconnectOfferedAtTickTenClearsTheStoredTransmitter() {
        TestScheduler scheduler = new TestScheduler();
        // Only the computation scheduler goes to the TestScheduler, so the countdown moves only
        // when the test advances time, while io work stays on the trampoline from setUp.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // no transmitter service runs here: its binding is refused
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, CGMService.class));
        // Stored ids that the force-disconnect click is expected to clear.
        PreferenceUtils.putString(activity, "transmitter_id_key", "T1");
        PreferenceUtils.putString(activity, "sensor_id__key", "S1");
        SettingsFragment fragment = show(new SettingsFragment());

        // a status still awaited starts the count, a tick a second from 0: 10 comes after 11 s
        fragment.connectionStatusSubject.onNext(true);
        // At 10 s the ticks have reached only 9, so the progress bar still shows and no reset is
        // pending.
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
        // Runs any work posted to the main looper before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.viewBinding.progressBar.getVisibility());
        assertFalse(fragment.pendingTransmitterReset);
        // The eleventh second brings tick 10: the wait ends, the bar hides and the transmitter
        // button becomes an enabled force-disconnect action.
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.viewBinding.progressBar.getVisibility());
        assertTrue(fragment.viewBinding.transmitterButton.isEnabled());
        assertEquals(activity.getString(R.string.info_force_disconnect), fragment.viewBinding.transmitterButton.getText().toString());

        // The binding was refused, so the fragment holds no service; a Robolectric-built
        // CGMService is set for the click to use.
        fragment.cgmService = Robolectric.buildService(CGMService.class).get();
        fragment.viewBinding.transmitterButton.performClick();
        // With a default of "", these checks pass whether the keys were emptied or removed.
        assertEquals("", PreferenceUtils.getString(activity, "transmitter_id_key", ""));
        assertEquals("", PreferenceUtils.getString(activity, "sensor_id__key", ""));
    }

    @Test
    public void transmitterInfoShowsTheStoredIdsAndTheTimeLeftInTheSession() throws Exception {
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, CGMService.class));
        // Session start in whole seconds, two days before now.
        long start = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.DAYS.toSeconds(2);
        PreferenceUtils.putString(activity, "transmitter_id_key", "T1");
        PreferenceUtils.putString(activity, "sensor_id__key", "S1");
        PreferenceUtils.putLong(activity, "session_start_time", start);
        SessionRecord session = new SessionRecord();
        session.transmitterId = "T1";
        session.startTime = start;
        // A session row with the same transmitter and start, which the screen reads back.
        InfinovoDb.getInstance(activity).getSensorSessionDao().insert(session);

        TransmitterInfoFragment fragment = show(new TransmitterInfoFragment());
        TextView remaining = fragment.transmitterInfoBinding.remainingUsage;
        // the session's row comes from the database's thread
        for (int i = 0; i < 200 && remaining.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("T1", fragment.transmitterInfoBinding.serialNumberValue.getText().toString());
        assertEquals("S1", fragment.transmitterInfoBinding.sensorIdValue.getText().toString());
        // a session lasts 15 days: 13 days less a moment are left, shown as whole days and hours
        assertEquals("12 days 23 hours remaining", remaining.getText().toString());
    }

    @Test
    public void logoutForgetsTheAccountAndStartsOver() {
        LoginRequestResponse details = new LoginRequestResponse();
        details.firstName = "Ann";
        details.lastName = "Lee";
        PreferenceUtils.saveLoginDetails(activity, details);
        PreferenceUtils.putString(activity, "http_token_key", "token");
        LogoutFragment fragment = show(new LogoutFragment());
        // First and last name are shown joined by a space.
        assertEquals("Ann Lee", ((TextView) fragment.getView().findViewById(R.id.patient_name)).getText().toString());

        fragment.getView().findViewById(R.id.logout_button).performClick();

        // Logout clears the token, forgets the login details, finishes the activity and starts
        // MainActivity.
        assertEquals("", PreferenceUtils.getString(activity, "http_token_key", ""));
        assertNull(PreferenceUtils.getLoginResponse(activity));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectionProgressTicksEndAtTen() {
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // PollingGate applied to true gives the tick stream; the cast is unchecked.
        TestObserver<Object> ticks = ((Observable<Object>) PollingGate.INSTANCE.apply(true)).test();

        // 30 s is well past the 11 s the last tick needs, so the stream has had time to complete.
        scheduler.advanceTimeBy(30, TimeUnit.SECONDS);

        // Exactly 0 to 10 arrive, and the stream then completes rather than running on; applied to
        // false it emits nothing and completes at once.
        ticks.assertValues(0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L).assertComplete();
        ((Observable<Object>) PollingGate.INSTANCE.apply(false)).test().assertNoValues().assertComplete();
    }
}
