/*
 * Chart marker popup that fills one TextView by entry kind: candles show 0.0, tagged bubble events
 * show the event name, 0.0 and a unit, and other entries show a clock time from x, their dated
 * readings and the average from y. getOffset centers the popup above the touched point.
 */
package app.chart.view;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.content.Context;
import android.widget.TextView;

import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BgMarkerView extends MarkerView {

    public TextView contentView;

    public BgMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if ((e instanceof CandleEntry)) {

            CandleEntry ce = (CandleEntry) e;
            contentView.setText("0.0");

        } else {
            // Bubble entries carry a String tag; the float literal prints as 0.0, so a carb event
            // reads the carbs label, a newline, then 0.0 and the carbs unit.
            if (e instanceof BubbleEntry) {
                Entry myEntry = (BubbleEntry) e;
                if ("carb".equals(myEntry.getData())) {
                    contentView.setText(getResources().getString(R.string.add_event_carbs) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.carbs_unit_name));
                } else if ("insulin".equals(myEntry.getData())) {
                    contentView.setText(getResources().getString(R.string.add_event_insulin) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.insulin_unit_name));
                } else if ("medication".equals(myEntry.getData())) {
                    contentView.setText(getResources().getString(R.string.add_event_medication) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.medic_unit_name));
                } else if ("sport".equals(myEntry.getData())) {
                    contentView.setText(getResources().getString(R.string.add_event_sports) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.time_unit_name));
                } else {
                    contentView.setText("0.0");
                }
            } else {

                String times;

                // x 轴单位为 3 分钟，换算成 时:分
                int time = (int) (e.getX() * 3);

                // Example: x = 25 gives 75 minutes, "01:15"; x = 10.5 gives 31.5, cut to 31,
                // "00:31". Hours do not wrap, so x = 500 shows "25:00".
                int hourTime = time / 60;
                int minuteTime = time % 60;
                String hours = (hourTime < 10) ? "0" + hourTime : "" + hourTime;
                String minutes = (minuteTime < 10) ? "0" + minuteTime : "" + minuteTime;
                times = hours + ":" + minutes;

                // Dates are formatted in the default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

                if (e.getData() != null) {
                    // Non-null data must be a List of BgReading; any other type fails at the cast
                    // or when an element is read.
                    List<BgReading> lists = (List<BgReading>) e.getData();
                    if (lists.size() > 0) {
                        for (int i = 0; i < lists.size(); i++) {

                            // Each reading adds its date and its value, converted with a flag that
                            // is true when unitsOfMeasure is "mg", then rounded; unitsOfMeasure
                            // must not be null.
                            times += "\n" + formatter.format(new Date(lists.get(i).time)) + "："
                                    + (float) GlucoseFormatter.roundValue
                                    (GlucoseFormatter.convertGlucose(
                                    lists.get(i).getValue(), lists.get(i).unitsOfMeasure.equals("mg")));

                        }
                    }


                    // Both branches end with the average taken from e.getY().
                    times = times + "\n" + getResources().getString(R.string.ave_bgreading_value) + "：" + e.getY();

                } else {
                    times = times + "\n" + getResources().getString(R.string.ave_bgreading_value) + "：" + e.getY();

                }
                contentView.setText(times);
            }
        }

        // Runs after setText so the base class measures and lays out the marker around the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width to the left and the full height up centers the marker above the
        // highlighted point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
