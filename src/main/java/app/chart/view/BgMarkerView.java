package app.chart.view;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.content.Context;
import android.widget.TextView;

import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import e.e.a.a.d.f_2;
import e.e.a.a.e.g_2;
import e.e.a.a.e.j_2;
import e.e.a.a.e.l_2;
import e.e.a.a.e.o;
import e.e.a.a.g.d_2;
import e.e.a.a.m.e_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BgMarkerView extends f_2 {

    public TextView contentView;

    public BgMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void a(o e, d_2 highlight) {

        if ((e instanceof l_2)) {

            l_2 ce = (l_2) e;
            contentView.setText("0.0");

        } else {
            if (e instanceof j_2) {
                g_2 myEntry = (j_2) e;
                if ("carb".equals(myEntry.d)) {
                    contentView.setText(getResources().getString(R.string.add_event_carbs) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.carbs_unit_name));
                } else if ("insulin".equals(myEntry.d)) {
                    contentView.setText(getResources().getString(R.string.add_event_insulin) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.insulin_unit_name));
                } else if ("medication".equals(myEntry.d)) {
                    contentView.setText(getResources().getString(R.string.add_event_medication) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.medic_unit_name));
                } else if ("sport".equals(myEntry.d)) {
                    contentView.setText(getResources().getString(R.string.add_event_sports) + "\n" + 0.0f + ""
                            + getResources().getString(R.string.time_unit_name));
                } else {
                    contentView.setText("0.0");
                }
            } else {

                String times;

                // x 轴单位为 3 分钟，换算成 时:分
                int time = (int) (e.b() * 3);

                int hourTime = time / 60;
                int minuteTime = time % 60;
                String hours = (hourTime < 10) ? "0" + hourTime : "" + hourTime;
                String minutes = (minuteTime < 10) ? "0" + minuteTime : "" + minuteTime;
                times = hours + ":" + minutes;

                // Each reading line is "yyyy/MM/dd：value" with a full-width colon.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

                if (e.d != null) {
                    // d must hold a List<BgReading>. An empty list adds no reading lines, but the
                    // average line is still added.
                    List<BgReading> lists = (List<BgReading>) e.d;
                    if (lists.size() > 0) {
                        for (int i = 0; i < lists.size(); i++) {

                            // The second argument is true only when the unit is exactly "mg".
                            times += "\n" + formatter.format(new Date(lists.get(i).time)) + "："
                                    + (float) GlucoseFormatter.roundValue
                                    (GlucoseFormatter.convertGlucose(
                                    lists.get(i).getValue(), lists.get(i).unitsOfMeasure.equals("mg")));

                        }
                    }


                    // Both branches end with the average taken from e.a().
                    times = times + "\n" + getResources().getString(R.string.ave_bgreading_value) + "：" + e.a();

                } else {
                    times = times + "\n" + getResources().getString(R.string.ave_bgreading_value) + "：" + e.a();

                }
                contentView.setText(times);
            }
        }

        super.a(e, highlight);
    }

    @Override
    public e_2 getOffset() {
        return new e_2(-(getWidth() / 2), -getHeight());
    }
}
