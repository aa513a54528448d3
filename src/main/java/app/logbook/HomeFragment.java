/*
 * Drives the home screen of a glucose monitor: the latest reading and trend arrow, the time left
 * on the sensor session, alarm and snooze labels, a chart of readings over a chosen time window,
 * and a single status panel. onCreateView builds the view binding by hand and loads the current
 * session, and onViewCreated configures the chart and the fixed buttons. onResume then subscribes
 * RxJava streams from MainViewModel and the sensor-session DAO, and onPause clears them again.
 * Those streams raise or clear slots in alertFlags and call showStatusForFlags, which shows the
 * lowest raised slot through showStatusForState, while a reading with no alert raised restores the
 * normal layout through applyFragmentState. The time-filter buttons and orientation changes feed
 * timeFilterSubject, whose start time re-runs every chart query, and isFullScreen and viewState
 * decide which header views setContentVisibility shows.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.alarm.AlarmNotifier;
import app.alarm.dao.SensorSessionDao;
import app.alarm.dao.SensorSessionDaoImpl;
import app.alarm.dao.StorageMarker;
import app.chart.view.EventMarkerView;
import app.chart.view.LimitLineRenderer;
import app.cgm.ble.task.PreferenceUtils;
import app.databinding.HomeBinding;
import app.export.excel.GlucoseFormatter;
import app.model.SessionRecord;
import app.report.slice.BgReadingBatch;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment {
    public static final int ZERO_INDEX = 0;

    /**
     * Chart window spans that the time-filter buttons map to. The chosen span is stored under
     * home_chart_time_filter, while the chart queries receive a start time derived from it.
     */
    public static final long FOUR_HOURS_MS = TimeUnit.HOURS.toMillis(4);
    public static final long EIGHT_HOURS_MS = TimeUnit.HOURS.toMillis(8);
    public static final long TWELVE_HOURS_MS = TimeUnit.HOURS.toMillis(12);
    public static final long ONE_DAY_MS = TimeUnit.DAYS.toMillis(1);
    public long lastTimestamp;
    public HomeBinding binding;
    /**
     * Holds every stream subscription opened in onResume. onPause and the destroy callbacks call
     * clear() rather than dispose(), so the same container can accept new subscriptions on the
     * next onResume.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Together with sensorDueAlertBucket, this limits the sensor-change dialog to one showing per
     * remaining-time bucket. The bucket starts at Integer.MIN_VALUE, which the bucket formula
     * never yields, so the first qualifying update always counts as a change.
     */
    public boolean sensorDueAlertShown = false;
    private int sensorDueAlertBucket = Integer.MIN_VALUE;


    /**
     * States of the status dot. setStatusBackground maps each one to a drawable, and CgmStatusNone
     * also serves as the fallback.
     */
    public enum CgmStatus {
        CgmStatusNone,//无
        CgmStatusNormal,//正常
        CgmStatusAbnormal,//异常
        CgmStatusWarning//警告
    }

    /**
     * Receives the latest reading only when it is valid, meaning not abnormal and not zero.
     * onResume switchMaps this subject through ReadingTickMapper, so each new reading replaces the
     * stream that feeds ElapsedTimeConsumer.
     */
    public PublishSubject<BgReading> readingSubject = PublishSubject.create();//Subject 订阅血糖的数据流。
    /**
     * Start of the chart window in epoch milliseconds, or 0 in full screen to load all data.
     * Because it is a BehaviorSubject, each switchMap query subscribed in onResume receives the
     * current start at once instead of waiting for a button press. It is seeded with now minus
     * four hours, so a fragment built at 12:00 starts at 08:00.
     */
    public BehaviorSubject<Long> timeFilterSubject = BehaviorSubject.createDefault(System.currentTimeMillis() - FOUR_HOURS_MS);
    public MainViewModel mainViewModel;
    /**
     * Read by the chart stream, where NO_SENSOR raises alert 0, and by timerHandler, which uses it
     * to choose between the stopped, session-ended and connecting alerts.
     */
    public CGMService.SensorStatus sensorStatus;
    public PatientSettings patientSettings;
    public EventEditDialog settingsDialog;
    public CgmStatusDialog cgmStatusDialog;
    public AlarmNotifier alarmNotifier;
    /**
     * The current sensor session. It is loaded in onCreateView and replaced on every session-list
     * update in onResume, where it becomes null unless exactly one record matches.
     * PreferenceUtils.isSessionFault on this value decides whether the replace-sensor prompt
     * overrides the other statuses.
     */
    public SessionRecord lastActiveSession;
    /**
     * True while the screen is in landscape. Only onConfigurationChanged sets it to true. It is
     * cleared there and also by the full-screen button before that button requests portrait.
     */
    public boolean isFullScreen = false;
    /**
     * Besides the values noted here, 3 is set for the recovery state (alert index 7).
     * applyFragmentState and setContentVisibility show the live reading only when this is 0.
     */
    public int viewState = 0;//0:初始 1:连接中额布局 2:出错布局
    /**
     * The single help dialog created by showTransmitterAlert. It is dismissed and nulled before a
     * new one is built, and again when the view or the fragment is destroyed.
     */
    public MessageAlertDialog loadingDialog = null;
    /**
     * One slot per status, where 1 means raised. showStatusForFlags shows the lowest raised index,
     * so lower indexes win. showStatusForState reads the slots as: 0 sensor unavailable, 1
     * Bluetooth off, 2 connecting, 4 sensor stopped, 5 session ended, 6 low battery, 7 awaiting
     * recovery and 8 system error; index 3 has no case there.
     */
    public long[] alertFlags = new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Codes shown in tvHomeCode, each picked by a fixed index: 0 for connecting, 1 for Bluetooth
     * off, 2 while fetching history, 5 for stopped, 6 for low battery, 7 for session ended, and 3,
     * 4 or 8 for recovery_status 1, 2 or 3.
     */
    public String[] statusLabels = new String[]{"L01", "B01", "S03", "R01", "R02", "S01", "C01", "T01", "R03"};

    /**
     * Cleared whenever a status panel is shown and set again by applyFragmentState.
     * setContentVisibility uses it to decide whether the reading time is visible or merely
     * invisible, which keeps its space.
     */
    public boolean isStatusVisible = true;
    /**
     * Lets the system-update notification in state 7 fire only once. onResume resets it, so the
     * notification can fire again after each resume.
     */
    public boolean hasShownUpdateDialog = false;
    /**
     * 时间筛选点击监听器
     */
    public View.OnClickListener timeFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselects all four buttons and selects the tapped one, then emits the window start:
            // now minus the span in portrait, or 0 in full screen so the queries load everything.
            // For example, tapping the 8-hour button at 20:00 emits the epoch time of 12:00. An
            // unknown view returns before the span is stored.
            long timeFilter;
            binding.timeFilter1.setSelected(false);
            binding.timeFilter2.setSelected(false);
            binding.timeFilter3.setSelected(false);
            binding.timeFilter4.setSelected(false);
            v.setSelected(true);

            switch (v.getId()) {
                case R.id.time_filter_1:
                    timeFilter = FOUR_HOURS_MS;
                    timeFilterSubject.onNext(isFullScreen ? new Long(0) : System.currentTimeMillis() - timeFilter);
                    break;
                case R.id.time_filter_2:
                    timeFilter = EIGHT_HOURS_MS;
                    timeFilterSubject.onNext(isFullScreen ? new Long(0) : System.currentTimeMillis() - timeFilter);

                    break;
                case R.id.time_filter_3:
                    timeFilter = TWELVE_HOURS_MS;
                    timeFilterSubject.onNext(isFullScreen ? new Long(0) : System.currentTimeMillis() - timeFilter);

                    break;
                case R.id.time_filter_4:
                    timeFilter = ONE_DAY_MS;
                    timeFilterSubject.onNext(isFullScreen ? new Long(0) : System.currentTimeMillis() - timeFilter);

                    break;
                default:
                    return;
            }

            // Stores the span rather than the start time, so onResume and the chart's
            // visible-range setting can rebuild both from it.
            PreferenceUtils.putLong(getContext(), "home_chart_time_filter", timeFilter);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the host activity, so this fragment shares the MainViewModel
        // streams, such as serviceReadySubject and getHistorySubject, with everything else that
        // the activity hosts.
        mainViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);//关联viewModel

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without a parent and looks up every child by id through requireView.
        // A layout missing any of these ids therefore fails here, with a NullPointerException
        // naming the resource, instead of at first use. The HomeBinding constructor takes the
        // views in exactly this order.
        View view = getLayoutInflater().inflate(R.layout.home_fragment_layout, null, false);//初始化布局并绑定view到binding里
        ImageView addEvent = (ImageView) requireView(view, R.id.add_event);
        ImageView bgTrendArrow = (ImageView) requireView(view, R.id.bg_trend_arrow);
        Group cgmBackLayout = (Group) requireView(view, R.id.cgm_back_layout);
        TextView daysRemainingText = (TextView) requireView(view, R.id.days_remaining_text);
        ImageView fullScreenEvent = (ImageView) requireView(view, R.id.full_screen_event);
        TextView highCloseAllContent = (TextView) requireView(view, R.id.high_close_all_content);
        ImageView highJingyin = (ImageView) requireView(view, R.id.high_jingyin);
        ImageView highVibrateCloseIcon = (ImageView) requireView(view, R.id.high_vibrate_close_icon);
        ImageView highZantAll = (ImageView) requireView(view, R.id.high_zant_all);
        ConstraintLayout highZantLayout = (ConstraintLayout) requireView(view, R.id.high_zant_layout);
        ProgressBar homeBatteryIndicator = (ProgressBar) requireView(view, R.id.home_battery_indicator);
        Button homeCgmButton = (Button) requireView(view, R.id.home_cgm_button);
        View homeCgmStatus = requireView(view, R.id.home_cgm_status);
        TextView homeChartYLabel = (TextView) requireView(view, R.id.home_chart_y_label);
        TextView homeInRangeCount = (TextView) requireView(view, R.id.home_in_range_count);
        CombinedChart homeScreenChart = (CombinedChart) requireView(view, R.id.home_screen_chart);
        TextView homeTime = (TextView) requireView(view, R.id.home_time);
        View homeTopView = requireView(view, R.id.home_top_view);
        ConstraintLayout jinyinZantLayout = (ConstraintLayout) requireView(view, R.id.jinyin_zant_layout);
        AppCompatButton linkAbnormalButton = (AppCompatButton) requireView(view, R.id.link_abnormal_button);
        TextView linkLostDetail = (TextView) requireView(view, R.id.link_lost_detail);
        ImageView linkLostIcon = (ImageView) requireView(view, R.id.link_lost_icon);
        TextView linkLostTitle = (TextView) requireView(view, R.id.link_lost_title);
        TextView lowCloseAllContent = (TextView) requireView(view, R.id.low_close_all_content);
        ImageView lowJingyin = (ImageView) requireView(view, R.id.low_jingyin);
        ImageView lowVibrateCloseIcon = (ImageView) requireView(view, R.id.low_vibrate_close_icon);
        ImageView lowZantAll = (ImageView) requireView(view, R.id.low_zant_all);
        ConstraintLayout lowZantLayout = (ConstraintLayout) requireView(view, R.id.low_zant_layout);
        AppCompatButton timeFilter1 = (AppCompatButton) requireView(view, R.id.time_filter_1);
        AppCompatButton timeFilter2 = (AppCompatButton) requireView(view, R.id.time_filter_2);
        AppCompatButton timeFilter3 = (AppCompatButton) requireView(view, R.id.time_filter_3);
        AppCompatButton timeFilter4 = (AppCompatButton) requireView(view, R.id.time_filter_4);
        LinearLayout timeFilterBar = (LinearLayout) requireView(view, R.id.time_filter_bar);
        TextView toolbarLatestReading = (TextView) requireView(view, R.id.toolbar_latest_reading);
        TextView toolbarLatestReadingTime = (TextView) requireView(view, R.id.toolbar_latest_reading_time);
        TextView toolbarUnitsOfMeasure = (TextView) requireView(view, R.id.toolbar_units_of_measure);
        TextView trendNotAvailableTv = (TextView) requireView(view, R.id.trend_not_available_tv);
        TextView tvHomeCode = (TextView) requireView(view, R.id.tv_home_code);
        ImageView zant = (ImageView) requireView(view, R.id.zant);
        TextView zantContent = (TextView) requireView(view, R.id.zant_content);
        binding = new HomeBinding((ConstraintLayout) view,
                addEvent, bgTrendArrow, cgmBackLayout, daysRemainingText, fullScreenEvent,
                highCloseAllContent, highJingyin, highVibrateCloseIcon, highZantAll, highZantLayout, homeBatteryIndicator,
                homeCgmButton, homeCgmStatus, homeChartYLabel, homeInRangeCount, homeScreenChart,
                homeTime, homeTopView, jinyinZantLayout, linkAbnormalButton,
                linkLostDetail, linkLostIcon, linkLostTitle, lowCloseAllContent, lowJingyin,
                lowVibrateCloseIcon, lowZantAll, lowZantLayout, timeFilter1,
                timeFilter2, timeFilter3, timeFilter4, timeFilterBar,
                toolbarLatestReading, toolbarLatestReadingTime, toolbarUnitsOfMeasure, trendNotAvailableTv, tvHomeCode,
                zant, zantContent);
        // Loads the session for the stored transmitter id and session start seconds before any
        // stream runs, so status checks that call isSessionFault have a session even before the
        // session stream in onResume delivers one. The DAO is cast to StorageMarker to reach
        // getSession.
        SensorSessionDao sessionDao = InfinovoDb.getInstance(getActivity()).getSensorSessionDao();
        lastActiveSession = ((StorageMarker) sessionDao).getSession(PreferenceUtils.getTransmitterId(getActivity()), PreferenceUtils.getSessionStartSeconds(getActivity()));
        return binding.root;
    }

    /**
     * 查找必需的view，找不到时抛出异常
     */
    private static View requireView(View root, int id) {
        // getResourceName runs only on failure, to put the missing id's name into the exception
        // message.
        View found = root.findViewById(id);
        if (found == null) {
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return found;
    }

    @Override
    public void onDestroy() {
        // Repeats the onDestroyView cleanup. On this second pass the dialogs are already null and
        // the container is empty, so only the stop message is sent again.
        super.onDestroy();
        if (disposables != null) {
            disposables.clear();
        }
        // Message 100 makes timerHandler zero minuteCounter and cancel refreshTask and
        // refreshTimer. It is handled later on the handler's thread, not inside this call.
        timerHandler.sendEmptyMessage(100);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (cgmStatusDialog != null) {
            if (cgmStatusDialog.isShowing()) {
                cgmStatusDialog.dismiss();
            }
            cgmStatusDialog = null;
        }

    }

    @Override
    public void onDestroyView() {
        // Ends the stream subscriptions and dialogs together with the view, because their
        // callbacks write to views held in binding.
        super.onDestroyView();
        if (disposables != null) {
            disposables.clear();
        }
        timerHandler.sendEmptyMessage(100);
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if (cgmStatusDialog != null) {
            if (cgmStatusDialog.isShowing()) {
                cgmStatusDialog.dismiss();
            }
            cgmStatusDialog = null;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets up everything that does not depend on live data: the time-filter handlers, the unit
        // label, the chart axes, limit lines, marker and x-axis formatter, and the add-event,
        // snooze-layout and full-screen buttons. Streams are attached later, in onResume.
        alarmNotifier = new AlarmNotifier(getContext(), false);
        //设置时间筛选按钮点击事件
        binding.timeFilter1.setOnClickListener(timeFilterClickListener);
        binding.timeFilter2.setOnClickListener(timeFilterClickListener);
        binding.timeFilter3.setOnClickListener(timeFilterClickListener);
        binding.timeFilter4.setOnClickListener(timeFilterClickListener);
        binding.homeChartYLabel.setText(getContext().getString(PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure == 0 ? R.string.mmol_L : R.string.mg_dL));//设置单位
        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        // The thresholds stay as stored when unitsOfMeasure is 0 (the mmol/L label) and are
        // multiplied by 18 otherwise. For example, a stored high of 10.0 becomes a limit line at
        // 180 on the mg/dL axis.
        float highThresholdInMgDl = (float) ((PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure == 0) ? (patientSettings.highThreshold) : (patientSettings.highThreshold * 18));
        float lowThresholdInMgDl = (float) ((PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure == 0) ? (patientSettings.lowThreshold) : (patientSettings.lowThreshold * 18));


        YAxis yAxisLeft = binding.homeScreenChart.getAxisLeft();
        //  高限
        LimitLine hightLimitLine = new LimitLine(highThresholdInMgDl, "");
        hightLimitLine.setLineColor(getResources().getColor(R.color.limitLineHigh));
        // The line is dashed with segments 5 long and gaps 3 long, starting at phase 0. The low
        // line below uses the same pattern.
        hightLimitLine.enableDashedLine(5, 3, 0);
        yAxisLeft.addLimitLine(hightLimitLine);
        //低限
        LimitLine lowLimitLine = new LimitLine(lowThresholdInMgDl, "");

        lowLimitLine.setLineColor(getResources().getColor(R.color.limitLineLow));
        lowLimitLine.enableDashedLine(5, 3, 0);

        yAxisLeft.addLimitLine(lowLimitLine);

        // 硬限制线
        LimitLine belowLowLimitLine = new LimitLine(0, "");

        // A solid line of width 1 at value 0, in the below-low colour, marks the zero level,
        // because the axis minimum lies below zero.
        belowLowLimitLine.setLineColor(getResources().getColor(R.color.limitLineBelowLow));

        belowLowLimitLine.setLineWidth((float) 1);
        yAxisLeft.addLimitLine(belowLowLimitLine);

        // Limit lines are drawn behind the data so the readings stay on top of them.
        yAxisLeft.setDrawLimitLinesBehindData(true);
        yAxisLeft.setDrawGridLines(false);
        // The axis range is fixed and matches in both units: the mg/dL bounds -198 and 403.19998
        // are the mmol/L bounds -11 and 22.4 multiplied by 18.
        if (patientSettings.unitsOfMeasure == 0) {
            yAxisLeft.setAxisMinimum((float) -11);
            yAxisLeft.setAxisMaximum(22.4f);
        } else {
            yAxisLeft.setAxisMinimum((float) -198);
            yAxisLeft.setAxisMaximum(403.19998f);
        }

        // LimitLineRenderer replaces the default left-axis renderer. It is built from this chart's
        // own view port, left axis and transformer, so it draws in the same coordinates as the
        // data.
        binding.homeScreenChart.setRendererLeftYAxis(new LimitLineRenderer(binding.homeScreenChart.getViewPortHandler(), binding.homeScreenChart.getAxis(YAxis.AxisDependency.LEFT), binding.homeScreenChart.getTransformer(YAxis.AxisDependency.LEFT)));
        binding.homeScreenChart.getAxisRight().setEnabled(false);
        // Lines are drawn first and bubbles are painted over them.
        binding.homeScreenChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BUBBLE});

        binding.homeScreenChart.getDescription().setText("");
        binding.homeScreenChart.getLegend().setEnabled(false);

        binding.homeScreenChart.setNoDataText(getResources().getString(R.string.chart_no_avaible_data));//当无数据的时的提示文字
        // Marker shown for a highlighted value. setChartView ties the marker to this chart.
        EventMarkerView mv = new EventMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(binding.homeScreenChart);
        binding.homeScreenChart.setMarker(mv);

        SimpleDateFormat mLineChartHomeTimeFormat = new SimpleDateFormat("HH:mm");
        XAxis xAxis = binding.homeScreenChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // TimeAxisFormatter is given the fragment rather than a fixed start, so the labels follow
        // whatever chartStartTime the latest data set carries. Times are printed as 24-hour HH:mm.
        xAxis.setValueFormatter(new TimeAxisFormatter(this, mLineChartHomeTimeFormat, xAxis));

        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        //设置的界面
        binding.addEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog = new EventEditDialog(getActivity(), null);
                settingsDialog.show();
            }
        });
        // An unset master alarm switch defaults to 1 and is saved once, so later readers of the
        // stored settings find a value.
        if (patientSettings.alarmAllSwitchStatus == null) {
            patientSettings.alarmAllSwitchStatus = 1;
            PreferenceUtils.savePatientSettings(getContext(), patientSettings);
        }
        binding.highZantLayout.setOnClickListener(new ShowDialogClickListener(this));
        //全屏或竖屏模式
        binding.fullScreenEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While get_history_data_ing is true, the button only shows a toast and the
                // orientation stays as it is.
                if (PreferenceUtils.getBoolean(getContext(), "get_history_data_ing", false)) {
                    Toast.makeText(getContext(), R.string.get_history_data_statue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Going to landscape only requests the orientation, and isFullScreen becomes true
                // later in onConfigurationChanged. Leaving full screen clears the flag here,
                // before the portrait request.
                if (isFullScreen) {
                    isFullScreen = false;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing here pairs with the subscriptions added in onResume, so each resume starts with
        // exactly one set of streams.
        disposables.clear();//销毁掉最后所有的被订阅者
    }

    @Override
    public void onResume() {
        super.onResume();
        // In portrait the stored span is reset to four hours first, so the read below always
        // selects the first button. In full screen the stored span survives and its button is
        // clicked again. performClick runs timeFilterClickListener, which emits the window start
        // and stores the span again. A stored value matching none of the first three spans,
        // including ONE_DAY_MS, selects the fourth button.
        if (!isFullScreen) {
            PreferenceUtils.putLong(getContext(), "home_chart_time_filter", FOUR_HOURS_MS);
        }

        // The header shows today's date as MM-dd-yyyy and is refreshed at each resume.
        SimpleDateFormat mLineChartHomeHeaderDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        binding.homeTime.setText(mLineChartHomeHeaderDateFormat.format(new Date()));
        hasShownUpdateDialog = false;
        // updateAlarmLabels reads patientSettings, which onViewCreated has already loaded before
        // the first resume.
        updateAlarmLabels();
        long timeFilter = PreferenceUtils.getLong(getContext(), "home_chart_time_filter", FOUR_HOURS_MS);
        if (timeFilter == FOUR_HOURS_MS) {
            binding.timeFilter1.performClick();
        } else if (timeFilter == EIGHT_HOURS_MS) {
            binding.timeFilter2.performClick();
        } else if (timeFilter == TWELVE_HOURS_MS) {
            binding.timeFilter3.performClick();
        } else {
            binding.timeFilter4.performClick();
        }

        CompositeDisposable disposables = this.disposables;
        // This variable holds Schedulers.io(). It is used to subscribe the session stream and the
        // button-state stream below.
        Scheduler computation = Schedulers.io();

        SensorSessionDao sessionDao = InfinovoDb.getInstance(getContext()).getSensorSessionDao();
        // Pairs the session list for the stored transmitter and start time with the history flag.
        // combineLatest waits until both have emitted, then fires whenever either one changes. The
        // DAO is cast to SensorSessionDaoImpl to reach observeSessions, the query subscribes on
        // the io scheduler, and results arrive on the main thread.
        disposables.add(Observable.combineLatest(((SensorSessionDaoImpl) sessionDao).observeSessions(PreferenceUtils.getTransmitterId(getContext()), PreferenceUtils.getSessionStartSeconds(getContext())), mainViewModel.getHistorySubject, new BiFunction<List<SessionRecord>, Integer, Pair<List<SessionRecord>, Integer>>() {
            @Override
            public Pair<List<SessionRecord>, Integer> apply(List<SessionRecord> sessionRecords, Integer integer) throws Exception {
                return new Pair<>(sessionRecords, integer);
            }
        }).subscribeOn(computation).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<List<SessionRecord>, Integer>>() {
            @Override
            public void accept(Pair<List<SessionRecord>, Integer> pair) throws Exception {
                List<SessionRecord> sessionRecords = pair.first;
                // Only a list of exactly one session counts as active; an empty or larger list
                // clears lastActiveSession.
                if (sessionRecords.size() == 1) {
                    SessionRecord sessionLocal = sessionRecords.get(0);
                    lastActiveSession = sessionRecords.get(0);
                    long sessionStartTime = sessionLocal.startTime;//传感器起始时间
                    // A start time of 0 is treated as now, so the session is handled as if it
                    // began at this moment.
                    if (sessionStartTime == 0) {
                        sessionStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
                    }
                    // The session ends 7 minutes after its start plus 14 days, all in seconds. For
                    // example, a start of 1,000,000 s gives a warm-up end of 1,000,420 s and a
                    // session end of 2,210,020 s.
                    long warmupEndTime = sessionStartTime + TimeUnit.MINUTES.toSeconds(7L);
                    long sessionEndTime = warmupEndTime + TimeUnit.DAYS.toSeconds(14L);
                    long t = System.currentTimeMillis() / 1000;//当前时间(s)

                    // Whole hours left until sessionEndTime, truncated toward zero; for example,
                    // 10,799 s left gives 2. sensorElapsed and sensorMinutesLast hold the same
                    // count clamped at 0. A session 30 minutes past its end has -1800 s left,
                    // which also truncates to 0.
                    int sensorHoursLast = Integer.parseInt(String.valueOf(TimeUnit.SECONDS.toHours(sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()))));
                    int sensorElapsed = sensorHoursLast > 0 ? Integer.parseInt(String.valueOf(TimeUnit.SECONDS.toHours(sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))) : 0;
                    int sensorMinutesLast = Integer.parseInt(String.valueOf(TimeUnit.SECONDS.toHours(sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))) > 0 ? Integer.parseInt(String.valueOf(TimeUnit.SECONDS.toHours(sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))) : 0;

                    // Remaining milliseconds, taken from GlucoseFormatter.toSessionEndMillis of
                    // the start time minus now. The first case of the test below requires this to
                    // be at most 3 days.
                    long sensorAbsolutionTime = GlucoseFormatter.toSessionEndMillis(TimeUnit.SECONDS.toMillis(sessionStartTime)) - System.currentTimeMillis(); //传感器剩余时间(毫秒)

                    // The dialog is due in two cases. The first is when at most 3 days remain and
                    // the whole-hour count falls in a range whose preference flag is true (each
                    // defaults to true): (48,72], (24,48], (20,24], (16,20], (12,16], (8,12],
                    // (4,8], (0,4], or 0 and below. The second is when sessionEndTime has passed
                    // and sensor_duto_alertbol is still false.
                    if ((sensorAbsolutionTime - TimeUnit.DAYS.toMillis(3) <= 0
                            && (((48 < sensorMinutesLast && sensorMinutesLast <= 72) && PreferenceUtils.getBoolean(getContext(), "sensor_48_72_alertbol", true))
                            || ((24 < sensorMinutesLast && sensorMinutesLast <= 48) && PreferenceUtils.getBoolean(getContext(), "sensor_24_48_alertbol", true))
                            || ((20 < sensorMinutesLast && sensorMinutesLast <= 24) && PreferenceUtils.getBoolean(getContext(), "sensor_24_20_alertbol", true))
                            || ((16 < sensorMinutesLast && sensorMinutesLast <= 20) && PreferenceUtils.getBoolean(getContext(), "sensor_20_16_alertbol", true))
                            || ((12 < sensorMinutesLast && sensorMinutesLast <= 16) && PreferenceUtils.getBoolean(getContext(), "sensor_16_12_alertbol", true))
                            || ((8 < sensorMinutesLast && sensorMinutesLast <= 12) && PreferenceUtils.getBoolean(getContext(), "sensor_12_8_alertbol", true))
                            || ((4 < sensorMinutesLast && sensorMinutesLast <= 8) && PreferenceUtils.getBoolean(getContext(), "sensor_8_4_alertbol", true))
                            || ((sensorMinutesLast <= 4 && sensorMinutesLast > 0) && PreferenceUtils.getBoolean(getContext(), "sensor_4_0_alertbol", true))
                            || (sensorMinutesLast <= 0 && PreferenceUtils.getBoolean(getContext(), "sensor_0_Low_alertbol", true))))
                            || (sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) <= 0
                            && !PreferenceUtils.getBoolean(getContext(), "sensor_duto_alertbol", false))) {
                        // The dialog is shown once per time bucket, and once more when the
                        // session ends.
                        int dueBucket = sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) <= 0 ? -1
                                : sensorMinutesLast > 24 ? 100 + (sensorMinutesLast - 1) / 24 : (sensorMinutesLast + 3) / 4;
                        // The bucket number is -1 after the end, 100 + (h-1)/24 above 24 hours,
                        // and (h+3)/4 otherwise, where h is the hour count. Worked values: h=72
                        // and h=49 give 102, h=48 gives 101, h=24 gives 6, h=20 gives 5, h=1 gives
                        // 1 and h=0 gives 0. A new number shows the dialog once for the new range.
                        if (!sensorDueAlertShown || dueBucket != sensorDueAlertBucket) {
                            sensorDueAlertShown = true;
                            sensorDueAlertBucket = dueBucket;
                            String time;
                            // The message reads 48 to 72 hours as 3 days, 24 to 47 as 2 days, and
                            // anything less as h+1 hours, so 10 whole hours shows 11. Because the
                            // first test includes 48, exactly 48 hours reads as 3 days.
                            if (48 <= sensorMinutesLast && sensorMinutesLast <= 72) {
                                time = String.format(getString(R.string.sensor_du_to_days_alert), 3);
                            } else if (24 <= sensorMinutesLast && sensorMinutesLast <= 48) {
                                time = String.format(getString(R.string.sensor_du_to_days_alert), 2);
                            } else {
                                time = String.format(getString(R.string.sensor_du_to_hours_alert), sensorMinutesLast + 1);
                            }
                            // After the end, the text becomes the session-ended message and
                            // sensor_duto_alertbol is set, so the second case of the test above
                            // cannot fire again.
                            if (sessionEndTime - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) <= 0) {
                                time = getResources().getString(R.string.sensor_session_ended);
                                PreferenceUtils.putBoolean(getContext(), "sensor_duto_alertbol", true);//只提示一次
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                            AlertDialog.Builder params = builder;
                            params.setTitle(getResources().getString(R.string.sensor_change_alert));
                            params.setMessage(time);
                            // AlertDismissListener receives the clamped whole-hour count.
                            builder.setPositiveButton(R.string.ok, new AlertDismissListener(HomeFragment.this, sensorElapsed));
                            builder.show();

                        }
                    }
                    // Recomputed for the remaining-time label. countDays1 holds whole days and
                    // countHours1 the whole hours beyond them, so 3 days 5 hours 20 minutes gives
                    // 3 and 5.
                    long sensorAbsolutionTime1 = GlucoseFormatter.toSessionEndMillis(TimeUnit.SECONDS.toMillis(sessionStartTime)) - System.currentTimeMillis(); //传感器剩余时间(毫秒)

                    int countDays1 = (int) TimeUnit.MILLISECONDS.toDays(sensorAbsolutionTime1);
                    int countHours1 = (int) TimeUnit.MILLISECONDS.toHours(sensorAbsolutionTime1 - TimeUnit.DAYS.toMillis(countDays1));

                    // At or past the end, alert 5 is raised, and the status panel is refreshed
                    // unless the history value is 1.
                    if ((sensorAbsolutionTime1) <= 0) {//传感器会话已结束
                        alertFlags[5] = 1;
                        if (pair.second != 1) {
                            showStatusForFlags(0);
                        }
                        binding.daysRemainingText.setText(getString(R.string.home_remaining_end_hours));
                        GlucoseFormatter.toSessionEndMillis(TimeUnit.SECONDS.toMillis(sessionStartTime));
                        onSessionEnded();
                    } else if (countDays1 == 0) {
                        binding.daysRemainingText.setText(getString(R.string.remaining_hours, countHours1 + 1, getResources().getQuantityString(R.plurals.hours, countHours1 + 1)));
                    } else {
                        if (countDays1 < 14) {
                            binding.daysRemainingText.setText(getString(R.string.home_remaining_days, countDays1 + 1));
                        } else {
                            binding.daysRemainingText.setText(getString(R.string.home_remaining_days, countDays1));
                        }

                    }
                } else {
                    lastActiveSession = null;
                }
                // The log line records the session id, or null, together with the fault result on
                // every session update.
                String cgmSessionIdNew = lastActiveSession == null ? null : String.format("%s", lastActiveSession.id);
                Object o = PreferenceUtils.isSessionFault(lastActiveSession);
                Log.i("NewHomeFragment", String.format("getLastActiveSession cgmSessionId=%s, isFault=%s", cgmSessionIdNew, o));
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        CompositeDisposable disposables1 = this.disposables;
        BehaviorSubject<Integer> getHistorySubject = mainViewModel.getHistorySubject;
        // Combines the history flag with the sensor status from each ready service. flatMap keeps
        // every inner status stream subscribed. The combiner also stores hasHistoryData, true only
        // for 1, before SensorStatusConsumer4 handles the status on the main thread.
        disposables1.add(Observable.combineLatest(getHistorySubject, mainViewModel.serviceReadySubject.flatMap(CGMService::getSensorStatus), new BiFunction<Integer, CGMService.SensorStatus, CGMService.SensorStatus>() {
            @Override
            public CGMService.SensorStatus apply(Integer integer, CGMService.SensorStatus sensorStatus) throws Exception {
                hasHistoryData = integer == 1;
                return sensorStatus;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SensorStatusConsumer4(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        //重新连接点击事件
        binding.linkLostIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Communication restarts only when Bluetooth is on; otherwise a toast tells the
                // user it is off.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                boolean enabled = mBluetoothAdapter.isEnabled();
                if (enabled) {
                    mainViewModel.restartComms();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.snackbar_ble_off), Toast.LENGTH_SHORT).show();

                }
            }
        });
        //移除传感器或者更换传感器点击事件
        binding.linkAbnormalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A faulted session always goes straight to sensor removal. Otherwise only the
                // first raised flag counts: 0, 1, 4, 5, 6 and 8 remove the sensor, 2 opens the
                // connection-lost help, 7 opens the update help, and 3 does nothing. Removal
                // subscriptions join disposables, so onPause cancels them.
                if (PreferenceUtils.isSessionFault(lastActiveSession)) {
                    SensorRemovedHandler sensorRemovedHandler = new SensorRemovedHandler(HomeFragment.this);
                    disposables.add(mainViewModel.removeSensor(sensorRemovedHandler));
                    return;
                }
                for (int i = 0; i < alertFlags.length; i++) {
                    if (alertFlags[i] == 1) {
                        if (i == 0 || i == 1 || i == 6 || i == 4 || i == 5 || i == 8) {
                            SensorRemovedHandler sensorRemovedHandler = new SensorRemovedHandler(HomeFragment.this);
                            disposables.add(mainViewModel.removeSensor(sensorRemovedHandler));
                        } else if (i == 2) {
                            viewState = 1;
                            showTransmitterAlert(1);
                        } else if (i == 7) {
                            viewState = 3;
                            showTransmitterAlert(3);
                        }
                        break;
                    }
                }
            }
        });
        // Pairs a service-state value from each ready service with the history flag and passes the
        // pair to SensorStatusConsumer3 on the main thread.
        disposables.add(Observable.combineLatest(mainViewModel.serviceReadySubject.flatMap(CgmServiceStateMapper.INSTANCE), mainViewModel.getHistorySubject, new BiFunction<Integer, Integer, Pair<Integer, Integer>>() {
            @Override
            public Pair<Integer, Integer> apply(Integer integer, Integer integer2) throws Exception {
                return new Pair<>(integer, integer2);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SensorStatusConsumer3(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        disposables.add(mainViewModel.getTrend().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Integer, Boolean>>() {
            @Override
            public void accept(Pair<Integer, Boolean> pair) throws Exception {
                // pair.second says whether a trend is available; without one, the arrow shows the
                // empty drawable at zero alpha. Values below 3 in size use the single arrow,
                // turned by -45 degrees per step, so 2 gives -90 and -1 gives 45. Larger values
                // use the double arrow at (value/3) × -90 with integer division, so 3 and 4 both
                // give -90 and -3 gives 90. The 5 ms animation makes the turn almost immediate.
                if (pair.second) {
                    binding.trendNotAvailableTv.setVisibility(View.GONE);
                    binding.bgTrendArrow.setAlpha(1f);

                    float degrees = 0;
                    if (StrictMath.abs(pair.first) < 3) {
                        binding.bgTrendArrow.setImageDrawable(getResources().getDrawable(R.drawable.trend_arrow_single));
                        degrees = pair.first * -45;
                    } else {
                        binding.bgTrendArrow.setImageDrawable(getResources().getDrawable(R.drawable.trend_arrow_double));
                        degrees = (pair.first / 3) * -90;
                    }
                    ObjectAnimator.ofFloat(binding.bgTrendArrow, "rotation", degrees).setDuration(5).start();
                } else {
                    binding.bgTrendArrow.setImageDrawable(getResources().getDrawable(R.drawable.trend_arrow_empty));
                    binding.bgTrendArrow.setAlpha(0f);
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // startWith(TRUE) clears alert 1 before any service reports, and switchMap follows only
        // the newest service. Turning Bluetooth off raises alert 1 and refreshes the status panel.
        // Turning it on only clears the flag and does not redraw the panel.
        disposables.add(mainViewModel.serviceReadySubject.switchMap(CGMService::observeBluetoothEnabled).startWith(Boolean.TRUE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enabled) throws Exception {
                if (!enabled) {
                    alertFlags[1] = 1;
                    showStatusForFlags(0);
                } else {
                    alertFlags[1] = 0;
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));


        // Seven sources feed the chart. Six depend on the time filter, and each is rebuilt by
        // switchMap whenever timeFilterSubject emits a new start, which drops the previous query;
        // the seventh is the history flag. Functions.toFunction adapts SourceHolder into the array
        // combiner this combineLatest overload needs, and SourceHolder builds a batch holding the
        // latest reading, the recent readings and the chart data. Nothing is drawn until every
        // source has emitted at least once.
        disposables.add(Observable.combineLatest(Functions.toFunction(new SourceHolder(this)), Observable.bufferSize(), timeFilterSubject.switchMap(new ReadingsSinceQuery(this)), timeFilterSubject.switchMap(new ReadingsQueryFunction(this)), timeFilterSubject.switchMap(new CarbsByIdMapper(this)), timeFilterSubject.switchMap(new ReadingsByIdMapper(this)), timeFilterSubject.switchMap(new EventCountMapper(this)), timeFilterSubject.switchMap(new SportsByIdMapper(this)), mainViewModel.getHistorySubject).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BgReadingBatch>() {
            @Override
            public void accept(BgReadingBatch batch) throws Exception {
                // Runs first so the snooze and alarm labels follow every data update.
                updateAlarmLabels();

                //当前cgm状态
                if (sensorStatus == CGMService.SensorStatus.NO_SENSOR) {
                    // With no sensor, alert 0 is raised and shown, and the chart and reading are
                    // left untouched for this batch.
                    alertFlags[0] = 1;
                    showStatusForFlags(1);
                } else {
                    // While suspended, the history-fetch panel is shown, and every status-panel
                    // update later in this handler is skipped.
                    if (isSuspended) {
                        showHistoryFetch();
                    }

                    GlucoseFormatter.ThresholdFormatter doubleFormat = new GlucoseFormatter.ThresholdFormatter(getContext(), batch.reading.value);
                    //血糖状态
                    if (batch.reading.isAbnormal || batch.reading.value == 0) {
                        //数据显示为--；
                        if (!isSuspended) {
                            // An abnormal or zero value shows -- only when not suspended and
                            // alarmSnoozeStatus differs from -100. Such a value is never pushed to
                            // readingSubject, so the elapsed-time stream keeps following the last
                            // valid reading.
                            if (alarmSnoozeStatus != -100) {
                                binding.toolbarLatestReading.setText("--");
                            }
                        }
                    } else {

                        // Only a valid reading updates the displayed value, its unit and
                        // readingSubject.
                        binding.toolbarLatestReading.setText(doubleFormat.formatValue(false));
                        //发射
                        readingSubject.onNext(batch.reading);
                        binding.toolbarUnitsOfMeasure.setText(doubleFormat.formatUnit());
                    }

                    // Zoom and pan are reset on every batch, except while a history fetch is in
                    // progress.
                    if (!PreferenceUtils.getBoolean(getContext(), "get_history_data_ing", false)) {
                        //重置图表的缩放和平移
                        CombinedChart chart = binding.homeScreenChart;
                        // Resets zoom and pan: identity scale, no translation.
                        chart.fitScreen();
                    }

                    // The x axis ends 10 units past the last point, which leaves a margin at the
                    // right edge.
                    binding.homeScreenChart.getXAxis().setAxisMaximum(batch.session.getXMax() + 10f);
                    batch.session.setDrawValues(false);//线性图

                    binding.homeScreenChart.getAxisLeft().setValueFormatter(new UnitsAxisFormatter(() -> HomeFragment.this));
                    binding.homeScreenChart.setData(batch.session);//绑定数据
                    // The visible width is 40 x units per hour of the stored span, read with a
                    // one-day default: 4 hours gives 160 and 24 hours gives 960. The view is moved
                    // to the last x before the range is limited, so the newest readings stay in
                    // sight.
                    long millisSecond = TimeUnit.MILLISECONDS.toHours(PreferenceUtils.getLong(getContext(), "home_chart_time_filter", ONE_DAY_MS));
                    binding.homeScreenChart.moveViewToX(batch.session.getLineData().getXMax());
                    binding.homeScreenChart.setVisibleXRangeMaximum((millisSecond) * 40);//设置最大，最小显示

                    // Any batch that reaches this point has a sensor, so alert 0 is cleared.
                    alertFlags[0] = 0;
                    // During the stable period, alert 7 is raised at once. Otherwise the last 11
                    // readings go to needsStabilityAlert, and a positive result also raises alert
                    // 7. In both cases the handler stops here unless the fragment is suspended.
                    if (PreferenceUtils.needsStabilityCheck(batch.reading)) {
                        if (PreferenceUtils.isInStablePeriod(batch.reading)) {
                            alertFlags[7] = 1;
                            if (!isSuspended) {
                                if (alarmSnoozeStatus != -100) {
                                    showStatusForFlags(1);
                                }
                                return;
                            }
                        } else {
                            ArrayList<BgReading> bgReadingArrayList = new ArrayList<>();
                            List<BgReading> readings = batch.readings;
                            // With fewer than 11 readings, all of them are copied, and none are
                            // copied when the list is null. subList takes indexes size-11 up to
                            // size, so 15 readings give indexes 4 through 14.
                            if (readings == null || readings.size() < 11) {
                                if (readings != null) {
                                    bgReadingArrayList.addAll(readings);
                                }
                            } else {
                                List<BgReading> bgReadings = readings.subList(readings.size() - 11, batch.readings.size());
                                //截取最后的11个血糖数据
                                bgReadingArrayList.addAll(bgReadings);
                            }
                            if (PreferenceUtils.needsStabilityAlert(bgReadingArrayList)) {
                                alertFlags[7] = 1;
                                if (!isSuspended) {
                                    if (alarmSnoozeStatus != -100) {
                                        showStatusForFlags(1);
                                    }
                                    return;
                                }
                            } else {
                                // Clears alert 7 and recovery_status and returns viewState to 0.
                                // The normal layout is applied only when no other alert is raised
                                // and the fragment is not suspended.
                                alertFlags[7] = 0;
                                PreferenceUtils.putInt(MyApplication.instance, "recovery_status", 0);
                                viewState = 0;
                                boolean isClean = true;
                                for (long alertFlag : alertFlags) {
                                    if (alertFlag == 1) {
                                        isClean = false;
                                        break;
                                    }
                                }
                                if (isClean && !isSuspended) {
                                    if (alarmSnoozeStatus != -100) {
                                        applyFragmentState(HomeFragment.this);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        BgReading bgReading = batch.reading;
                        boolean recoveryPending = PreferenceUtils.isRecoveryPending(bgReading);
                        boolean belowRange = PreferenceUtils.isBelowRange(bgReading);
                        boolean aboveRange = PreferenceUtils.isAboveRange(bgReading);
                        boolean isHealthBlcukStatus = true;
                        // While a recovery is pending, the code is chosen by priority: below range
                        // stores recovery_status 1, above range stores 2, and otherwise 3 when the
                        // reading is not within limits but is out of limits. State 7 later shows
                        // R01, R02 or R03 from this stored value.
                        if (recoveryPending) {
                            boolean warn = false;
                            if (PreferenceUtils.isWithinLimits(bgReading) || !PreferenceUtils.isOutOfLimits(bgReading)) {
                                warn = false;
                            } else {
                                warn = true;

                            }
                            if (belowRange || aboveRange || warn) {
                                if (belowRange) {
                                    PreferenceUtils.putInt(MyApplication.instance, "recovery_status", 1);
                                } else if (aboveRange) {
                                    PreferenceUtils.putInt(MyApplication.instance, "recovery_status", 2);

                                } else {
                                    PreferenceUtils.putInt(MyApplication.instance, "recovery_status", 3);

                                }
                                isHealthBlcukStatus = false;
                            }
                        }
                        // Any recovery code raises alert 7, just as the stability path does;
                        // otherwise the same clearing steps as above run.
                        if (!isHealthBlcukStatus) {
                            alertFlags[7] = 1;
                            if (!isSuspended) {
                                if (alarmSnoozeStatus != -100) {
                                    showStatusForFlags(1);
                                }
                                return;
                            }
                        } else {
                            alertFlags[7] = 0;
                            PreferenceUtils.putInt(MyApplication.instance, "recovery_status", 0);
                            viewState = 0;
                            boolean isClean = true;
                            for (long alertFlag : alertFlags) {
                                if (alertFlag == 1) {
                                    isClean = false;
                                    break;
                                }
                            }
                            if (isClean && !isSuspended) {
                                if (alarmSnoozeStatus != -100) {
                                    applyFragmentState(HomeFragment.this);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));//监听读取10个血糖历史数据，并设置好图标；


        // Each valid reading replaces the previous tick stream through switchMap, so only the
        // stream for the newest reading reaches ElapsedTimeConsumer.
        disposables.add(readingSubject.switchMap(ReadingTickMapper.INSTANCE).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ElapsedTimeConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));

        // Button state comes from each ready service's value stream. Unlike the other streams,
        // errors here go to ProgressErrorHandler instead of RxJava's global handler.
        disposables.add((mainViewModel.serviceReadySubject.switchMap(CgmValueMapper.INSTANCE).subscribeOn(computation).observeOn(AndroidSchedulers.mainThread()).subscribe(new ButtonStateConsumer(this), new ProgressErrorHandler(this), Functions.EMPTY_ACTION, Functions.emptyConsumer())));

    }

    /**
     * Set in the sensor-status combiner; true only when the history flag is 1.
     */
    public boolean hasHistoryData = false;

    /**
     * When true, the chart stream holds back status panels and shows the history-fetch panel
     * instead.
     */
    public boolean isSuspended = false;
    /**
     * Status updates in the chart stream run only while this field differs from -100, which is its
     * starting value.
     */
    public Integer alarmSnoozeStatus = -100;

    /**
     * Counts messages to timerHandler whose what value is at most 60. Any other message zeroes it.
     */
    public int minuteCounter = 0;
    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the fragment.
     */
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages up to 60 are only counted. Message 100 resets the counter and stops the
            // refresh timer. Any other value also stops the timer and then settles the status:
            // STOPPED raises alert 4, SENSOR_DUE_TO raises alert 5, and otherwise alert 2 is
            // raised with more1Minutes stored, so the connecting panel shows its help button.
            if (msg.what <= 60) {
                minuteCounter++;

            } else if (msg.what == 100) {
                minuteCounter = 0;
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
            } else {
                minuteCounter = 0;
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                if (sensorStatus == CGMService.SensorStatus.STOPPED) {
                    // Alert 2 is cleared in the first two branches because its lower index would
                    // otherwise hide the new status.
                    alertFlags[2] = 0;
                    alertFlags[4] = 1;
                    showStatusForFlags(1);
                } else if (sensorStatus == CGMService.SensorStatus.SENSOR_DUE_TO) {
                    alertFlags[2] = 0;
                    alertFlags[4] = 0;
                    alertFlags[5] = 1;

                    showStatusForFlags(1);
                } else {
                    PreferenceUtils.putBoolean(getActivity(), "more1Minutes", true);
                    alertFlags[2] = 1;
                    showStatusForFlags(100);
                }
            }
            super.handleMessage(msg);
        }

    };
    /**
     * 定时器任务
     */
    public TimerTask refreshTask;
    public Timer refreshTimer;

    /**
     * Shows the first raised alert, so a lower index always wins; with flags 2 and 5 both set, the
     * connecting panel shows. The argument matters only when it equals -1024, which skips forcing
     * the title, button and code visible; 0, 1 and 100 all behave the same. With no flag raised,
     * only those three views change.
     */
    public final void showStatusForFlags(int excludedFlags) {
        if (excludedFlags != -1024) {
            binding.linkLostTitle.setVisibility(View.VISIBLE);
            binding.linkAbnormalButton.setVisibility(View.VISIBLE);
            binding.tvHomeCode.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < alertFlags.length; i++) {
            if (alertFlags[i] == 1) {
                showStatusForState(i);
                break;
            }
        }
    }

    public final void setStatusBackground(CgmStatus status) {
        switch (status) {
            case CgmStatusNormal:
                binding.homeCgmStatus.setBackgroundResource(R.drawable.shape_sensor_status_normal);
                break;
            case CgmStatusAbnormal:
                binding.homeCgmStatus.setBackgroundResource(R.drawable.shape_sensor_status_abnormal);
                break;
            case CgmStatusWarning:
                binding.homeCgmStatus.setBackgroundResource(R.drawable.shape_sensor_status_warning);
                break;
            default:
                binding.homeCgmStatus.setBackgroundResource(R.drawable.shape_sensor_status_none);
                break;
        }
    }

    public final void showStatusForState(int state) {
        // Every status starts from the neutral dot and marks a status as shown. For any state
        // other than 0, 1 and 2, a faulted session replaces the requested panel with the
        // replace-sensor prompt and returns early.
        isStatusVisible = false;
        setStatusBackground(CgmStatus.CgmStatusNone);

        //会话出错时优先显示更换传感器
        if (state != 0 && state != 1 && state != 2 && PreferenceUtils.isSessionFault(lastActiveSession)) {
            viewState = 2;
            binding.linkLostTitle.setVisibility(View.VISIBLE);
            binding.linkAbnormalButton.setVisibility(View.VISIBLE);
            binding.linkLostIcon.setVisibility(View.GONE);
            binding.linkLostDetail.setVisibility(View.GONE);
            binding.linkLostTitle.setText(getResources().getString(R.string.string_button_sure_replace));
            binding.linkAbnormalButton.setText(getResources().getString(R.string.new_session_title));
            binding.tvHomeCode.setVisibility(View.GONE);
            setStatusBackground(CgmStatus.CgmStatusAbnormal);
            if (isFullScreen) {
                setContentVisibility(0);
            } else {
                binding.toolbarLatestReading.setVisibility(View.INVISIBLE);
                binding.toolbarUnitsOfMeasure.setVisibility(View.INVISIBLE);
                binding.bgTrendArrow.setVisibility(View.INVISIBLE);
                binding.trendNotAvailableTv.setVisibility(View.INVISIBLE);
                binding.toolbarLatestReadingTime.setVisibility(View.INVISIBLE);
            }
            return;
        }

        String statusLabel;
        switch (state) {
            // The sensor-unavailable panel shows only the add-device button. The title and code
            // stay invisible but keep their space.
            case 0://传感器不可用
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.INVISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                binding.linkLostDetail.setVisibility(View.GONE);
                binding.linkAbnormalButton.setText(getResources().getString(R.string.add_new_device));
                binding.tvHomeCode.setVisibility(View.INVISIBLE);
                break;
            // The Bluetooth-off panel posts a notification every time it is shown, and it is the
            // only case here that sets the warning dot.
            case 1://蓝牙关闭
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkLostTitle.setText(getResources().getString(R.string.ble_off_link_lost));
                binding.linkAbnormalButton.setVisibility(View.GONE);
                binding.linkLostDetail.setVisibility(View.GONE);
                alarmNotifier.showReadingNotification(getString(R.string.ble_off_link_lost), "");
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                statusLabel = statusLabels[1];
                binding.tvHomeCode.setText(statusLabel);
                hideAlertLabel();
                setStatusBackground(CgmStatus.CgmStatusWarning);
                break;
            // The help button appears only after timerHandler has stored more1Minutes.
            case 2://连接中
                viewState = 1;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(PreferenceUtils.getBoolean(getActivity(), "more1Minutes", false) ? View.VISIBLE : View.GONE);
                binding.linkLostDetail.setVisibility(View.GONE);
                binding.linkLostTitle.setText(getResources().getString(R.string.connecting_wait));
                binding.linkAbnormalButton.setText(getResources().getString(R.string.help_webview_fragment));
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                binding.tvHomeCode.setText(statusLabels[0]);
                break;
            // The stopped panel also hides the days-remaining text; setContentVisibility(1) shows
            // it again.
            case 4://传感器已停止
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                binding.linkLostIcon.setVisibility(View.GONE);
                binding.linkLostDetail.setVisibility(View.VISIBLE);
                binding.linkLostTitle.setText(getResources().getString(R.string.sensor_stopped_alert));
                binding.daysRemainingText.setVisibility(View.GONE);  //隐藏剩余小时
                binding.linkAbnormalButton.setText(getResources().getString(R.string.new_session_title));
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                binding.tvHomeCode.setText(statusLabels[5]);
                statusLabel = statusLabels[5];
                hideAlertLabel();
                break;
            // The session-ended panel shows code T01. Alert 5 is raised both by the session stream
            // when time runs out and by timerHandler for SENSOR_DUE_TO.
            case 5://传感器会话结束
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                binding.linkLostIcon.setVisibility(View.GONE);
                binding.linkLostDetail.setVisibility(View.GONE);

                binding.linkLostTitle.setText(getResources().getString(R.string.sensor_session_ended));
                binding.linkAbnormalButton.setText(getResources().getString(R.string.new_session_title));
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                binding.tvHomeCode.setText(statusLabels[7]);
                break;
            // The low-battery panel posts a notification every time it is shown.
            case 6://电池电量低
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                binding.linkLostDetail.setVisibility(View.GONE);
                binding.linkLostTitle.setText(getResources().getString(R.string.battery_low_pair_sensor));
                binding.linkAbnormalButton.setText(getResources().getString(R.string.new_session_title));
                alarmNotifier.showReadingNotification(getString(R.string.battery_low_pair_sensor), "");
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                binding.tvHomeCode.setText(statusLabels[6]);
                statusLabel = statusLabels[6];
                hideAlertLabel();
                break;
            // The update notification is skipped while a history fetch runs and the last-10 fetch
            // is not finished; otherwise it is posted once per resume. recovery_status 1, 2 and 3
            // select R01, R02 and R03, and 0 leaves the code text unchanged.
            case 7://传感器错误待恢复
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                String update = getResources().getString(R.string.system_update_wait);
                binding.linkLostTitle.setText(getResources().getString(R.string.system_update_wait));
                binding.linkLostDetail.setVisibility(View.GONE);
                binding.linkAbnormalButton.setText(getResources().getString(R.string.help_webview_fragment));
                boolean get_history_data_ing = PreferenceUtils.getBoolean(getContext(), "get_history_data_ing", false);
                boolean hasGetLast10 = PreferenceUtils.getBoolean(getContext(), "hasGetLast10", false);
                if (get_history_data_ing && !hasGetLast10) {

                } else {
                    if (!hasShownUpdateDialog) {
                        alarmNotifier.showReadingNotification(update, "");
                        hasShownUpdateDialog = true;
                    }
                }
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                viewState = 3;
                int recoveryStatus = PreferenceUtils.getInt(getContext(), "recovery_status", 0);
                if (recoveryStatus == 1) {
                    binding.tvHomeCode.setText(statusLabels[3]);
                    statusLabel = statusLabels[3];
                    hideAlertLabel();
                } else if (recoveryStatus == 2) {
                    binding.tvHomeCode.setText(statusLabels[4]);
                    statusLabel = statusLabels[4];
                    hideAlertLabel();
                } else if (recoveryStatus == 3) {
                    binding.tvHomeCode.setText(statusLabels[8]);
                    statusLabel = statusLabels[8];
                    hideAlertLabel();
                }
                setStatusBackground(CgmStatus.CgmStatusAbnormal);
                break;
            // The system-error panel posts a notification but sets no code text.
            case 8://系统错误
                viewState = 2;
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
                binding.linkLostDetail.setVisibility(View.GONE);
                binding.linkLostTitle.setText(getResources().getString(R.string.system_error_pair_sensor));
                binding.linkAbnormalButton.setText(getResources().getString(R.string.new_session_title));
                alarmNotifier.showReadingNotification(getResources().getString(R.string.system_error_pair_sensor), "");
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // In full screen the whole header is hidden. In portrait the reading, unit, trend and
        // reading time become invisible but keep their space.
        if (isFullScreen) {
            setContentVisibility(0);
        } else {
            binding.toolbarLatestReading.setVisibility(View.INVISIBLE);
            binding.toolbarUnitsOfMeasure.setVisibility(View.INVISIBLE);
            binding.bgTrendArrow.setVisibility(View.INVISIBLE);
            binding.trendNotAvailableTv.setVisibility(View.INVISIBLE);
            binding.toolbarLatestReadingTime.setVisibility(View.INVISIBLE);
        }
    }

    public final void hideAlertLabel() {
    }

    public final void onSessionEnded() {
    }

    /**
     * 状态出现时的提示信息
     */
    public final void showTransmitterAlert(int which) {
        // A which value of 1 selects the connection-lost text and 3 the update text; any other
        // value gives an empty message. The previous dialog is closed first, so only one exists,
        // and the new dialog cannot be cancelled.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        String message = "";
        if (which == 1) {
            message = getResources().getString(R.string.transmitter_link_lost_alert_content);
        } else if (which == 3) {
            message = getResources().getString(R.string.sensor_update_alert);
        }

        loadingDialog = new MessageAlertDialog(getContext(), getResources().getString(R.string.help_webview_fragment), message);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public final void showHistoryFetch() {
        // Used while suspended: shows the history-fetch title and the S03 code with the normal
        // dot, and hides the action button.
        binding.linkLostTitle.setVisibility(View.VISIBLE);
        binding.linkAbnormalButton.setVisibility(View.GONE);
        binding.linkLostTitle.setText(getResources().getString(R.string.system_get_history));//系统开始获取历史数据 标题
        binding.linkLostDetail.setVisibility(View.GONE);
        binding.tvHomeCode.setVisibility(View.VISIBLE);//底部
        binding.tvHomeCode.setText(statusLabels[2]);
        setStatusBackground(CgmStatus.CgmStatusNormal);
    }

    /**
     * 报警的问题。
     */
    public final void updateAlarmLabels() {

        // The snooze label shows the stored minutes only while the stored snooze end time lies in
        // the future; 0 or a past time hides it. Tapping the label opens SnoozeClickListener with
        // the last alarm type.
        long alarmSnoozeMillis = PreferenceUtils.getLong(getContext(), "alarm_snooze_mills_second", 0);
        int last_alrm_miuts = PreferenceUtils.getInt(getContext(), "last_alrm_miuts", 0);
        int lastAlarmAlterType = PreferenceUtils.getInt(getContext(), "alarm_type", 0);
        if (alarmSnoozeMillis == 0) {
            binding.zant.setVisibility(View.GONE);
            binding.zantContent.setVisibility(View.GONE);
        } else {
            // check if expired
            long currentTime = System.currentTimeMillis();
            if (alarmSnoozeMillis - currentTime > 0) {
                binding.zant.setVisibility(View.VISIBLE);
                binding.zantContent.setVisibility(View.VISIBLE);
                binding.zantContent.setOnClickListener(new SnoozeClickListener(this, lastAlarmAlterType));
                binding.zantContent.setText(getResources().getString(R.string.alram_suspend, last_alrm_miuts));
            } else {
                binding.zant.setVisibility(View.GONE);
                binding.zantContent.setVisibility(View.GONE);
            }
        }
        // With all high alarms off, a snooze of alarm type 2 is hidden and the high-off label and
        // icon are shown. Otherwise the label appears with a mute icon when sound is off and a
        // vibrate-off icon when vibration is off. These checks use the patientSettings loaded in
        // onViewCreated.
        if (patientSettings.highalarmAllSwitchStatus == 0) {
            if (lastAlarmAlterType == 2) {
                binding.zant.setVisibility(View.GONE);
                binding.zantContent.setVisibility(View.GONE);
            }
            binding.highCloseAllContent.setVisibility(View.VISIBLE);
            binding.highZantAll.setVisibility(View.VISIBLE);
            binding.highCloseAllContent.setText(getResources().getString(R.string.high_alarm_lable_content));
        } else {
            if (patientSettings.highalarmsSoundEnabled == 0) {
                binding.highCloseAllContent.setVisibility(View.VISIBLE);
                binding.highCloseAllContent.setText(getResources().getString(R.string.high_alarm_lable_content));
                binding.highJingyin.setVisibility(View.VISIBLE);
            }
            if (patientSettings.highalarmsVibrateEnabled == 0) {
                binding.highCloseAllContent.setVisibility(View.VISIBLE);
                binding.highCloseAllContent.setText(getResources().getString(R.string.high_alarm_lable_content));
                binding.highVibrateCloseIcon.setVisibility(View.VISIBLE);
            }
        }


        // Low alarms follow the same rules as the high ones, with alarm type 1 hiding the snooze
        // label when all low alarms are off.
        if (patientSettings.lowalarmAllSwitchStatus == 0) {
            if (lastAlarmAlterType == 1) {
                binding.zant.setVisibility(View.GONE);
                binding.zantContent.setVisibility(View.GONE);
            }
            binding.lowCloseAllContent.setVisibility(View.VISIBLE);
            binding.lowZantAll.setVisibility(View.VISIBLE);
            binding.lowCloseAllContent.setText(getResources().getString(R.string.low_alarm_lable_content));
        } else {
            if (patientSettings.lowalarmsSoundEnabled == 0) {
                binding.lowCloseAllContent.setVisibility(View.VISIBLE);
                binding.lowCloseAllContent.setText(getResources().getString(R.string.low_alarm_lable_content));
                binding.lowJingyin.setVisibility(View.VISIBLE);
            }
            if (patientSettings.lowalarmsVibrateEnabled == 0) {
                binding.lowCloseAllContent.setVisibility(View.VISIBLE);
                binding.lowCloseAllContent.setText(getResources().getString(R.string.low_alarm_lable_content));
                binding.lowVibrateCloseIcon.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * A value of 0 means full screen: every header element is hidden and only the time-filter bar
     * shows. Any other value restores portrait. With viewState 0, the reading, unit and trend show
     * and the dot turns normal; otherwise those are hidden and the status title, code and button
     * show. Both portrait paths show the days remaining, hide the filter bar and keep the in-range
     * count invisible.
     */
    public final void setContentVisibility(int visibility) {//0:全屏 1:竖屏
        if (visibility == 0) {
            binding.toolbarLatestReading.setVisibility(View.GONE);  //血糖数字
            binding.toolbarUnitsOfMeasure.setVisibility(View.GONE);//单位
            binding.bgTrendArrow.setVisibility(View.GONE); //趋势图标
            binding.trendNotAvailableTv.setVisibility(View.GONE);
            binding.toolbarLatestReadingTime.setVisibility(View.GONE);
            binding.cgmBackLayout.setVisibility(View.GONE);
            binding.linkLostTitle.setVisibility(View.GONE);
            binding.linkAbnormalButton.setVisibility(View.GONE);
            binding.linkLostIcon.setVisibility(View.GONE);
            binding.daysRemainingText.setVisibility(View.GONE);  //剩余几天小时
            binding.homeInRangeCount.setVisibility(View.GONE);
            binding.highZantLayout.setVisibility(View.GONE);
            binding.homeTopView.setVisibility(View.GONE);
            binding.timeFilterBar.setVisibility(View.VISIBLE);
            binding.tvHomeCode.setVisibility(View.GONE);
        } else {
            if (viewState == 0) {//初始化数据
                binding.toolbarLatestReading.setVisibility(View.VISIBLE);
                binding.toolbarUnitsOfMeasure.setVisibility(View.VISIBLE);
                binding.bgTrendArrow.setVisibility(View.VISIBLE);
                if (isStatusVisible) {
                    binding.toolbarLatestReadingTime.setVisibility(View.VISIBLE);
                } else {
                    binding.toolbarLatestReadingTime.setVisibility(View.INVISIBLE);

                }
                setStatusBackground(CgmStatus.CgmStatusNormal);

            } else {
                binding.toolbarLatestReading.setVisibility(View.INVISIBLE);
                binding.toolbarUnitsOfMeasure.setVisibility(View.INVISIBLE);
                binding.bgTrendArrow.setVisibility(View.INVISIBLE);
                binding.trendNotAvailableTv.setVisibility(View.INVISIBLE);
                binding.linkLostTitle.setVisibility(View.VISIBLE);
                binding.tvHomeCode.setVisibility(View.VISIBLE);
                binding.linkAbnormalButton.setVisibility(View.VISIBLE);
            }

            binding.daysRemainingText.setVisibility(View.VISIBLE);  //剩余几天小时
            binding.cgmBackLayout.setVisibility(View.VISIBLE);

            binding.homeInRangeCount.setVisibility(View.INVISIBLE);
            binding.highZantLayout.setVisibility(View.VISIBLE);
            binding.homeTopView.setVisibility(View.VISIBLE);
            binding.timeFilterBar.setVisibility(View.GONE);

        }
    }

    //设置全屏或者竖屏
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape enters full screen. The 4-hour button is marked, 0 is emitted so the queries
        // load all data, and four hours is stored, so the stored span always reads four hours
        // after a rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            setContentVisibility(0);
            binding.timeFilter1.setSelected(true);  //4小时选中状态
            binding.timeFilter2.setSelected(false);
            binding.timeFilter3.setSelected(false);
            binding.timeFilter4.setSelected(false);

            timeFilterSubject.onNext(new Long(0));//全屏模式，所有数据
            PreferenceUtils.putLong(getContext(), "home_chart_time_filter", FOUR_HOURS_MS);
            binding.fullScreenEvent.setImageDrawable(getResources().getDrawable(R.drawable.verticalscreen));
        } else {
            setContentVisibility(1);
            // Passing -1024 shows the first raised status again, after setContentVisibility(1) has
            // restored the portrait layout, without the step that forces the title, button and
            // code visible.
            showStatusForFlags(-1024);

            isFullScreen = false;
            binding.timeFilter1.setSelected(true);  //4小时选中状态
            binding.timeFilter2.setSelected(false);
            binding.timeFilter3.setSelected(false);
            binding.timeFilter4.setSelected(false);

            timeFilterSubject.onNext(System.currentTimeMillis() - FOUR_HOURS_MS);//竖屏模式，4小时数据
            PreferenceUtils.putLong(getContext(), "home_chart_time_filter", FOUR_HOURS_MS);
            binding.fullScreenEvent.setImageDrawable(getResources().getDrawable(R.drawable.landscape));

        }
        // Skipped before the first data set, when the chart has no line data to scroll to.
        if (binding.homeScreenChart.getLineData() != null) {
            binding.homeScreenChart.moveViewToX(binding.homeScreenChart.getLineData().getXMax());
        }
    }

    public static void applyFragmentState(HomeFragment fragment) {
        // Normal-state layout, called from the chart stream when no alert is raised. A faulted
        // session still takes precedence and shows the replace-sensor prompt. Otherwise viewState
        // 0 hides the status widgets, full screen then hides the header, and portrait with
        // viewState 0 shows the reading, unit, trend and time with the normal dot. Portrait with
        // any other viewState returns with only the neutral dot applied.
        HomeBinding binding = fragment.binding;
        fragment.setStatusBackground(CgmStatus.CgmStatusNone);
        if (PreferenceUtils.isSessionFault(fragment.lastActiveSession)) {
            fragment.viewState = 2;
            binding.linkLostTitle.setVisibility(View.VISIBLE);
            binding.linkAbnormalButton.setVisibility(View.VISIBLE);
            binding.linkLostIcon.setVisibility(View.GONE);
            binding.linkLostDetail.setVisibility(View.GONE);
            binding.linkLostTitle.setText(fragment.getResources().getString(R.string.string_button_sure_replace));
            binding.linkAbnormalButton.setText(fragment.getResources().getString(R.string.new_session_title));
            binding.tvHomeCode.setVisibility(View.GONE);
            fragment.setStatusBackground(CgmStatus.CgmStatusAbnormal);
            if (fragment.isFullScreen) {
                fragment.setContentVisibility(0);
            } else {
                binding.toolbarLatestReading.setVisibility(View.INVISIBLE);
                binding.toolbarUnitsOfMeasure.setVisibility(View.INVISIBLE);
                binding.bgTrendArrow.setVisibility(View.INVISIBLE);
                binding.trendNotAvailableTv.setVisibility(View.INVISIBLE);
                binding.toolbarLatestReadingTime.setVisibility(View.INVISIBLE);
            }
            return;
        }

        if (fragment.viewState == 0) {
            binding.linkLostTitle.setVisibility(View.GONE);
            binding.linkLostIcon.setVisibility(View.GONE);
            binding.linkAbnormalButton.setVisibility(View.GONE);
            binding.tvHomeCode.setVisibility(View.GONE);
        }
        if (fragment.isFullScreen) {
            fragment.setContentVisibility(0);
        } else {
            if (fragment.viewState != 0) {//初始化数据
                return;
            }
            binding.toolbarLatestReading.setVisibility(View.VISIBLE);
            binding.toolbarUnitsOfMeasure.setVisibility(View.VISIBLE);
            binding.bgTrendArrow.setVisibility(View.VISIBLE);
            fragment.isStatusVisible = true;
            binding.toolbarLatestReadingTime.setVisibility(View.VISIBLE);
            fragment.setStatusBackground(CgmStatus.CgmStatusNormal);
        }
    }

    /**
     * Epoch milliseconds of the chart's x = 0; SourceHolder sets it when it builds the chart data,
     * and TimeAxisFormatter adds it back to each x value (counted in 100 s steps).
     */
    public long chartStartTime;

    /** Gives the home screen to the chart formatters that read its settings. */
    public interface Owner {
        HomeFragment getHomeFragment();
    }
}
