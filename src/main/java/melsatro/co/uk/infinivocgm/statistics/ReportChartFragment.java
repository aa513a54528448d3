/*
 * Builds a report for the current sensor session: the transmitter id, the session start and
 * last-reading times, a time-in-range pie chart and a 24-hour chart of glucose bands by hour of
 * day. onCreateView binds the layout by hand. onViewCreated reads patient settings and session
 * preferences, then combines a Room query for the session's readings with the view model's
 * getHistorySubject stream. The combiner reduces the readings into an HourlyStats off the main
 * thread. The subscriber then shows or hides views and hands range counts to initTirPieChart and
 * hourly sums to initAverageBarChart.
 */
package melsatro.co.uk.infinivocgm.statistics;

import melsatro.co.uk.infinivocgm._refactor.MainViewModel;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.room_db.InfinovoDb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import app.chart.AverageLineChartController;
import app.chart.LineChartFillFormatter;
import app.cgm.mobile.core.databinding.FragmentReportChartBinding;
import app.alarm.dao.BgReadingDao;
import app.alarm.dao.BgReadingDaoImpl;
import app.alarm.dao.BgReadingQueryA;
import app.chart.view.PieChartStyler;
import app.chart.view.PercentValueFormatter;
import app.model.HourlyStats;
import app.report.slice.ReadingStats;
import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.infinovo.android.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ReportChartFragment extends Fragment {
    /**
     * Assigned only in onCreateView, and only when every required view was found. Each later
     * method reaches views through it, so all of them depend on onCreateView having run first.
     */
    public FragmentReportChartBinding binding;
    /**
     * Holds the single subscription made in onViewCreated. onDestroyView calls clear rather than
     * dispose, so the container stays usable if the view is created again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Obtained with the activity as owner, so this fragment gets the same instance as other
     * fragments of that activity.
     */
    public MainViewModel viewModel;
    /**
     * Loaded in onViewCreated. The unit flag is read during view setup, while the thresholds are
     * read inside the combiner on a background thread.
     */
    public PatientSettings patientSettings;

    /**
     * Adds nothing to the base implementation; all setup happens in onCreateView and
     * onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates fragment_report_chart, looks up each of the twenty required child views and builds
     * FragmentReportChartBinding from them plus the root. If any lookup returns null, it throws
     * instead of returning a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned root to the
        // container itself.
        View view = getLayoutInflater().inflate(R.layout.fragment_report_chart, null, false);
        // Updated before every lookup, so after a break it still holds the id of the view that was
        // not found.
        int id;
        // Leaves the block with the id of the first view that is missing from the layout
        missingId:
        {
            id = R.id.ll_chart_hint;
            LinearLayout llChartHint = view.findViewById(id);
            if (llChartHint == null) break missingId;
            id = R.id.ll_custom;
            LinearLayout llCustom = view.findViewById(id);
            if (llCustom == null) break missingId;
            id = R.id.ll_standard;
            LinearLayout llStandard = view.findViewById(id);
            if (llStandard == null) break missingId;
            id = R.id.pie_no_data_content;
            TextView pieNoDataContent = view.findViewById(id);
            if (pieNoDataContent == null) break missingId;
            id = R.id.rb_custom;
            RadioButton rbCustom = view.findViewById(id);
            if (rbCustom == null) break missingId;
            id = R.id.rb_standard;
            RadioButton rbStandard = view.findViewById(id);
            if (rbStandard == null) break missingId;
            id = R.id.report_average_chart;
            LineChart reportAverageChart = view.findViewById(id);
            if (reportAverageChart == null) break missingId;
            id = R.id.report_average_chart2;
            LineChart reportAverageChart2 = view.findViewById(id);
            if (reportAverageChart2 == null) break missingId;
            id = R.id.report_end_time;
            TextView reportEndTime = view.findViewById(id);
            if (reportEndTime == null) break missingId;
            id = R.id.report_start_time;
            TextView reportStartTime = view.findViewById(id);
            if (reportStartTime == null) break missingId;
            id = R.id.report_target_chart;
            HorizontalBarChart reportTargetChart = view.findViewById(id);
            if (reportTargetChart == null) break missingId;
            id = R.id.report_tir_chart;
            PieChart reportTirChart = view.findViewById(id);
            if (reportTirChart == null) break missingId;
            id = R.id.report_transmitter_id;
            TextView reportTransmitterId = view.findViewById(id);
            if (reportTransmitterId == null) break missingId;
            id = R.id.tv_average_title;
            TextView tvAverageTitle = view.findViewById(id);
            if (tvAverageTitle == null) break missingId;
            id = R.id.tv_average_title2;
            TextView tvAverageTitle2 = view.findViewById(id);
            if (tvAverageTitle2 == null) break missingId;
            id = R.id.tv_hint_no_data;
            TextView tvHintNoData = view.findViewById(id);
            if (tvHintNoData == null) break missingId;
            id = R.id.tv_target_title;
            TextView tvTargetTitle = view.findViewById(id);
            if (tvTargetTitle == null) break missingId;
            id = R.id.tv_tir_title;
            TextView tvTirTitle = view.findViewById(id);
            if (tvTirTitle == null) break missingId;
            id = R.id.tv_unit;
            TextView tvUnit = view.findViewById(id);
            if (tvUnit == null) break missingId;
            id = R.id.tv_unit2;
            TextView tvUnit2 = view.findViewById(id);
            if (tvUnit2 == null) break missingId;

            // Requires the layout's root element to be a RelativeLayout; any other root type fails
            // this cast with ClassCastException.
            RelativeLayout root = (RelativeLayout) view;
            binding = new FragmentReportChartBinding(root, llChartHint, llCustom, llStandard,
                    pieNoDataContent, rbCustom, rbStandard, reportAverageChart, reportAverageChart2,
                    reportEndTime, reportStartTime, reportTargetChart, reportTirChart, reportTransmitterId,
                    tvAverageTitle, tvAverageTitle2, tvHintNoData, tvTargetTitle, tvTirTitle,
                    tvUnit, tvUnit2);
            // Returning here is the only normal exit, so the throw below can be reached only
            // through a break.
            return root;
        }
        // getResourceName turns the numeric id into its package:type/name form, which makes the
        // message readable.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the combined subscription, so the subscriber can no longer write to views of a
        // destroyed hierarchy.
        disposables.clear();
    }

    /**
     * Wires the view model, fills the header labels, and starts the reactive pipeline that
     * recomputes and redraws both charts whenever its sources emit.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // Sets the text the chart library shows while a chart has no data. It is set on both
        // reportAverageChart and reportTirChart.
        binding.reportAverageChart.setNoDataText(getResources().getString(R.string.chart_no_avaible_data));

        binding.reportTirChart.setNoDataText(getResources().getString(R.string.chart_no_avaible_data));

        // Read once per view creation; the same settings object is later used by the combiner for
        // its thresholds.
        patientSettings = PreferenceUtils.getPatientSettings(getContext());
        // Formats both the start and end labels, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // Stored in seconds, as the SECONDS.toMillis conversions below show; it defaults to 0 when
        // absent.
        long sessionStartTime = PreferenceUtils.getLong(getContext(), "session_start_time", 0);
        // Defaults to an empty string when no transmitter id has been saved.
        String address = PreferenceUtils.getPreferences(getContext()).getString("transmitter_id_key", "");
        binding.reportTransmitterId.setText(address);
        // The start time is formatted only when a transmitter id exists. The zero check runs after
        // it, so a zero start shows "--" instead of the epoch formatted in the default zone.
        if (!address.equals(""))
            binding.reportStartTime.setText(sdf.format(new Date(TimeUnit.SECONDS.toMillis(sessionStartTime))));
        if (sessionStartTime == 0)
            binding.reportStartTime.setText("--");

        // A value of 1 selects the mg/dL label and any other value selects mmol/L. The same flag
        // is passed as unit == 1 to convertUnits when the chart is built.
        if (patientSettings.unitsOfMeasure == 1)
            binding.tvUnit.setText(R.string.mg_dL);
        else
            binding.tvUnit.setText(R.string.mmol_L);

        // The cast at the line marked daoImpl needs the DAO to be a BgReadingDaoImpl, because the
        // query is built here against its database field.
        BgReadingDao dao = InfinovoDb.getInstance(getContext()).getBgReadingDao();
        TimeUnit unit = TimeUnit.SECONDS;
        // Both bound values are the session start in milliseconds: one is the lower bound on time,
        // and the other must equal each row's startTime.
        long fromMillis = unit.toMillis(sessionStartTime);
        long startMillis = unit.toMillis(sessionStartTime);
        BgReadingDaoImpl daoImpl = (BgReadingDaoImpl) dao;
        // Keeps readings at or after the session start that are not calibrations, have a positive
        // value, are not abnormal, have isWaitShow 0, and match both the transmitter and the
        // session start. The second argument is the placeholder count and must match the three
        // question marks.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from bg_readings_table WHERE time >= ? AND isCalibration = 0 AND value > 0 AND isAbnormal = 0 AND transmitterId = ? AND startTime = ? AND isWaitShow = 0",
                3);
        // Room binding indexes are 1-based and follow placeholder order: time, transmitterId,
        // startTime.
        query.bindLong(1, fromMillis);
        query.bindString(2, address);
        query.bindLong(3, startMillis);

        // combineLatest emits only after both sources have emitted once, then again whenever
        // either one emits. RxRoom.createObservable reruns the query whenever bg_readings_table is
        // invalidated, so new readings refresh the report. The combiner never reads the history
        // value; that stream only triggers recomputation.
        disposables.add(
                Observable.combineLatest(
                        viewModel.getHistorySubject,
                        RxRoom.createObservable(daoImpl.database, new String[]{"bg_readings_table"},
                                new BgReadingQueryA(daoImpl, query)),
                        (history, readings) -> {

                            // Result carrier passed from the combiner to the subscriber.
                            HourlyStats temp = new HourlyStats();
                            // An empty or null result still emits an HourlyStats with an empty
                            // list, and the subscriber then leaves the views untouched.
                            if (readings != null && readings.size() > 0) {

                                // One counter per glucose range, indexed 0 to 4 from urgent low up
                                // to above the high alarm. This order matches the pie entries and
                                // colors.
                                int counts[] = new int[5];
                                // One list of values per hour of day, 0 to 23.
                                ArrayList<Double> buckets[] = new ArrayList[24];
                                double dayCount = Math.abs(new Duration(new DateTime(TimeUnit.SECONDS.toMillis(sessionStartTime)), DateTime.now()).getStandardDays());
                                // Each of these arrays is indexed [hour][0] for a running sum and
                                // [hour][1] for a count, so sum divided by count gives the mean
                                // for that hour.
                                double minimum[][] = new double[buckets.length][2];
                                double maximum[][] = new double[buckets.length][2];
                                double belowAverage[][] = new double[buckets.length][2];
                                double aboveAverage[][] = new double[buckets.length][2];
                                double average[][] = new double[buckets.length][2];
                                for (int i = 0; i < 24; i++)
                                    buckets[i] = new ArrayList<>();
                                // Group readings by hour of day and count them per glucose range
                                for (BgReading bgReading : readings) {
                                    // The hour comes from Joda's default time zone, and dividing
                                    // by 1 leaves it as is. For example, a reading at 14:35 goes
                                    // into bucket 14.
                                    buckets[new DateTime(bgReading.time).getHourOfDay() / 1].add(bgReading.value);

                                    // average accumulates every reading of the hour, including
                                    // those later counted in the tenths.
                                    average[new DateTime(bgReading.time).getHourOfDay() / 1][0] += bgReading.value;
                                    average[new DateTime(bgReading.time).getHourOfDay() / 1][1] += 1;

                                    // Ranges compare rounded values: below urgentLow gives 0,
                                    // urgentLow up to but excluding low gives 1, low through high
                                    // gives 2, above high through highAlarm gives 3, and the rest
                                    // gives 4. With thresholds 55, 70, 180 and 250, the readings
                                    // 70, 181 and 251 go to 2, 3 and 4. The else branch ensures
                                    // each reading is counted exactly once.
                                    if (GlucoseFormatter.roundValue(bgReading.value) < GlucoseFormatter.roundValue(patientSettings.urgentLowThreshold))
                                        counts[0] += 1;
                                    else if (GlucoseFormatter.roundValue(bgReading.value) >= GlucoseFormatter.roundValue(patientSettings.urgentLowThreshold) &&
                                            GlucoseFormatter.roundValue(bgReading.value) < GlucoseFormatter.roundValue(patientSettings.lowThreshold))
                                        counts[1] += 1;
                                    else if (GlucoseFormatter.roundValue(bgReading.value) <= GlucoseFormatter.roundValue(patientSettings.highThreshold) &&
                                            GlucoseFormatter.roundValue(bgReading.value) >= GlucoseFormatter.roundValue(patientSettings.lowThreshold))
                                        counts[2] += 1;
                                    else if (GlucoseFormatter.roundValue(bgReading.value) <= GlucoseFormatter.roundValue(patientSettings.highThresholdAlarm) &&
                                            GlucoseFormatter.roundValue(bgReading.value) > GlucoseFormatter.roundValue(patientSettings.highThreshold))
                                        counts[3] += 1;
                                    else
                                        counts[4] += 1;
                                }
                                // Per hour: sum the lowest and highest 10% of the sorted readings and
                                // split the rest into values above and below the hourly mean
                                for (int i = 0; i < 24; i++) {
                                    // Ascending order is required so the sublists at either end
                                    // hold the smallest and largest values.
                                    Collections.sort(buckets[i]);
                                    if (buckets[i].size() == 0)
                                        continue;
                                    // With 25 readings, minLimit is 2 and maxLimit is 23. With
                                    // fewer than 10 readings, minLimit is 0, both end sublists are
                                    // empty and every reading falls in the middle range.
                                    int minLimit = buckets[i].size() / 10;
                                    int maxLimit = buckets[i].size() - minLimit;
                                    // The lowest minLimit values are summed into maximum, which
                                    // becomes the line labelled low10.
                                    for (double item : buckets[i].subList(0, minLimit)) {
                                        maximum[i][0] += item;
                                        maximum[i][1] += 1;
                                    }
                                    // The highest minLimit values are summed into minimum, which
                                    // becomes the line labelled high10.
                                    for (double item : buckets[i].subList(maxLimit, buckets[i].size())) {
                                        minimum[i][0] += item;
                                        minimum[i][1] += 1;
                                    }

                                    // The count is nonzero here because empty buckets were
                                    // skipped. The mean covers the whole hour, end values
                                    // included.
                                    double averageTemp = average[i][1] != 0 ? average[i][0] / average[i][1] : 0;
                                    // Middle values strictly above the hourly mean go to
                                    // aboveAverage; values equal to the mean go to belowAverage.
                                    for (double item : buckets[i].subList(minLimit, maxLimit)) {
                                        if (item > averageTemp) {
                                            aboveAverage[i][0] += item;
                                            aboveAverage[i][1] += 1;
                                        } else {
                                            belowAverage[i][0] += item;
                                            belowAverage[i][1] += 1;
                                        }
                                    }
                                    // Gives each nonempty hour a point on both middle lines. For
                                    // example, five readings of 120 have none above the mean, so
                                    // aboveAverage becomes 120 with count 1 while belowAverage
                                    // holds a sum of 600 over 5.
                                    if (aboveAverage[i][1] == 0 && average[i][1] != 0) {
                                        aboveAverage[i][0] = average[i][0] / average[i][1];
                                        aboveAverage[i][1] = 1;
                                    }
                                    if (belowAverage[i][1] == 0 && average[i][1] != 0) {
                                        belowAverage[i][0] = average[i][0] / average[i][1];
                                        belowAverage[i][1] = 1;
                                    }
                                }
                                // Below-mean sums travel in countBuckets and above-mean sums in
                                // meanBuckets. The subscriber passes them back into the matching
                                // belowAverage and aboveAverage parameters.
                                temp.readings = readings;
                                temp.tirBuckets = average;
                                temp.minBuckets = minimum;
                                temp.meanBuckets = aboveAverage;
                                temp.maxBuckets = maximum;
                                temp.countBuckets = belowAverage;
                                temp.counts = counts;

                            } else {
                                // An empty list makes the subscriber's size check skip every view
                                // update.
                                temp.readings = new ArrayList<>();
                            }
                            return temp;
                        }).subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) {
                                // The combiner returns an HourlyStats, and the raw Consumer
                                // receives it as Object.
                                HourlyStats temp = (HourlyStats) o;

                                // With zero readings nothing is changed, so the views keep
                                // whatever an earlier emission set.
                                if (temp.readings.size() > 0) {
                                    binding.pieNoDataContent.setVisibility(View.GONE);
                                    binding.contentLayout.setVisibility(View.VISIBLE);
                                    // Uses the time of the last element in the returned list.
                                    // Reading times are already in milliseconds, unlike the
                                    // session start.
                                    binding.reportEndTime.setText(sdf.format(new Date(temp.readings.get(temp.readings.size() - 1).time)));

                                    // The pie is drawn whenever at least one reading exists.
                                    // counts sums to the reading count, so its total is positive.
                                    initTirPieChart(temp.counts);
                                    // Below 480 readings, the average chart, its legend and its
                                    // unit label are hidden and the no-data hint is shown instead.
                                    if (temp.readings.size() >= 480) {
                                        binding.tvHintNoData.setVisibility(View.GONE);
                                        binding.reportAverageChart.setVisibility(View.VISIBLE);
                                        binding.llChartHint.setVisibility(View.VISIBLE);
                                        binding.tvUnit.setVisibility(View.VISIBLE);
                                        // The controller wraps reportAverageChart, and
                                        // initAverageBarChart sets its data through
                                        // controller.chart.
                                        AverageLineChartController averageLineChartController = new AverageLineChartController(binding.reportAverageChart, temp.countBuckets, getActivity());
                                        // maxBuckets holds the lowest-tenth sums, minBuckets the
                                        // highest tenth, countBuckets the below-mean sums,
                                        // meanBuckets the above-mean sums and tirBuckets the
                                        // hourly totals.
                                        initAverageBarChart(averageLineChartController, temp.maxBuckets, temp.minBuckets, temp.countBuckets, temp.meanBuckets, temp.tirBuckets);

                                    } else {
                                        binding.tvHintNoData.setVisibility(View.VISIBLE);

                                        binding.reportAverageChart.setVisibility(View.GONE);
                                        binding.llChartHint.setVisibility(View.GONE);
                                        binding.tvUnit.setVisibility(View.GONE);
                                    }

                                }

                            }
                        })
        );
    }

    /**
     * Turns each hour's sum and count pair into an entry at x equal to the hour, with the value as
     * the converted sum divided by the count. It builds five line data sets, pairs them into two
     * filled bands and sets them on the controller's chart.
     */
    private void initAverageBarChart(AverageLineChartController controller, double maximum[][], double minimum[][],
                                     double belowAverage[][], double aboveAverage[][], double average[][]) {
        ArrayList<Entry> minimumEntries = new ArrayList<>();
        ArrayList<Entry> maximumEntries = new ArrayList<>();
        ArrayList<Entry> belowAverageEntries = new ArrayList<>();
        ArrayList<Entry> aboveAverageEntries = new ArrayList<>();
        ArrayList<Entry> averageEntries = new ArrayList<>();
        // Settings are read again here only to get the unit flag for convertUnits.
        int unit = PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure;
        // Lowest-tenth and highest-tenth entries exist for all 24 hours, with 0 for hours without
        // values. For example, a sum of 180 over 2 gives convertUnits(180, flag) divided by 2.
        for (int i = 0; i < maximum.length; i++)
            maximumEntries.add(new Entry(i, maximum[i][1] == 0 ? 0 : (float) (GlucoseFormatter.convertUnits(maximum[i][0], unit == 1) / maximum[i][1])));
        for (int i = 0; i < minimum.length; i++)
            minimumEntries.add(new Entry(i, minimum[i][1] == 0 ? 0 : (float) (GlucoseFormatter.convertUnits(minimum[i][0], unit == 1) / minimum[i][1])));
        // Hours with no below-mean values are skipped rather than set to 0, so this line has no
        // point there.
        for (int i = 0; i < belowAverage.length; i++)
            if (belowAverage[i][1] != 0)
                belowAverageEntries.add(new Entry(i, belowAverage[i][1] == 0 ? 0 : (float) (GlucoseFormatter.convertUnits(Double.valueOf(belowAverage[i][0]).isNaN() ? 0 : belowAverage[i][0], unit == 1) / belowAverage[i][1])));
        // Above-mean entries cover every hour and fall to 0 where the count is zero.
        for (int i = 0; i < aboveAverage.length; i++) {
            aboveAverageEntries.add(new Entry(i, aboveAverage[i][1] == 0 ? 0 : (float) (GlucoseFormatter.convertUnits(Double.valueOf(aboveAverage[i][0]).isNaN() ? 0 : aboveAverage[i][0], unit == 1) / aboveAverage[i][1])));
        }

        // The mean line gets points only where both the count and the sum are nonzero.
        for (int i = 0; i < average.length; i++) {
            if (average[i][1] != 0 && average[i][0] != 0) {
                averageEntries.add(new Entry(i, average[i][1] == 0 ? 0 : (float) (GlucoseFormatter.convertUnits(Double.valueOf(average[i][0]).isNaN() ? 0 : average[i][0], unit == 1) / average[i][1])));
            }

        }

        // Lowest-tenth line: dashed, filled, and without values, circles or highlight. Of the two
        // setColor calls, the last one sets the color.
        LineDataSet maxLine = new LineDataSet(maximumEntries, "low10");
        maxLine.setDrawValues(false);
        maxLine.setHighlightEnabled(false);
        maxLine.setDrawCircles(false);
        maxLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        maxLine.setColor(android.R.color.transparent);
        maxLine.setColor(getResources().getColor(R.color.dark_green_color, null));
        maxLine.enableDashedLine(5, 3, 0);
        maxLine.setDrawFilled(true);

        // Highest-tenth line: dashed and unfilled. It is passed to maxLine's fill formatter below.
        LineDataSet minLine = new LineDataSet(minimumEntries, "high10");
        minLine.setDrawValues(false);
        minLine.setHighlightEnabled(false);
        minLine.setDrawCircles(false);
        minLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        minLine.setColor(getResources().getColor(R.color.dark_green_color, null));
        minLine.enableDashedLine(5, 3, 0);

        // The below-mean line draws no stroke of its own and shows only its light blue fill.
        LineDataSet BelowIqrLine = new LineDataSet(belowAverageEntries, "low");
        BelowIqrLine.setDrawValues(false);
        BelowIqrLine.setHighlightEnabled(false);
        BelowIqrLine.setDrawCircles(false);
        BelowIqrLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        BelowIqrLine.setColor(Color.TRANSPARENT);
        BelowIqrLine.setFillColor(getResources().getColor(R.color.light_blue_A200, null));
        BelowIqrLine.setDrawFilled(true);

        // The above-mean line is transparent and unfilled. It is passed to BelowIqrLine's fill
        // formatter.
        LineDataSet AboveIqrLine = new LineDataSet(aboveAverageEntries, "high");
        AboveIqrLine.setDrawValues(false);
        AboveIqrLine.setHighlightEnabled(false);
        AboveIqrLine.setDrawCircles(false);
        AboveIqrLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        AboveIqrLine.setColor(Color.TRANSPARENT);
        AboveIqrLine.setFillColor(getResources().getColor(R.color.light_blue_A200, null));

        // The hourly mean is drawn as the one solid line, with width 3.
        LineDataSet averageLine = new LineDataSet(averageEntries, "average");
        averageLine.setDrawValues(false);
        averageLine.setHighlightEnabled(false);
        averageLine.setColor(getResources().getColor(R.color.border_color, null));
        averageLine.setFillColor(getResources().getColor(R.color.border_color, null));
        averageLine.setLineWidth(3);
        averageLine.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        averageLine.setDrawCircles(false);


        // Pairs each filled data set with the one its fill formatter receives: below-mean with
        // above-mean, and lowest tenth with highest tenth.
        BelowIqrLine.setFillFormatter(new LineChartFillFormatter(AboveIqrLine));
        maxLine.setFillFormatter(new LineChartFillFormatter(minLine));

        // Data sets are drawn in this order, so the mean line is drawn last, over the bands.
        LineData lineData = new LineData(maxLine, minLine, BelowIqrLine, AboveIqrLine, averageLine);
        controller.chart.setData(lineData);
        // Forces a redraw with the new data.
        controller.chart.invalidate();

    }

    /**
     * Converts the five range counts into whole percentages that add up to exactly 100, then draws
     * them as labelled, colored pie slices.
     */
    private void initTirPieChart(int[] counts) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        float[] values = new float[5];
        // The ReadingStats fields are reused: index holds the raw count, count the floored
        // percentage and average the remainder.
        ArrayList<ReadingStats> integerArrayList = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            integerArrayList.add(new ReadingStats(counts[i]));
        }

        // Largest remainder rounding so that the whole percentages add up to 100
        final int[] intermediateTotal = {integerArrayList.stream().mapToInt(item -> item.index).sum()};
        // One-element arrays let the lambdas read and update these values. The total is positive
        // because this method is only reached when readings exist.
        final int[] intermediatePercentage = new int[1];
        integerArrayList.forEach(unit -> {
            // Example: counts {1, 2, 12, 3, 1} total 19, giving raw values 5.26, 10.53, 63.16,
            // 15.79 and 5.26, which floor to 5, 10, 63, 15 and 5.
            double rawPercentage = (double) (unit.index * 100) / intermediateTotal[0];
            unit.count = (int) rawPercentage;
            unit.average = rawPercentage - unit.count;
        });
        intermediatePercentage[0] = integerArrayList.stream().mapToInt(item -> item.count).sum();
        // Continuing the example, the floors sum to 98. The largest remainder, .79, adds 1 to
        // range 3, and the next, .53, adds 1 to range 1, ending at 5, 11, 63, 16, 5. The five
        // remainders sum to less than 5, so the loop runs at most four times.
        while (intermediatePercentage[0] < 100) {
            // Zeroing the used remainder keeps the same range from being picked again before the
            // others.
            ReadingStats maxRemainder = integerArrayList.stream().max(Comparator.comparingDouble(item -> item.average)).get();
            maxRemainder.count++;
            maxRemainder.average = 0.0;
            intermediatePercentage[0] += 1;
        }
        for (int i = 0; i < integerArrayList.size(); i++) {
            // Percentages become fractions, so 63 is stored as 0.63.
            values[i] = integerArrayList.get(i).count / 100.0F;
        }
        // The entry order follows the counts indexes, from urgent low to above the high alarm.
        entries.add(new PieEntry(
                values[0],
                getResources().getString(R.string.urgent_low_limit)
        ));
        entries.add(new PieEntry(
                values[1],
                getResources().getString(R.string.low_limit_lable)
        ));
        entries.add(new PieEntry(
                values[2],
                getResources().getString(R.string.normal_bg_reading)
        ));
        entries.add(new PieEntry(
                values[3],
                getResources().getString(R.string.high_limit_lable)
        ));
        entries.add(new PieEntry(
                values[4],
                getResources().getString(R.string.high_alarm_limit_lable)
        ));
        // Colors are given in the same order as the entries, one per range.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.tir_urgent_low_color, null));
        colors.add(getResources().getColor(R.color.tir_low_color, null));
        colors.add(getResources().getColor(R.color.tir_averange_color, null));
        colors.add(getResources().getColor(R.color.tir_high_color, null));
        colors.add(getResources().getColor(R.color.tir_very_high_color, null));
        // The styler wraps reportTirChart; the data is set through its chart field.
        PieChartStyler pieChartController = new PieChartStyler(binding.reportTirChart, getActivity());
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColor(Color.RED);
        dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
        dataSet.setValueLinePart1Length(0.4f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueLinePart1OffsetPercentage(80);
        dataSet.setValueLineColor(Color.parseColor("#a1a1a1"));
        // Value labels sit outside the slices, joined to them by grey connector lines.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setUsingSliceColorAsValueLineColor(false);
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(0f);
        PieData pieData = new PieData(dataSet);
        // setValueFormatter replaces any earlier formatter, so the PercentValueFormatter set next
        // is the one in effect.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueFormatter(new PercentValueFormatter(pieChartController));
        pieChartController.chart.setData(pieData);
    }
}
