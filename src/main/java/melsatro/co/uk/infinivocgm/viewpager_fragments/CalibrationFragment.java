/*
 * Lets the user type a blood glucose value, checks and converts it, and sends it to the sensor
 * through CGMService, while keeping the input enabled or disabled to match the sensor session.
 * onActivityCreated fetches the shared MainViewModel, onCreateView builds the binding, and
 * onViewCreated wires input filtering and the send button. onResume subscribes to the service
 * stream and to a Room query of recent readings, and onPause clears those subscriptions. The flags
 * calibrationDue, historyAllowed, updateCheckPending and quickChangeAllowed are shared state that
 * updateControls reads to choose the enabled state and the hint text. sendCalibration locks the
 * controls, starts a two-minute timer, and runs a chain from the session row to the result and
 * error handlers; resetCalibrationState unlocks the controls again.
 */
package melsatro.co.uk.infinivocgm.viewpager_fragments;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import com.infinovo.android.R;

import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingQueryA;
import app.alarm.dao.SensorSessionDaoImpl;
import app.model.SessionRecord;
import app.cgm.ble.task.PreferenceUtils;
import app.databinding.CalibrationFragmentBinding;
import app.export.excel.GlucoseFormatter;
import app.sensor.setup.CalibrationBluetoothHandler;
import app.sensor.setup.CalibrationErrorHandler;
import app.sensor.setup.CalibrationIndexLoader;
import app.sensor.setup.CalibrationResultHandler;
import app.sensor.setup.CalibrationSensorStarter;
import app.sensor.setup.CalibrationStartHandler;
import app.sensor.setup.CalibrationStatusHandler;
import app.sensor.setup.CalibrationTrendMapper;
import app.sensor.setup.CalibrationValidityCheck;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalibrationFragment extends Fragment {
    public static final int defaultIndex = 0;
    /**
     * Assigned in onCreateView; every other method reaches the views through it, so none of them
     * may run before onCreateView has returned.
     */
    public CalibrationFragmentBinding binding;
        public MainViewModel mainViewModel;
        public CGMService cgmService;
        /**
         * Holds every subscription made in onResume and sendCalibration. onPause clears it, which
         * disposes them all and leaves the container usable for the next onResume.
         */
        public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The two-minute timer subscription from sendCalibration. It is also added to disposables, so
     * both onPause and resetCalibrationState can end it.
     */
    public Disposable requestDisposable;
        /**
         * sendCalibration sets this back to 0 at the start of every send attempt.
         */
        public int pendingCount = 0;

        /**
         * Cleared only by the reading check in onResume. A false value disables input and selects the
         * non-due hints in updateControls.
         */
        public boolean calibrationDue = true;
        /**
         * A false value disables the input in updateControls whatever calibrationDue holds.
         */
        public boolean historyAllowed = true;
        /**
         * When false, updateControls shows the system_update_check_cali hint; this check comes
         * before quickChangeAllowed.
         */
        public boolean updateCheckPending = true;
        /**
         * When false and updateCheckPending is true, updateControls shows the
         * bg_quick_change_cali_alert hint.
         */
        public boolean quickChangeAllowed = true;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            // onResume and sendCalibration read mainViewModel, so it must be assigned before either of
            // them runs.
            super.onActivityCreated(savedInstanceState);
            // Scoping the provider to the activity makes the fragment share the activity's
            // MainViewModel instance and its serviceReadySubject instead of creating its own.
            this.mainViewModel = new ViewModelProvider(this.getActivity())
                    .get(MainViewModel.class);
        }

        @Nullable
        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater,
                @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            // The inflater that was passed in is replaced by the fragment's own, and the layout is
            // inflated with no parent, so the container is not used at all.
            inflater = this.getLayoutInflater();
            View view = inflater.inflate(R.layout.calibration_fragment_layout, null, false);
            // id always holds the ID of the view being looked up. If a lookup returns null, the
            // exception below names that view; for example, a missing logo_image leaves id at
            // R.id.logo_image.
            int id = R.id.calibration_hint;

            TextView calibrationHint = view.findViewById(R.id.calibration_hint);
            if (calibrationHint != null) {
                id = R.id.calibration_label;
                EditText calibrationLabel = view.findViewById(R.id.calibration_label);
                if (calibrationLabel != null) {
                    id = R.id.calibration_label_group;
                    ConstraintLayout calibrationLabelGroup = view.findViewById(R.id.calibration_label_group);
                    if (calibrationLabelGroup != null) {
                        id = R.id.calibration_label_units;
                        TextView calibrationLabelUnits = view.findViewById(R.id.calibration_label_units);
                        if (calibrationLabelUnits != null) {
                            id = R.id.calibration_process_alert;
                            TextView calibrationProcessAlert = view.findViewById(R.id.calibration_process_alert);
                            if (calibrationProcessAlert != null) {
                                id = R.id.calibration_time_hint;
                                TextView calibrationTimeHint = view.findViewById(R.id.calibration_time_hint);
                                if (calibrationTimeHint != null) {
                                    id = R.id.logo_image;
                                    ImageView logoImage = view.findViewById(R.id.logo_image);
                                    if (logoImage != null) {
                                        id = R.id.progress_bar;
                                        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                                        if (progressBar != null) {
                                            id = R.id.send_calibration_button;
                                            Button sendCalibrationButton = view.findViewById(R.id.send_calibration_button);
                                            if (sendCalibrationButton != null) {
                                                id = R.id.transmitter_id_label;
                                                TextView transmitterIdLabel = view.findViewById(R.id.transmitter_id_label);
                                                if (transmitterIdLabel != null) {
                                                    id = R.id.transmitter_id_title;
                                                    TextView transmitterIdTitle = view.findViewById(R.id.transmitter_id_title);
                                                    if (transmitterIdTitle != null) {
                                                        // The cast requires the layout's root to be a
                                                        // ScrollView; any other root type throws
                                                        // ClassCastException here.
                                                        binding = new CalibrationFragmentBinding((ScrollView) view,
                                                                calibrationHint,
                                                                calibrationLabel,
                                                                calibrationLabelGroup,
                                                                calibrationLabelUnits,
                                                                calibrationProcessAlert,
                                                                calibrationTimeHint,
                                                                logoImage,
                                                                progressBar,
                                                                sendCalibrationButton,
                                                                transmitterIdLabel,
                                                                transmitterIdTitle);
                                                        return view;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when one of the eleven lookups above returned null.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        @Override
        public void onPause() {
            super.onPause();
            // Disposing here also cancels the two-minute timer and the send chain, so a
            // calibration that is still running is abandoned when the page pauses.
            this.disposables.clear();
            // A visible progress bar means a send was in flight. Its doOnComplete reset can no
            // longer run, so the controls are unlocked here instead.
            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                resetCalibrationState();
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            CompositeDisposable disposables = this.disposables;
            Observable<CGMService> serviceReadySubject = this.mainViewModel.serviceReadySubject;
            // Each emission stores the service and adds two more subscriptions. A later emission
            // adds a further pair and does not remove the earlier one.
            Consumer<CGMService> onNext = cgmService -> {
                this.cgmService = cgmService;
                Log.i("CalibrationFragment", "getSensorStatus CalibrationFragment");

                // The status request runs on the io scheduler and its result reaches
                // CalibrationStatusHandler on the main thread. Errors go to RxJava's default
                // handler, Functions.ERROR_CONSUMER.
                this.disposables.add(this.cgmService.getSensorStatus()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CalibrationStatusHandler(this),
                                Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

                // switchMap always follows the newest service's Bluetooth stream. startWith makes
                // the handler first receive true before any real state arrives.
                this.disposables.add(this.mainViewModel.serviceReadySubject.switchMap(CGMService::observeBluetoothEnabled)
                        .startWith(Boolean.TRUE)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CalibrationBluetoothHandler(this),
                                Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
            };
            disposables.add(serviceReadySubject.subscribe(onNext,
                    Functions.ERROR_CONSUMER,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()));

            CompositeDisposable warningDisposables = this.disposables;

            // 1. Calculate the timestamp for (Now - 4 hours)
            long frozenTime = System.currentTimeMillis();
            // Example: if now is 1,000,000,000,000 ms, subtracting 14,400,000 ms gives a lower
            // bound of 999,985,600,000.
            long fourHoursAgo = frozenTime - TimeUnit.HOURS.toMillis(4);

            String transmitterId = PreferenceUtils.getTransmitterId(this.getContext());
            long sessionStartTime = PreferenceUtils.getSessionStartSeconds(this.getContext());

            // 2. Observe the non-calibration readings of this session since then
            BgReadingDaoImpl readingDao = (BgReadingDaoImpl) InfinovoDb.getInstance(this.getContext())
                    .getBgReadingDao();
            // The query has four placeholders, bound in order below: lower time bound, upper time
            // bound, transmitter id and session start.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE isCalibration = 0  AND time > ? AND time < ? AND transmitterId = ? AND startTime = ? ORDER BY time ASC",
                    4);
            query.bindLong(1, fourHoursAgo);
            // With Long.MAX_VALUE as the upper bound, the time < ? condition keeps every row after
            // the lower bound.
            query.bindLong(2, Long.MAX_VALUE);
            // A null transmitter id takes the separate bindNull(3) call instead of binding a string.
            if (transmitterId == null) {
                query.bindNull(3);
            } else {
                query.bindString(3, transmitterId);
            }
            query.bindLong(4, sessionStartTime);

            // 3. Subscribe and perform logic
            warningDisposables.add(RxRoom.createObservable(readingDao.database, new String[]{"bg_readings_table"},
                            new BgReadingQueryA(readingDao, query))
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object originalSessionData) {
                            // fromCallable runs the validity check only when each list arrives, on
                            // the io scheduler set further down.
                            return Observable.fromCallable(new CalibrationValidityCheck((List) originalSessionData));
                        }
                    })

                    .flatMap(new CalibrationTrendMapper(this))

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isDue -> {
                        // Every result is stored, but only a false one updates the controls
                        // straight away; a true result leaves the screen as it is.
                        this.calibrationDue = (Boolean) isDue;
                        if (!this.calibrationDue) {
                            updateControls(this, 4);
                        }
                    }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Initialize units and set the calibration edit field for accordingly inputs type.
        int units_preset = PreferenceUtils.getUnitSettings(this.getContext()).
                unitsOfMeasure;
        // A value of 1 allows whole numbers only, and any other value also allows a decimal point.
        if(units_preset == 1)
        {
            // mg/dL
            this.binding.calibrationLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else
        {
            // mmol/L
            this.binding.calibrationLabel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // The click delegates to the static sendCalibration, passing this fragment.
        this.binding.sendCalibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCalibration(CalibrationFragment.this);
            }
        });

        binding.calibrationLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every setText below fires onTextChanged again with the corrected text, which
                // then passes these checks without further change.
                String numStr = s.toString();
                //Limit decimal places to 1.
                if (s.toString().contains(".")
                        && s.length() - 1 - numStr.indexOf(".") > 1) {
                    s = numStr.subSequence(0, numStr.indexOf(".") + 1 + 1);
                    binding.calibrationLabel.setText(s);
                    binding.calibrationLabel.setSelection(s.length());
                }
                //Start with the decimal point automatically fill in 0.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    binding.calibrationLabel.setText(s);
                    binding.calibrationLabel.setSelection(2);
                }

                //A leading 0 may only be followed by the decimal point.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        binding.calibrationLabel.setText(s.subSequence(0, 1));
                        binding.calibrationLabel.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.binding.calibrationLabelGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is asked for only when the field actually took focus, so tapping
                // anywhere on the group opens input for the field.
                if (binding.calibrationLabel.requestFocus())
                {
                    InputMethodManager imm = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(binding.calibrationLabel,
                            InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // The label treats 0 as mmol/L and any other value as mg/dL.
        this.binding.calibrationLabelUnits.setText(this.getString(
                units_preset == 0 ?
                R.string.mmol_L : R.string.mg_dL));
    }

    // Enables or disables the calibration controls and shows the hint for the given sensor state
    public static void updateControls(CalibrationFragment fragment, int updateCode)
    {
        // The session row is found by transmitter id and session start seconds and is read
        // synchronously on the calling thread.
        String transmitterId = PreferenceUtils.getTransmitterId(fragment.getActivity());
        long startTime = PreferenceUtils.getSessionStartSeconds(fragment.getActivity());
        SessionRecord record = InfinovoDb.getInstance(fragment.getActivity()).getSensorSessionDao().getSession(transmitterId, startTime);

        // A calibrated session locks the controls and returns before any hint change, so the hint
        // keeps whatever text it already had.
        if (record != null && record.calibrated) {
            fragment.binding.calibrationLabel.setEnabled(false);
            fragment.binding.sendCalibrationButton.setEnabled(false);
            fragment.binding.sendCalibrationButton.setBackgroundColor(fragment.getResources().getColor(R.color.pair_screen_gn_text));
            fragment.binding.calibrationLabelGroup.setBackground(fragment.getResources().
                    getDrawable(R.drawable.button_border_disable));
            return;
        }

        // Disable calibration controls during background history sync
        boolean isGettingHistory = PreferenceUtils.getBoolean(fragment.getContext(), "get_history_data_ing", false);

        // Any one of these three conditions locks the input and the button.
        if (isGettingHistory ||
                !fragment.calibrationDue ||
                 !fragment.historyAllowed) {
            fragment.binding.calibrationLabel.setEnabled(false);
            fragment.binding.sendCalibrationButton.setEnabled(false);
            fragment.binding.sendCalibrationButton.setBackgroundColor(fragment.getResources().getColor(R.color.pair_screen_gn_text));
            fragment.binding.calibrationLabelGroup.setBackground(fragment.getResources().
                    getDrawable(R.drawable.button_border_disable));
        } else {
            fragment.binding.calibrationLabel.setEnabled(true);
            fragment.binding.sendCalibrationButton.setEnabled(true);
            fragment.binding.sendCalibrationButton.setBackgroundColor(fragment.getResources().getColor(R.color.colorAccent));
            fragment.binding.calibrationLabelGroup.setBackground(fragment.getResources().
                    getDrawable(R.drawable.button_border));
        }

        // During a history sync the sync hint takes the place of the hint chosen by updateCode.
        if(isGettingHistory){
            fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
            fragment.binding.calibrationHint.setText(R.string.get_history_data_statue);
            return;
        }

        // With updateCode 0, 3 or 4, if calibration is not due and both updateCheckPending and
        // quickChangeAllowed are true, the hint becomes visible with its earlier text unchanged.
        switch (updateCode) {
            case 0:
                if (fragment.calibrationDue) {
                    fragment.binding.calibrationHint.setVisibility(View.GONE);
                    fragment.binding.calibrationTimeHint.setVisibility(View.GONE);
                    break;
                }
                fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
                // The update-check hint wins over the quick-change hint when both flags are false.
                if (!fragment.updateCheckPending) {
                    fragment.binding.calibrationHint.setText(R.string.system_update_check_cali);
                } else if (!fragment.quickChangeAllowed) {
                    fragment.binding.calibrationHint.setText(R.string.bg_quick_change_cali_alert);
                }
                break;

            case 1:
            case 2:
                fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
                fragment.binding.calibrationHint.setText(R.string.calibration_during_warmup_text);
                break;

            case 3:
                fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
                if (fragment.calibrationDue) {
                    fragment.binding.calibrationHint.setText(R.string.calibration_rmeinder_text);
                } else if(!fragment.updateCheckPending) {
                    fragment.binding.calibrationHint.setText(R.string.system_update_check_cali);
                } else if(!fragment.quickChangeAllowed){
                    fragment.binding.calibrationHint.setText(R.string.bg_quick_change_cali_alert);
                }
                break;

            // This is the code onResume passes when its reading check reports that calibration is not
            // due.
            case 4:
                fragment.binding.calibrationHint.setVisibility(View.VISIBLE);
                if(!fragment.updateCheckPending) {
                    fragment.binding.calibrationHint.setText(R.string.system_update_check_cali);
                } else if(!fragment.quickChangeAllowed){
                    fragment.binding.calibrationHint.setText(R.string.bg_quick_change_cali_alert);
                }
                break;

            default:
                break;
        }
    }

    public static void sendCalibration(CalibrationFragment fragment) {
        fragment.pendingCount = 0;
        int units_preset = PreferenceUtils.getUnitSettings(fragment.getContext()).unitsOfMeasure;

        String calibrationInputStr = fragment.binding.calibrationLabel.getText().toString();

        // An empty field or a lone "." would fail Double.parseDouble below, so both are stopped
        // here with a field error.
        if (calibrationInputStr.isEmpty() || calibrationInputStr.equals(".")) {
            fragment.binding.calibrationLabel.requestFocus();
            fragment.binding.calibrationLabel.setError(fragment.getString(R.string.
                    calibration_empty_alert));
            return;
        }

        // Firmware other than 1.0.9 takes calibration values scaled up by ten
        String software = PreferenceUtils.getString(fragment.getContext(), "transmitter_software", "");
        // An empty string, "-" and "1.0.9" all give a factor of 1, and any other stored version
        // gives 10.
        boolean isCodeOrigin = software != null && !software.equals("") && !software.equals("-") && !software.equals("1.0.9");
        int multiply = isCodeOrigin ? 10 : 1;

        // real_cal_data always ends up at 100 times the value; only calibration_edit_data depends
        // on the factor. Example in mmol/L with 5.5: factor 10 gives 550 and 550, and factor 1
        // gives 55 and 550.
        double calibration_edit_data = (Double.parseDouble(fragment.binding.calibrationLabel.getText().toString())) * 10 * multiply;
        double real_cal_data = calibration_edit_data * (isCodeOrigin ? 1 : 10);

        // Dividing by 18 turns an mg/dL entry into the same scale; for example, 99 mg/dL with
        // factor 1 gives 990 / 18 = 55 and 9900 / 18 = 550.
        if (units_preset == 1) // mg/dL
        {
            calibration_edit_data /= 18;
            real_cal_data /= 18;
        }

        // An entry of 400 mg/dL is sent without the range check
        if (Double.parseDouble(fragment.binding.calibrationLabel.getText().toString()) != 400.0
                || units_preset != 1)
        {
            // The bounds are multiplied by the same factor as the value, so 22 and 222 become 220
            // and 2220 when the factor is 10.
            if (GlucoseFormatter.toMgDl(calibration_edit_data) <
                    22.0 * multiply || GlucoseFormatter.toMgDl(
                    calibration_edit_data) > 222.0 * multiply) {
                String min = new GlucoseFormatter.ThresholdFormatter(fragment.getContext(),
                        2.2).format(false);
                String max = new GlucoseFormatter.ThresholdFormatter(fragment.getContext(),
                        22.2).format(true);

                fragment.binding.calibrationLabel.setError(fragment.getString(R.string.calibration_range_alert,
                        min, max));
                return;
            }
        }

        // Bluetooth and history-sync checks come after range validation, so a bad entry shows a
        // field error before any toast.
        if (!fragment.mainViewModel.getBleStatue()) {
            // Bluetooth is off
            Toast.makeText(
                    fragment.getContext(),
                    R.string.snackbar_ble_off,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        if (PreferenceUtils.getBoolean(fragment.getContext(), "get_history_data_ing", false)) {
            Toast.makeText(
                    fragment.getContext(),
                    R.string.get_history_data_statue,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // The cast truncates rather than rounds; for example, 100 mg/dL gives 1000 / 18 = 55.55,
        // which is sent as 55.
        int sendValue = (int) (calibration_edit_data);
        int sendBgValue = (int) (real_cal_data);

        // Before the service has been delivered in onResume, a valid entry does nothing and shows
        // no message.
        if (fragment.cgmService == null) return;

        // The controls stay locked until resetCalibrationState runs.
        fragment.binding.progressBar.setVisibility(View.VISIBLE);
        fragment.binding.calibrationProcessAlert.setVisibility(View.VISIBLE);
        fragment.binding.calibrationLabel.setEnabled(false);
        fragment.binding.sendCalibrationButton.setEnabled(false);

        // These two values come from the "transmitter_id_key" and "session_start_time"
        // preferences, apart from the session lookup below, and are passed to
        // CalibrationIndexLoader.
        final String transmitterID = PreferenceUtils.getPrefs(fragment.getContext()).getString("transmitter_id_key", "");
        long sessionStartTime = PreferenceUtils.getLong(fragment.getContext(), "session_start_time", 0L);

        // Emits a single object after two minutes on the main thread, which triggers
        // CalibrationStartHandler unless the subscription has been disposed by then.
        Observable<Object> calibrationHandshake = Observable.just(new Object())
                .delay(2L, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread());

        fragment.requestDisposable = calibrationHandshake.subscribe(
                new CalibrationStartHandler(fragment),
                Functions.ERROR_CONSUMER,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
        );
        fragment.disposables.add(fragment.requestDisposable);

        // firstOrError takes only the first session emission; if the source ends with none, the
        // error reaches CalibrationErrorHandler.
        Single activeSession = ((SensorSessionDaoImpl) InfinovoDb.getInstance(fragment.getContext())
                .getSensorSessionDao())
                .observeSessions(PreferenceUtils.getTransmitterId(fragment.getContext()), PreferenceUtils.getSessionStartSeconds(fragment.getContext())).firstOrError();
        // The session row is mapped by CalibrationIndexLoader and then sent by
        // CalibrationSensorStarter on the io scheduler. doOnComplete unlocks the controls on
        // completion, after the result handler has had every value.
        fragment.disposables.add(activeSession.toObservable()
                .map(new CalibrationIndexLoader(fragment, transmitterID, sessionStartTime))
                    .flatMap(new CalibrationSensorStarter(fragment, sendValue, sendBgValue))

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(
                            () -> fragment.resetCalibrationState()
                    )
                    .subscribe(
                            new CalibrationResultHandler(fragment),
                            new CalibrationErrorHandler(fragment),
                            Functions.EMPTY_ACTION,
                            Functions.emptyConsumer()
                    )
        );
    }

    /**
     * Undoes the lock set in sendCalibration and cancels the two-minute timer. Calling dispose on
     * an already disposed subscription has no effect, so calling this repeatedly is harmless.
     */
    public final void resetCalibrationState() {
        binding.progressBar.setVisibility(View.GONE);
        binding.calibrationProcessAlert.setVisibility(View.GONE);
        binding.calibrationLabel.setEnabled(true);
        binding.sendCalibrationButton.setEnabled(true);

        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
    }
}
