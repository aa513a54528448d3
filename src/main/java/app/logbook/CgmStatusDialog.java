/*
 * Shows a status dialog for the current CGM sensor session: app version, transmitter and sensor
 * ids, session start, remaining time, last calibration, sensor current and connection state. The
 * constructor inflates and checks every view and fetches the hosting activity's MainViewModel.
 * onCreate fills the static fields from preferences and subscribes to three streams: the service's
 * sensor status, the session row for the stored transmitter and session start, and the newest
 * non-calibration glucose reading. Results are applied on the main thread, and all subscriptions
 * go into one CompositeDisposable that onStop clears.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.appcompat.widget.AppCompatButton;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingCursorTask;
import app.alarm.dao.SensorSessionDaoImpl;
import app.cgm.ble.task.PreferenceUtils;
import app.databinding.CgmStatusDialogLayoutBinding;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CgmStatusDialog extends Dialog {

    public final CgmStatusDialogLayoutBinding binding;
    public final MainViewModel mainViewModel;
    /**
     * Holds every subscription made in onCreate, so onStop can cancel them together.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created anew each time the sensor id field is clicked.
     */
    public SensorIdDialog sensorPickerDialog;

    public CgmStatusDialog(@NonNull Context context) {
        super(context, R.style.InfinovoDialog);
        View root = getLayoutInflater().inflate(R.layout.cgm_status_dialog_layout, null, false);
        // id of the view looked up last, reported when it is missing
        int viewId = R.id.cgm_status_app_version;
        TextView appVersion = root.findViewById(viewId);
        if (appVersion != null) {
            viewId = R.id.cgm_status_connection;
            TextView connection = root.findViewById(viewId);
            if (connection != null) {
                viewId = R.id.cgm_status_days_remaining;
                TextView daysRemaining = root.findViewById(viewId);
                if (daysRemaining != null) {
                    viewId = R.id.cgm_status_last_calibration;
                    TextView lastCalibration = root.findViewById(viewId);
                    if (lastCalibration != null) {
                        viewId = R.id.cgm_status_sensor_current;
                        TextView sensorCurrent = root.findViewById(viewId);
                        if (sensorCurrent != null) {
                            viewId = R.id.cgm_status_sensor_id;
                            TextView sensorId = root.findViewById(viewId);
                            if (sensorId != null) {
                                viewId = R.id.cgm_status_sensor_started;
                                TextView sensorStarted = root.findViewById(viewId);
                                if (sensorStarted != null) {
                                    viewId = R.id.cgm_status_transmitter_id;
                                    TextView transmitterId = root.findViewById(viewId);
                                    if (transmitterId != null) {
                                        viewId = R.id.close_dialog_button;
                                        AppCompatButton closeButton = root.findViewById(viewId);
                                        if (closeButton != null) {
                                            // Reached only when all nine views were found.
                                            binding = new CgmStatusDialogLayoutBinding((LinearLayout) root, appVersion, connection,
                                                    daysRemaining, lastCalibration, sensorCurrent, sensorId, sensorStarted,
                                                    transmitterId, closeButton);
                                            setContentView(root);
                                            // The hosting activity's view model: SingleActivity's
                                            // own, or a new one for the home screen's activity.
                                            mainViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(MainViewModel.class);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup; getResourceName turns the remembered id into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.closeDialogButton.setOnClickListener(new DialogDismissListener(this));

        // Sensor status from the service is handed to SensorStatusTextConsumer.
        disposables.add(mainViewModel.serviceReadySubject
            .switchMap(CGMService::getSensorStatus)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SensorStatusTextConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );

        // "-" is shown when no transmitter id is stored; the session start defaults to 0 seconds.
        String transmitterId = PreferenceUtils.getPreferences(getContext()).getString("transmitter_id_key", "-");
        long sessionStart = PreferenceUtils.getLong(getContext(), "session_start_time", 0);

        binding.cgmStatusTransmitterId.setText(transmitterId);
        String version = "1.3.16(" + "101" + ")";
        binding.cgmStatusAppVersion.setText(version);

        binding.cgmStatusSensorId.setText(PreferenceUtils.getPreferences(getContext()).getString("sensor_id__key", "-"));
        // The picker receives the sensor id text view itself.
        binding.cgmStatusSensorId.setOnClickListener(v -> {
            sensorPickerDialog = new SensorIdDialog(getContext(), binding.cgmStatusSensorId);
            sensorPickerDialog.show();
        });

        // Runs on the io scheduler and applies results on the main thread; each emission of the
        // session list reruns the block below.
        disposables.add(((SensorSessionDaoImpl) InfinovoDb.getInstance(getContext())
                    .getSensorSessionDao())
                    .observeSessions(PreferenceUtils.getTransmitterId(getContext()), PreferenceUtils.getSessionStartSeconds(getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sessionRecords -> {
                        // Only exactly one matching session is shown; an empty or multi-row result
                        // leaves the fields as they are.
                        if(sessionRecords.size() == 1) {
                            long startTime;
                            // Session times are in seconds; a stored start of 0 falls back to the
                            // current time, so the dialog then shows today as the start date.
                            startTime = sessionRecords.get(0).startTime == 0.0 ? TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) : sessionRecords.get(0).startTime;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                            binding.cgmStatusSensorStarted.setText(sdf.format(new Date(startTime * 1000)));
                            // Despite its name this holds the milliseconds left until the session
                            // end derived from the start, and it is zero or negative once that end
                            // has passed.
                            long fifteenDays = GlucoseFormatter.getSessionEndMillis(TimeUnit.SECONDS.toMillis(startTime)) - System.currentTimeMillis();
                            long daysRemaining = TimeUnit.SECONDS.toHours(sessionRecords.get(0).expireTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                            // A calibration time of 0 leaves the last calibration field unchanged;
                            // otherwise seconds are converted to milliseconds for formatting.
                            if(sessionRecords.get(0).calibrationTime != 0) {
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                binding.cgmStatusLastCalibration.setText(sdf2.format(TimeUnit.SECONDS.toMillis(sessionRecords.get(0).calibrationTime)));
                            }

                            // Splits the remaining time into whole days and leftover hours; 2 days
                            // 5 hours 30 minutes gives days 2 and hours 5.
                            int days = (int) TimeUnit.MILLISECONDS.toDays(fifteenDays);
                            int hours = (int) TimeUnit.MILLISECONDS.toHours(fifteenDays - TimeUnit.DAYS.toMillis(days));

                            // The ended-session test comes before the days tests, because a
                            // negative remainder also yields a day count of 0 or less.
                            if(fifteenDays <= 0) {
                                binding.cgmStatusDaysRemaining.setText(getContext().getString(R.string.sensor_session_ended));
                            } else if(days == 0) {
                                // Under one day the hour count is rounded up by adding one, so 3
                                // hours 30 minutes left shows as 4 hours and 20 minutes left as 1
                                // hour.
                                binding.cgmStatusDaysRemaining.setText(getContext().getString(R.string.remaining_hours, hours + 1, getContext().getResources().getQuantityString(R.plurals.hours, hours + 1)));
                            } else if(days < 14) {
                                // From 1 to 13 days both parts are shown with their plural forms,
                                // for example 2 days 5 hours.
                                binding.cgmStatusDaysRemaining.setText(getContext().getString(R.string.sensor_hours_days_remain, days, getContext().getResources().getQuantityString(R.plurals.days, days), hours, getContext().getResources().getQuantityString(R.plurals.hours, hours)));
                            } else {
                                // At 14 days or more only the day count is shown.
                                binding.cgmStatusDaysRemaining.setText(getContext().getString(R.string.home_remaining_days, days));
                                return;
                            }
                        }
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );

        // latest non-calibration reading of the current session
        BgReadingDaoImpl readingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(getContext()).getBgReadingDao();
        // Three placeholders: transmitter id, session start in milliseconds and the row limit.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0 AND transmitterId = ? AND startTime = ? ORDER BY time DESC LIMIT ?", 3);
        // A null id is bound with bindNull rather than passed as a string.
        if (transmitterId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, transmitterId);
        }
        // The preference holds seconds, while the query compares startTime in milliseconds.
        query.bindLong(2, TimeUnit.SECONDS.toMillis(sessionStart));
        // A limit of 1 together with time DESC yields only the newest reading.
        query.bindLong(3, 1);
        // createObservable reruns the query whenever bg_readings_table changes, so the current
        // field follows new readings.
        disposables.add(RxRoom.createObservable(readingDao.database, new String[]{"bg_readings_table"}, new BgReadingCursorTask(readingDao, query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listOfBgReadings -> {
                    List readings = (List) listOfBgReadings;
                    // An empty result leaves the sensor current field unchanged.
                    if(readings.size() > 0) {
                        // Shown with two decimals in the device locale; 12.3456 shows as 12.35, or
                        // as 12,35 where a decimal comma is used.
                        binding.cgmStatusSensorCurrent.setText(String.format(Locale.getDefault(), "%.2f", ((BgReading) readings.get(0)).readingCurrent));
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // clear() disposes every subscription but leaves the container usable for new ones.
        disposables.clear();
    }
}
