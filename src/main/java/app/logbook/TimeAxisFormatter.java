/*
 * Formats chart x-axis values as clock times and marks midnight with a dashed line. An axis value
 * v stands for v × 100 seconds after the fragment's chartStartTime. Whenever that moment formats
 * as "00:00", a limit line is added to the axis at v.
 */
package app.logbook;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.infinovo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeAxisFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    public final HomeFragment fragment;
    public final SimpleDateFormat dateFormat;
    public final XAxis axis;

    @Override
    public String getFormattedValue(float v) {
        // Example: v = 36 becomes 3,600 s, one hour after chartStartTime; the (long) cast drops
        // any fraction of a second.
        final Date date = new Date(TimeUnit.SECONDS.toMillis((long) (100.0f * v)) + this.fragment.chartStartTime);
        //在零点处添加分隔线
        if (this.dateFormat.format(date).equals("00:00")) {
            final LimitLine limitLine = new LimitLine(v, "");
            limitLine.setLineColor(this.fragment.getResources().getColor(R.color.alert_content_color));
            limitLine.enableDashedLine(5.0f, 3.0f, 0.0f);
            // Each call that lands on midnight adds a new LimitLine, and lines added earlier stay
            // on the axis.
            this.axis.addLimitLine(limitLine);
        }
        return this.dateFormat.format(new Date(TimeUnit.SECONDS.toMillis((long) (100.0f * v)) + this.fragment.chartStartTime));
    }

    public TimeAxisFormatter(final HomeFragment fragment, final SimpleDateFormat dateFormat, final XAxis axis) {
        this.fragment = fragment;
        this.dateFormat = dateFormat;
        this.axis = axis;
    }
}
