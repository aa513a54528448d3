/*
 * Shows a full-screen alarm for the newest active glucose alarm of the current transmitter
 * session, over the lock screen if needed. A Room query turned into LiveData re-runs whenever the
 * patient_alarms_events table changes, and each result redraws the message, the reading and the
 * three snooze choices. Once that list comes back empty the activity closes itself. Picking a
 * snooze button sets snoozeMinutes, which CountdownConsumer reads when the hold on the circle
 * completes. The plain snooze button only uploads the snooze and closes.
 */
package melsatro.co.uk.infinivocgm;

import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.alarm.AlarmNotifier;
import app.alarm.dao.ActiveAlarmsCallable;
import app.alarm.dao.PatientAlarmEventDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.AlarmTracker;
import app.export.excel.GlucoseFormatter;
import app.export.excel.VolumeHelper;
import app.ui.actions.AlarmCircleTouchListener;
import app.ui.actions.NoOpConsumer;
import app.ui.actions.SnoozeAlarmTask;

import com.infinovo.android.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AlarmActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts at 5 and is replaced by the first snooze choice as soon as showSnoozeOptions runs;
     * CountdownConsumer reads it when storing the snooze length and end time.
     */
    public long                 snoozeMinutes = 5;
    /**
     * Newest active alarm from the last non-empty query result. It stays null until the first
     * result arrives, and uploadAlarmEvent does nothing while it is null.
     */
    public PatientAlarmEvent    alarmEvent;

    /**
     * Session start in milliseconds, bound as the startTime filter, so only alarms of this session
     * match.
     */
    public long                 sessionStartMillis = 0;
    public VolumeHelper         volumeHelper;
    public String transmitterId;
    public Button snooze1Button;
    public Button snooze2Button;
    public Button snooze3Button;
    public TextView snoozeDurationLabel;

    /**
     * Shared by all three snooze buttons: it clears the selection, marks the tapped button and
     * copies its tag into snoozeMinutes. The tag is the boxed long set in showSnoozeOptions.
     */
    public View.OnClickListener snoozeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            snooze1Button.setSelected(false);
            snooze2Button.setSelected(false);
            snooze3Button.setSelected(false);

            v.setSelected(true);
            snoozeDurationLabel.setText(getString(R.string.snooze_for_label, v.getTag()));

            snoozeMinutes = (long) v.getTag();
        }
    };

    /**
     * Runs SnoozeAlarmTask on the io scheduler without waiting, so the caller can finish the
     * activity right away. Results are dropped and errors are only printed. Called from the snooze
     * button and from CountdownConsumer.
     */
    public static void uploadAlarmEvent(AlarmActivity alarmActivity){
        if(alarmActivity.alarmEvent != null){
            SnoozeAlarmTask snoozeAlarmTask = new SnoozeAlarmTask(alarmActivity);

            Observable.fromCallable(snoozeAlarmTask)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    NoOpConsumer.instance,
                    Throwable::printStackTrace,
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API 27 and up the activity-level calls replace the window flags used below, so the
        // alarm shows over the lock screen and wakes the display in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            if (keyguardManager != null) {
                keyguardManager.requestDismissKeyguard(this, null);
            }
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_activity_layout);

        // Lets code outside this class reach the activity now in front.
        MyApplication.instance.currentActivity = this;

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The session time is stored in seconds and converted here; for example a stored
        // 1,700,000,000 becomes 1,700,000,000,000 ms, the unit the startTime column is matched
        // against.
        transmitterId = PreferenceUtils.getString(getApplicationContext(), "transmitter_id_key", "");
        sessionStartMillis = TimeUnit.SECONDS.toMillis(PreferenceUtils.getLong(getApplicationContext(), "session_start_time", 0L));

        CircleView circleView = findViewById(R.id.hold_confirm);
        snoozeDurationLabel = findViewById(R.id.snooze_duration_label);
        snooze1Button = findViewById(R.id.snooze_1);
        snooze2Button = findViewById(R.id.snooze_2);
        snooze3Button = findViewById(R.id.snooze_3);

        snooze1Button.setOnClickListener(snoozeClickListener);
        snooze2Button.setOnClickListener(snoozeClickListener);
        snooze3Button.setOnClickListener(snoozeClickListener);


        volumeHelper = VolumeHelper.getInstance(getApplicationContext());
        volumeHelper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Snoozes without the hold gesture: it only uploads and finishes, and stores none of the
        // snooze preferences that CountdownConsumer writes.
        Button sn = findViewById(R.id.alarm_snooze_button);
        sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAlarmEvent(AlarmActivity.this);

                finish();
            }
        });

        // A cold interval, so each subscriber gets its own count from 0 with one tick every 30 ms.
        // CountdownConsumer treats values above 100 as done, which is tick 101, about 3.03 s after
        // subscribing.
        Observable<Long> flowable = Observable.interval(0L, 30L, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation());

        circleView.setOnTouchListener(new AlarmCircleTouchListener(this, flowable, circleView));
        final TextView alarmMessage = findViewById(R.id.alarm_message);
        final TextView bgValue = findViewById(R.id.bg_value);

        // The cast requires getPatientAlarmEventDao to return a PatientAlarmEventDaoImpl.
        PatientAlarmEventDaoImpl alarmDao = (PatientAlarmEventDaoImpl) InfinovoDb.getInstance(this).getPatientAlarmEventDao();

        // Active (not dismissed, not snoozed) alarms of the current transmitter session, newest first
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM patient_alarms_events WHERE isDismissed = 0 AND isSnoozed = 0 AND transmitterId = ? AND startTime = ? ORDER BY timestamp DESC",
                2);
        // SQLite bind indexes start at 1: index 1 is transmitterId and index 2 is startTime.
        if (transmitterId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, transmitterId);
        }
        query.bindLong(2, sessionStartMillis);

        // The invalidation tracker re-runs ActiveAlarmsCallable each time patient_alarms_events
        // changes. Observing with this activity ties delivery to its lifecycle, so no updates
        // arrive after it is destroyed.
        alarmDao.database.getInvalidationTracker().createLiveData(new String[]{"patient_alarms_events"}, false, new ActiveAlarmsCallable(alarmDao, query))
            .observe(this,  new Observer<List<PatientAlarmEvent>>() {
            @Override
            public void onChanged(List<PatientAlarmEvent> items) {
                // Each alarm type uses the long pattern except urgent low, which switches to the
                // short one. Only the first three entries are read, as snooze minute choices.
                long[] vibrateLoopPattern = AlarmNotifier.longVibratePattern;

                // A null result is ignored; only an empty list closes the alarm.
                if(items != null){
                    if(items.size() > 0){
                        // The query sorts by timestamp DESC, so index 0 is the newest active
                        // alarm.
                        alarmEvent = items.get(0);
                        // The tracker is only told about the alarm while the alarm_medio_played
                        // preference is false.
                        if(!PreferenceUtils.getBoolean(getApplicationContext(), "alarm_medio_played", false))
                            AlarmTracker.getInstance().trackAlarm(alarmEvent);
                        // Types 0 to 3 each set their own text. Any other value leaves the
                        // previous text but still updates alarmEvent.
                        switch (items.get(0).alarmType) {
                            case 0: // urgent low
                                alarmMessage.setText(R.string.urgent_low_event);
                                bgValue.setVisibility(View.VISIBLE);
                                bgValue.setTextSize(30);
                                bgValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                // The three glucose cases show the reading in 30 sp bold; only the
                                // sensor fault case swaps it for a 20 sp normal-weight message.
                                bgValue.setText(new GlucoseFormatter.ThresholdFormatter(getApplicationContext(),items.get(0).bgReading).format(true));

                                vibrateLoopPattern = AlarmNotifier.shortVibratePattern;
                                showSnoozeOptions(AlarmActivity.this, vibrateLoopPattern);
                                break;

                            case 1: // low
                                alarmMessage.setText(R.string.low_event);

                                bgValue.setVisibility(View.VISIBLE);
                                bgValue.setTextSize(30);
                                bgValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                bgValue.setText(new GlucoseFormatter.ThresholdFormatter(getApplicationContext(),items.get(0).bgReading).format(true));

                                showSnoozeOptions(AlarmActivity.this, vibrateLoopPattern);
                                break;

                            case 2: // high
                                alarmMessage.setText(R.string.high_event);
                                bgValue.setVisibility(View.VISIBLE);
                                bgValue.setTextSize(30);
                                bgValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                                bgValue.setText(new GlucoseFormatter.ThresholdFormatter(getApplicationContext(),items.get(0).bgReading).format(true));

                                showSnoozeOptions(AlarmActivity.this, vibrateLoopPattern);
                                break;

                            case 3: // sensor fault
                                alarmMessage.setText(R.string.attention_alert);
                                bgValue.setText(getResources().getString(R.string.sensor_fault_alert));
                                bgValue.setTextSize(20);
                                bgValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                                showSnoozeOptions(AlarmActivity.this, vibrateLoopPattern);
                                break;
                        }
                    }
                    else{
                        // No active alarm is left, for example after one is dismissed or snoozed
                        // elsewhere, so the tracker is cleared and the screen closes.
                        AlarmTracker.getInstance().clearAlarm();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Every lookup passes this activity's Resources to GlucoseFormatter, which holds them
     * statically, so formatted readings use this activity's configuration.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        GlucoseFormatter.setResources(res);

        return res;
    }

    /**
     * The array needs at least three entries. Each entry becomes a button label of the number over
     * its plural unit, so an entry of 10 reads "10" and then the plural for 10, and the same value
     * is stored as the button's tag.
     */
    public static void showSnoozeOptions(AlarmActivity alarmActivity, long[] vibrateLoopPattern) {
        alarmActivity.snooze1Button.setText(String.format(Locale.getDefault(), "%d\n%s", vibrateLoopPattern[0], alarmActivity.getResources().getQuantityString(R.plurals.minutes, (int) vibrateLoopPattern[0])));
        alarmActivity.snooze1Button.setTag(vibrateLoopPattern[0]);

        alarmActivity.snooze2Button.setText(String.format(Locale.getDefault(), "%d\n%s", vibrateLoopPattern[1], alarmActivity.getResources().getQuantityString(R.plurals.minutes, (int) vibrateLoopPattern[1])));
        alarmActivity.snooze2Button.setTag(vibrateLoopPattern[1]);

        alarmActivity.snooze3Button.setText(String.format(Locale.getDefault(), "%d\n%s", vibrateLoopPattern[2], alarmActivity.getResources().getQuantityString(R.plurals.minutes, (int) vibrateLoopPattern[2])));
        alarmActivity.snooze3Button.setTag(vibrateLoopPattern[2]);

        // Selects the first choice through snoozeClickListener, so snoozeMinutes and the duration
        // label always match a visible option once an alarm is shown.
        alarmActivity.snooze1Button.performClick();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clear disposes the held subscriptions but keeps the container usable; onStop does the
        // same, so a stopped alarm holds no subscriptions.
        disposables.clear();
    }

    /**
     * Back is consumed so it cannot close the alarm; every key code is logged and the others get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("devlog", "keyPressed: " + keyCode);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        disposables.clear();
    }
}
