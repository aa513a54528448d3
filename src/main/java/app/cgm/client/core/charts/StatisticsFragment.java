package app.cgm.client.core.charts;

import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cgm.ble.task.PreferenceUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.infinovo.android.R;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

/**
 * A report screen: a title and a subtitle over one chart, the chart's axis labels and the dates
 * of the range it shows. Each time the screen shows, the subclass loads the last RANGE_DAYS days
 * into the chart.
 */
public abstract class StatisticsFragment extends Fragment {
    public static final int RANGE_DAYS = 7;

    public PatientSettings settings;
    public Chart chart;
    public HeaderViews headerViews;
    /** Set on every resume; the first data set after it is animated. */
    public boolean animateOnLoad;
    public TextView startLabel;
    public TextView endLabel;

    /** The title and the subtitle over the chart. */
    public static final class HeaderViews {
        public final TextView titleView;
        public final TextView subtitleView;

        public HeaderViews(View root) {
            titleView = root.findViewById(R.id.statistics_title);
            subtitleView = root.findViewById(R.id.statistics_subtitle);
        }
    }

    public abstract Chart createChart();

    public abstract void configureChart(Chart chart);

    public abstract void loadData(DateTime start, DateTime end);

    /** The label beside the y axis stays hidden unless a screen names its unit. */
    public void setYAxisLabel(TextView label) {
    }

    /** The label under the x axis stays hidden unless a screen shows it. */
    public void setLabelVisibility(TextView label) {
    }

    public void hideStartLabel(TextView startLabel) {
    }

    public void hideEndLabel(TextView endLabel) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        settings = PreferenceUtils.getPatientSettings(getContext());
        headerViews = new HeaderViews(view);
        startLabel = view.findViewById(R.id.statistics_start_label);
        endLabel = view.findViewById(R.id.statistics_end_label);
        chart = createChart();
        configureChart(chart);
        ((FrameLayout) view.findViewById(R.id.statistics_chart)).addView(chart);
        setYAxisLabel(view.findViewById(R.id.statistics_y_label));
        setLabelVisibility(view.findViewById(R.id.statistics_x_label));
        hideStartLabel(startLabel);
        hideEndLabel(endLabel);
    }

    @Override
    public void onResume() {
        super.onResume();
        DateTime end = DateTime.now();
        DateTime start = end.minusDays(RANGE_DAYS);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        startLabel.setText(format.format(start.toDate()));
        endLabel.setText(format.format(end.toDate()));
        animateOnLoad = true;
        loadData(start, end);
    }

    public void setTitle(String title, float textSize) {
        headerViews.titleView.setText(title);
        headerViews.titleView.setTextSize(textSize);
    }

    /** An empty subtitle hides the subtitle's view. */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            headerViews.subtitleView.setVisibility(View.GONE);
        } else {
            headerViews.subtitleView.setVisibility(View.VISIBLE);
            headerViews.subtitleView.setText(subtitle);
        }
    }

    /** Replaces the chart's data; the first data after the screen shows is animated in. */
    public void setChartData(ChartData data) {
        chart.clear();
        chart.setData(data);
        if (animateOnLoad) {
            chart.animateX(500);
            animateOnLoad = false;
        }
        chart.invalidate();
    }
}
