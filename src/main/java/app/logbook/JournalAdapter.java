/*
 * Fills log-book rows from a list of journal events. onBindViewHolder checks each event's runtime
 * type and sets the row's icon, description and value text, reading the patient settings for unit
 * and thresholds on every bind. Glucose values are multiplied by 18 when unitsOfMeasure is
 * non-zero, and the last branch shows that 0 means mmol/L and any other value mg/dL. The type
 * tests are separate ifs, not else-ifs, so an event of more than one listed type runs each
 * matching branch in turn.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.BgReading;
import melsatro.co.uk.infinivocgm.models.auth.PatientAlarmEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class JournalAdapter extends RecyclerView.Adapter {

    /**
     * Rows in display order; position indexes this list directly. The owner must notify the
     * adapter after changing it, or binding can read past the end.
     */
    public List<JournalEvent> events = new ArrayList<>();
    /**
     * 24-hour time for each row, in the default locale and time zone. SimpleDateFormat is not
     * thread-safe, so keep its use on the UI thread.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    @Override
    public JournalAdapter.JournalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.logbook_recycler_item, parent, false);
        return new JournalAdapter.JournalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        JournalViewHolder holder = (JournalViewHolder) viewHolder;
        // RecyclerView only asks for positions below getItemCount, which reads this same list.
        JournalEvent event = events.get(position);

        holder.timeView.setText(timeFormat.format(event.getTimestamp()));
        // Settings are fetched fresh on each bind, so a unit or threshold change shows once rows
        // are rebound.
        PatientSettings patientSettings = PreferenceUtils.getPatientSettings(holder.valueView.getContext());

        double high = patientSettings.highThreshold;
        // Thresholds are brought into the display unit, e.g. highThreshold 10.0 with
        // unitsOfMeasure 1 gives ht 180.0, and with 0 stays 10.0.
        float ht = (float) (PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? high * 18 : high);

        double low = patientSettings.lowThreshold;
        float lt = (float) (PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? low * 18 : low);

        // Readings and alarms are not clickable; every other event type is.
        if ((event instanceof BgReading) || (event instanceof PatientAlarmEvent)){
            holder.itemView.setClickable(false);
        } else {
            holder.itemView.setClickable(true);
        }

        if (event instanceof BgReading) {
            BgReading reading = (BgReading) event;
            // Calibration is checked first, so a calibration reading takes this branch even if
            // isAbnormal is set, and it never gets a high or low icon.
            if (reading.isCalibration) {
                holder.imageView.setImageResource(R.drawable.ic_bg_cali_24dp);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(R.string.logbook_calibration);
                holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
            } else if (reading.isAbnormal) {
                // Abnormal readings show "--" and skip the bands below, so their value never
                // decides the icon.
                holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                holder.imageView.setImageResource(R.drawable.ic_highlight_off_black_24dp);
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(R.string.invalid_reading);
                holder.valueView.setText("--");
            } else {
                // mmol/L path: the value is rounded with roundToTenth before comparing, e.g. 12.3
                // against ht 10.0 gives the high icon.
                if (patientSettings.unitsOfMeasure == 0){

                    double bgValue = reading.value;
                    bgValue = PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? bgValue * 18 : bgValue;
                    float roundedBg = (float)GlucoseFormatter.roundToTenth(bgValue);

                    // Strict comparison, so a value equal to the high threshold counts as in
                    // range.
                    if (roundedBg > ht) {
                        holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                        holder.imageView.setImageResource(R.drawable.ic_bg_high_24dp);
                        // Rows are reused, so the text is cleared; INVISIBLE rather than GONE
                        // keeps the description's space in the layout.
                        holder.descriptionView.setVisibility(View.INVISIBLE);
                        holder.descriptionView.setText("");
                        holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                    } else {
                        bgValue = reading.value;
                        bgValue = PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? bgValue * 18 : bgValue;
                        roundedBg = (float)GlucoseFormatter.roundToTenth(bgValue);

                        // Also strict, so a value equal to the low threshold shows the normal
                        // icon.
                        if (roundedBg < lt) {
                            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                            holder.imageView.setImageResource(R.drawable.ic_bg_low_24dp);
                            holder.descriptionView.setVisibility(View.INVISIBLE);
                            holder.descriptionView.setText("");
                            holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                        } else {
                            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                            holder.imageView.setImageResource(R.drawable.ic_bg_24dp);
                            holder.descriptionView.setVisibility(View.INVISIBLE);
                            holder.descriptionView.setText("");
                            holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                        }
                    }

                } else {

                    // mg/dL path: the converted value is rounded up to a whole number, e.g. 5.55
                    // becomes about 99.9 and then 100. The thresholds pass through roundUp before
                    // the comparison.
                    double bgValue = reading.value;
                    bgValue = PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? bgValue * 18 : bgValue;
                    int roundedBg = (int)Math.ceil(bgValue);

                    if (roundedBg > GlucoseFormatter.roundUp(ht)) {
                        holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                        holder.imageView.setImageResource(R.drawable.ic_bg_high_24dp);
                        holder.descriptionView.setVisibility(View.INVISIBLE);
                        holder.descriptionView.setText("");
                        holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                    } else {
                        bgValue = reading.value;
                        bgValue = PreferenceUtils.getPatientSettings(holder.valueView.getContext()).unitsOfMeasure != 0 ? bgValue * 18 : bgValue;
                        roundedBg = (int)Math.ceil(bgValue);

                        if (roundedBg < GlucoseFormatter.roundUp(lt)) {
                            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                            holder.imageView.setImageResource(R.drawable.ic_bg_low_24dp);
                            holder.descriptionView.setVisibility(View.INVISIBLE);
                            holder.descriptionView.setText("");
                            holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                        } else {
                            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
                            holder.imageView.setImageResource(R.drawable.ic_bg_24dp);
                            holder.descriptionView.setVisibility(View.INVISIBLE);
                            holder.descriptionView.setText("");
                            holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
                        }
                    }

                }
            }
        }

        // Separate if, so this runs only for carbs events; it is the only type given a long-click
        // listener, and that listener returns false.
        if (event instanceof PatientCarbsEvent) {
            holder.imageView.setImageResource(R.drawable.carbs_icon2);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(R.string.filter_carbs);
            holder.valueView.setText(holder.itemView.getContext().getString(R.string.journal_carbs_grams, event.getValue()));
            holder.itemView.setOnLongClickListener(new NoOpLongClickListener(this));
        }

        if (event instanceof PatientInsulinEvent) {
            holder.imageView.setImageResource(R.drawable.insulin_icon2);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(R.string.filter_insulin);
            holder.valueView.setText(holder.itemView.getContext().getString(R.string.journal_insulin_units, event.getValue()));
        }

        // alarmType 0 to 3 choose the description; any other value keeps
        // android.R.string.untitled.
        if (event instanceof PatientAlarmEvent) {
            int eventDescription = android.R.string.untitled;
            String pauseAlertHint = "";
            holder.imageView.setImageResource(R.drawable.ic_warning_24dp);
            holder.descriptionView.setVisibility(View.VISIBLE);
            int alarmType = ((PatientAlarmEvent) event).alarmType;

            switch (alarmType) {
                case 0:
                    eventDescription = R.string.urgent_low_event;
                    break;
                case 1:
                    eventDescription = R.string.low_event;
                    break;
                case 2:
                    eventDescription = R.string.high_event;
                    break;
                case 3:
                    eventDescription = R.string.sensor_fault_notification;
                    break;
            }
            // A non-zero snooze duration adds a second line with the pause hint; zero adds
            // nothing.
            if (event.getSnoozeDuration() != 0){
                pauseAlertHint = "\n" + holder.itemView.getContext().getString(R.string.alram_alert_pause, event.getSnoozeDuration());
            }
            holder.descriptionView.setText(holder.itemView.getContext().getString(eventDescription) + pauseAlertHint);
            holder.valueView.setText(new GlucoseFormatter.ThresholdFormatter(holder.valueView.getContext(), (double) event.getValue()).format(true));
        }

        if (event instanceof PatientMedicationEvent) {
            holder.imageView.setImageResource(R.drawable.medication_icon2);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(R.string.filter_medication);
            // The medication amount comes from the event's name, parsed with Double.valueOf, e.g.
            // "2.5"; a null or non-numeric name throws and the bind fails.
            holder.valueView.setText(holder.itemView.getContext().getString(R.string.journal_medication_mg, Double.valueOf(event.getName())));
        }

        if (event instanceof PatientSportsEvent) {
            holder.imageView.setImageResource(R.drawable.sports_icon2);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(R.string.filter_sports);
            holder.valueView.setText(holder.itemView.getContext().getString(R.string.journal_sports_steps, event.getValue()));
        }

        if (event instanceof PatientNoCalibrationBg) {
            holder.imageView.setImageResource(R.drawable.bg_record);
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(R.string.add_event_bg_records);
            TextView textView = holder.valueView;
            Context context = textView.getContext();
            double bgValue = event.getValue();
            int unitsOfMeasure = PreferenceUtils.getPatientSettings(context).unitsOfMeasure;
            bgValue = unitsOfMeasure != 0 ? bgValue * 18 : bgValue;
            // mmol/L shows one decimal and mg/dL the ceiling, e.g. 5.5 gives "5.5" or 99.0 mg/dL
            // and so "99". String.format uses the default locale, so the decimal mark may be a
            // comma.
            textView.setText(unitsOfMeasure ==  0 ?
                    String.format("%.1f %s", bgValue, context.getString(R.string.mmol_L)) :
                    String.format("%d %s", (int) Math.ceil(bgValue), context.getString(R.string.mg_dL)));
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Looks up the four child views once per inflated row, so later binds reuse them without
     * further findViewById calls.
     */
    public class JournalViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView;
        public TextView valueView;
        public TextView descriptionView;
        public ImageView imageView;

        public JournalViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.logbook_item_time);
            valueView = itemView.findViewById(R.id.logbook_item_value);
            descriptionView = itemView.findViewById(R.id.logbook_item_description);
            imageView = itemView.findViewById(R.id.logbook_item_image);
        }
    }
}
