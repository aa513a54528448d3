/*
 * Lets the user create a journal event (carbs, insulin, medication, sport or a blood glucose
 * reading) or edit one passed in as je, then saves it in the background. The constructor sets
 * everything up. The type spinner decides the unit label, the input type and the list in the
 * second spinner. Tapping dateText opens a date and time picker whose picks are written back to
 * dateText on dismiss. A non-null je prefills the controls and locks the type spinner. The save
 * button checks the value, turns dateText into a timestamp, starts the matching save task on the
 * IO scheduler and closes the dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.JournalEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientCarbsEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientInsulinEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientMedicationEvent;
import melsatro.co.uk.infinivocgm.models.auth.PatientNoCalibrationBg;
import melsatro.co.uk.infinivocgm.models.auth.PatientSettings;
import melsatro.co.uk.infinivocgm.models.auth.PatientSportsEvent;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.infinovo.android.R;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.GlucoseFormatter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Fields are public so the anonymous listeners, and the save tasks that reach the dialog through
 * EventEditorListener.editor, can read and change the shared state.
 */
public class EventEditDialog extends Dialog {

    /**
     * Holds the chosen moment as "yyyy/MM/dd HH:mm". It is the only source of the saved timestamp,
     * because the save handler parses it back with GlucoseFormatter.parseDate.
     */
    public TextView dateText;
    /**
     * Assigned only when the date and time dialog opens, so it is null until dateText is first
     * tapped; the dismiss listener reads it.
     */
    public TextView timeText;
    /**
     * Loaded once in the constructor. In the type listener and the save path, unitsOfMeasure 1
     * selects mg/dL and any other value selects mmol/L.
     */
    public PatientSettings settings;
    /**
     * Set at construction and only used to seed the hour and minute of the TimePickerDialog. It is
     * not the displayed event time.
     */
    public Calendar calendar = Calendar.getInstance();
    /**
     * The "yyyy/MM/dd" part picked in the date dialog; joined with timeText's text when that
     * dialog is dismissed.
     */
    public String dateLabel;
    /**
     * -1 means no subtype to restore; otherwise it is the index reapplied to the second spinner
     * after its adapter is replaced.
     */
    public int subtypeIndex = -1;
    /**
     * Stays -1 for a new event; set from the edited event's dbId during prefill.
     */
    public int eventDbId = -1;

    public EventEditDialog(final Context context, final JournalEvent je) {
        super(context, R.style.InfinovoDialog);
        DateFormat.getDateTimeInstance();

        setContentView(R.layout.infinovo_dialog_layout);

        // adapter1 (food types) is the second spinner's first list; the type listener replaces it
        // once a type is selected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                getContext().getResources().getStringArray(R.array.chart_items));
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                getContext().getResources().getStringArray(R.array.food_type));
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        final Spinner spinner = findViewById(R.id.event_type);
        final EditText valueEdit = findViewById(R.id.event_dialog_value);
        final TextView unitName = findViewById(R.id.unit_textView);
        final TextView timeEdit = findViewById(R.id.event_dialog_nowtime_value);
        final Spinner spinner1 = findViewById(R.id.food_event_type);
        dateText = findViewById(R.id.event_time_value);
        final TextView event_timemillions_value = findViewById(R.id.event_timemillions_value);
        settings = PreferenceUtils.getPatientSettings(getContext());

        // simpleDateFormat1 writes the same pattern the save handler parses back from dateText, so
        // the two must stay in step.
        final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");

        // Keeps at most one decimal place and normalises leading zeros / a lone dot
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input to one decimal place. For "12.34", indexOf(".") is 2 and 5 - 1 - 2 =
                // 2 > 1, so the text becomes subSequence(0, 4) = "12.3". setText fires this
                // watcher again, and on the second pass there is nothing left to change.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 1 + 1);
                        valueEdit.setText(s);
                        valueEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot, at position 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    valueEdit.setText(s);
                    valueEdit.setSelection(2);
                }

                // A leading zero not followed by a dot is cut to "0", so "05" becomes "0" while
                // "0.5" is kept. The early return skips nothing further, since this is the last
                // check.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        valueEdit.setText(s.subSequence(0, 1));
                        valueEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A new event defaults to the current minute; prefill may overwrite this below.
        dateText.setText(simpleDateFormat1.format(new Date(System.currentTimeMillis())));
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // builder.show() creates and shows the dialog. Its views only exist after that,
                // which is why the findViewById calls come after it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(R.layout.custom_date_time_dialog);
                final AlertDialog dialog = builder.show();
                // Any dismissal, including back or an outside tap, commits the current dateLabel
                // and timeText into dateText. There is no cancel path.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dateText.setText(dateLabel + " " + timeText.getText());
                    }
                });
                // Parsing the shown text makes the picker open on the event's date and time rather
                // than on today.
                String text = dateText.getText().toString();
                Date date = GlucoseFormatter.parseDate(text);

                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(date);
                DatePicker calender = dialog.findViewById(R.id.calendar_layout2);
                // The calendar allows now back to two days earlier: 1000*60*60*24*2 = 172,800,000
                // ms, which still fits in an int.
                calender.setMaxDate(System.currentTimeMillis());
                calender.setMinDate(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2));
                // MONTH is zero-based, so MONTH < 9 means months 1 to 9 need a leading zero; for
                // example MONTH 2 gives "03". Days below 10 are padded the same way, so 7 gives
                // "07".
                String mouth = String.valueOf((mCalendar.get(Calendar.MONTH) + 1));
                String day = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
                String mouthStr = mCalendar.get(Calendar.MONTH) < 9
                        ? "0" + (mCalendar.get(Calendar.MONTH) + 1) : mouth;
                String dateNum = mCalendar.get(Calendar.DAY_OF_MONTH) < 10
                        ? "0" + mCalendar.get(Calendar.DAY_OF_MONTH) : day;
                // Seeding dateLabel here means a dismissal without touching the calendar keeps the
                // original date instead of writing "null".
                dateLabel = mCalendar.get(Calendar.YEAR) + "/" + mouthStr + "/" + dateNum;
                calender.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        String yearVal = String.valueOf(year);
                        String monthVal = String.valueOf(monthOfYear + 1);
                        String dateVal = String.valueOf(dayOfMonth);

                        // c is the picked day at midnight, compared with the current instant;
                        // earliest is the current instant moved back three days.
                        Calendar calendarDate = Calendar.getInstance();
                        Calendar c = Calendar.getInstance();
                        c.set(view.getYear(), view.getMonth(), view.getDayOfMonth(), 0, 0, 0);
                        Calendar earliest = Calendar.getInstance();
                        earliest.add(Calendar.DAY_OF_MONTH, -3);
                        // Dates in the future or more than three days back reset the picker to today
                        if (c.after(calendarDate) || c.before(earliest)) {
                            calendarDate = Calendar.getInstance();
                            // Re-initialising with this listener resets the picker to today and
                            // keeps later date changes updating dateLabel.
                            view.init(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH), this);
                            yearVal = String.valueOf(calendarDate.get(Calendar.YEAR));
                            monthVal = String.valueOf(calendarDate.get(Calendar.MONTH) + 1);
                            dateVal = String.valueOf(calendarDate.get(Calendar.DAY_OF_MONTH));
                            if (calendarDate.get(Calendar.MONTH) < 9) {
                                monthVal = "0" + (calendarDate.get(Calendar.MONTH) + 1);
                            }
                            if (calendarDate.get(Calendar.DAY_OF_MONTH) < 10) {
                                dateVal = "0" + calendarDate.get(Calendar.DAY_OF_MONTH);
                            }
                        } else {
                            // Same zero padding as above, using the picker's values; monthOfYear
                            // is zero-based as well.
                            if ((monthOfYear) < 9) {
                                monthVal = "0" + (monthOfYear + 1);
                            }
                            if (dayOfMonth < 10) {
                                dateVal = "0" + dayOfMonth;
                            }
                        }
                        // Every change rewrites dateLabel. It reaches dateText only when the
                        // dialog is dismissed.
                        dateLabel = yearVal + "/" + monthVal + "/" + dateVal;
                    }

                });
                // The time label starts from the parsed event time, zero padded to "HH:mm"; for
                // example 9:05 shows as "09:05".
                timeText = dialog.findViewById(R.id.event_time_picker_txt);
                String hour = mCalendar.get(Calendar.HOUR_OF_DAY) + "";
                String minute = mCalendar.get(Calendar.MINUTE) + "";
                String hour_24 = mCalendar.get(Calendar.HOUR_OF_DAY) < 10
                        ? "0" + mCalendar.get(Calendar.HOUR_OF_DAY) : hour;
                String minute_24 = mCalendar.get(Calendar.MINUTE) < 10
                        ? "0" + mCalendar.get(Calendar.MINUTE) : minute;
                timeText.setText(hour_24 + ":" + minute_24);
                timeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is seeded from the field calendar (when the dialog was
                        // built), not from the time shown in timeText; TimeFieldListener receives
                        // timeText.
                        TimePickerDialog timePicker = new TimePickerDialog(getContext(), R.style.FragmentPickerPopup, new TimeFieldListener(timeText),
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                true);
                        timePicker.show();
                    }
                });
            }
        });
        // Type positions map as 0 carbs, 1 insulin, 2 medication, 3 sport and anything else blood
        // glucose. Prefill and the save switch rely on the same order.
        spinner.setAdapter(adapter);
        spinner1.setAdapter(adapter1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Medication takes whole numbers only and shows the medication type list.
                if (i == 2) {
                    valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    spinner1.setVisibility(View.VISIBLE);
                    unitName.setVisibility(View.VISIBLE);
                    unitName.setText(R.string.medic_unit_name);
                    ArrayAdapter<String> adapterMedic = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                            getContext().getResources().getStringArray(R.array.medic_type));
                    adapterMedic.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner1.setAdapter(adapterMedic);
                    // setAdapter resets the second spinner's selection, so the stored subtype has
                    // to be reapplied after every adapter swap.
                    if (subtypeIndex != -1) {
                        spinner1.setSelection(subtypeIndex);
                    }
                } else if (i == 0) {
                    unitName.setVisibility(View.VISIBLE);
                    spinner1.setVisibility(View.VISIBLE);
                    unitName.setText(R.string.carbs_unit_name);
                    valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ArrayAdapter<String> foodAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                            getContext().getResources().getStringArray(R.array.food_type));
                    foodAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner1.setAdapter(foodAdapter);
                    if (subtypeIndex != -1) {
                        spinner1.setSelection(subtypeIndex);
                    }
                } else if (i == 1) {
                    unitName.setVisibility(View.VISIBLE);
                    spinner1.setVisibility(View.VISIBLE);
                    unitName.setText(R.string.insulin_unit_name);
                    // Insulin is the only event type that also accepts a decimal point.
                    valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    ArrayAdapter<String> insulinAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                            getContext().getResources().getStringArray(R.array.yid_type));
                    insulinAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner1.setAdapter(insulinAdapter);
                    if (subtypeIndex != -1) {
                        spinner1.setSelection(subtypeIndex);
                    }
                } else if (i == 3) {
                    unitName.setVisibility(View.VISIBLE);
                    spinner1.setVisibility(View.VISIBLE);
                    unitName.setText(R.string.time_unit_name);
                    valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ArrayAdapter<String> sportsAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,
                            getContext().getResources().getStringArray(R.array.sport_type));
                    sportsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    spinner1.setAdapter(sportsAdapter);
                    if (subtypeIndex != -1) {
                        spinner1.setSelection(subtypeIndex);
                    }
                } else {
                    unitName.setVisibility(View.VISIBLE);

                    // Blood glucose is typed as whole mg/dL or as decimal mmol/L. The second
                    // spinner is hidden because the save path does not use its position for this
                    // type.
                    if (settings.unitsOfMeasure == 1) {
                        unitName.setText(R.string.mg_dL);
                        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        unitName.setText(R.string.mmol_L);
                        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    spinner1.setVisibility(View.GONE);
                }
                // For a new event a type change clears the value and any range error left from an
                // earlier save attempt. When editing, the prefilled value is kept.
                if (je == null) {
                    valueEdit.setText("");
                    valueEdit.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each instanceof branch selects the matching type position, then fills in the value, the
        // time, the subtype and eventDbId.
        if (je != null) {
            if (je instanceof PatientCarbsEvent) {
                spinner.setSelection(0);
                PatientCarbsEvent carbs = (PatientCarbsEvent) je;
                valueEdit.setText(GlucoseFormatter.formatValue(carbs.getValue()) + "");
                dateText.setText(simpleDateFormat1.format(new Date(carbs.timestamp)));
                subtypeIndex = carbs.mealType;
                eventDbId = carbs.dbId;
            }
            if (je instanceof PatientInsulinEvent) {
                spinner.setSelection(1);
                PatientInsulinEvent insulinEvent = (PatientInsulinEvent) je;
                valueEdit.setText(insulinEvent.getValue() + "");
                dateText.setText(simpleDateFormat1.format(new Date(insulinEvent.timestamp)));
                subtypeIndex = Integer.valueOf(insulinEvent.insulinType);
                eventDbId = insulinEvent.dbId;
            }
            if (je instanceof PatientMedicationEvent) {
                spinner.setSelection(2);
                PatientMedicationEvent medicationEvent = (PatientMedicationEvent) je;
                valueEdit.setText(GlucoseFormatter.formatValue(medicationEvent.getValue()) + "");
                dateText.setText(simpleDateFormat1.format(new Date(medicationEvent.timestamp)));
                subtypeIndex = Integer.valueOf(medicationEvent.medicationType);
                eventDbId = medicationEvent.dbId;
            }
            if (je instanceof PatientSportsEvent) {
                spinner.setSelection(3);
                PatientSportsEvent sportsEvent = (PatientSportsEvent) je;
                valueEdit.setText(GlucoseFormatter.formatValue(sportsEvent.getValue()) + "");
                dateText.setText(simpleDateFormat1.format(new Date(sportsEvent.timestamp)));
                subtypeIndex = Integer.valueOf(sportsEvent.sportType);
                eventDbId = sportsEvent.dbId;
            }
            // For blood glucose, amount is multiplied by 18 for non-mmol settings and rounded up.
            // For example 5.5 becomes 99.0 and shows as "99 ". The mmol text uses Locale.US so the
            // decimal separator is a dot. The trailing space from the empty "%s" is accepted later
            // because Double.parseDouble ignores surrounding whitespace. No subtype applies here.
            if (je instanceof PatientNoCalibrationBg) {
                spinner.setSelection(4);
                PatientNoCalibrationBg patientEvent = (PatientNoCalibrationBg) je;
                double amount = patientEvent.amount;
                int unitsOfMeasure = PreferenceUtils.getPatientSettings(context).unitsOfMeasure;
                if (unitsOfMeasure != 0) {
                    amount *= 18.0;
                }
                final String amountString = unitsOfMeasure == 0 ? String.format(Locale.US, "%.1f %s", amount, "")
                        : String.format("%d %s", (int) Math.ceil(amount), "");
                valueEdit.setText(amountString + "");
                dateText.setText(simpleDateFormat1.format(new Date(patientEvent.timestamp)));
                eventDbId = patientEvent.dbId;
            }

            ((Spinner) findViewById(R.id.event_type)).setEnabled(false);
            ((Spinner) findViewById(R.id.event_type)).setClickable(false);
        }

        // The listener passes itself (this) to each save task, and through editor the tasks can
        // reach this dialog.
        findViewById(R.id.save_event_button).setOnClickListener(new EventEditorListener() {
            @Override
            public void onClick(View view) {
                String value = valueEdit.getText().toString();

                // These values come from stored preferences and default to 0 or "" when missing.
                // Only transmitterId and mLastSessionStart are passed to the tasks.
                long startTime = PreferenceUtils.getLong(getContext(), "communication_interval", 0L);
                long nTransmissions = PreferenceUtils.getLong(getContext(), "current_measurement_interval", 0L);
                long mLastSessionStart = PreferenceUtils.getLong(getContext(), "session_start_time", 0L);

                String transmitterId = PreferenceUtils.getPreferences(getContext()).getString("transmitter_id_key", "");

                long calculatedTransmitterMinutes = TimeUnit.SECONDS.toMinutes(startTime * 60L * nTransmissions
                        + (42L + startTime) * nTransmissions + mLastSessionStart);
                long currentDeviceMinutes = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
                // An empty value or one equal to zero shows a toast and leaves the dialog open. A
                // lone "." has already become "0." through the watcher, so it lands here too.
                if (TextUtils.isEmpty(value) || Double.parseDouble(value) == 0) {
                    Toast.makeText(getContext(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                    return;
                }
                // secondType is an index into whichever subtype list the type listener last
                // installed.
                int position = ((Spinner) EventEditDialog.this.findViewById(R.id.event_type)).getSelectedItemPosition();
                final int secondType = spinner1.getSelectedItemPosition();
                // msg is the same moment as timeMillis, formatted with milliseconds and a numeric
                // zone offset. Seconds are always zero because dateText only holds minutes.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                final String msg = simpleDateFormat.format(GlucoseFormatter.parseDate(EventEditDialog.this.dateText.getText().toString()));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(GlucoseFormatter.parseDate(EventEditDialog.this.dateText.getText().toString()));
                final long timeMillis = calendar.getTimeInMillis();
                final Observable task;
                switch (position) {
                    // Each task runs once through Observable.fromCallable on the IO scheduler. Its
                    // result is ignored, and the dialog closes without waiting for it to finish.
                    case 0:
                        CarbsEventSaveTask carbsEventSaveTask = new CarbsEventSaveTask(this, value, msg, timeMillis, transmitterId,
                                mLastSessionStart, secondType, context, je);
                        task = Observable.fromCallable(carbsEventSaveTask);

                        task.subscribeOn(Schedulers.io()).subscribe();
                        break;
                    case 1:
                        InsulinEventSaveTask insulinEventSaveTask = new InsulinEventSaveTask(this, value, msg, timeMillis, transmitterId,
                                mLastSessionStart, secondType, context, je);
                        task = Observable.fromCallable(insulinEventSaveTask);

                        task.subscribeOn(Schedulers.io()).subscribe();
                        break;
                    case 2:
                        // Unlike the other tasks, the medication task also receives valueEdit.
                        SaveMedicationEventTask task3 = new SaveMedicationEventTask(this, value, valueEdit, msg, timeMillis, transmitterId, mLastSessionStart,
                                secondType, context, je);
                        Observable task2 = Observable.fromCallable(task3);
                        task2.subscribeOn(Schedulers.io()).subscribe();
                        break;
                    case 3:
                        SaveSportsEventTask saveSportsEventTask = new SaveSportsEventTask(this, value, msg, timeMillis, transmitterId,
                                mLastSessionStart, secondType, context, je);
                        task = Observable.fromCallable(saveSportsEventTask);

                        task.subscribeOn(Schedulers.io()).subscribe();
                        break;
                    case 4:
                        // Blood glucose is stored as hundredths of mmol/L
                        double amount = Double.parseDouble(value) * 100.0;
                        // For example, 5.5 mmol/L gives 550, and 99 mg/dL gives 9900 / 18 = 550.
                        if (settings.unitsOfMeasure == 1) {
                            amount /= 18.0;
                        }

                        // The accepted range of 10 to 3000 hundredths equals 0.1 to 30.0 mmol/L,
                        // or 1.8 to 540 mg/dL, which are the bounds shown in the error below.
                        boolean isValid = amount >= 10 && amount <= 3000;

                        if (!isValid) {
                            final double low;
                            final double high;
                            int index = PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure;
                            // The bounds are formatted in the display unit; the low one has an
                            // empty unit suffix and the high one the unit name, for example "0.1 "
                            // and "30.0 mmol/L". The early return keeps the dialog open with the
                            // error on the field.
                            low = index == 0 ? 0.1 : 1.8;
                            final String lowRange = index == 0 ? String.format("%.1f %s", low, "") :
                                    String.format("%d %s", (int) Math.ceil(low), "");
                            index = PreferenceUtils.getPatientSettings(getContext()).unitsOfMeasure;
                            high = index == 0 ? 30.0 : 540.0;
                            final String highRange = index == 0 ? String.format("%.1f %s", high, getContext().getString(R.string.mmol_L)) :
                                    String.format("%d %s", (int) Math.ceil(high), getContext().getString(R.string.mg_dL));
                            valueEdit.setError(getContext().getString(R.string.calibration_range_alert, lowRange, highRange));
                            return;
                        }
                        // The cast truncates: 100 mg/dL gives 10000 / 18 = 555.55, stored as 555.
                        SaveBgRecordTask task4 = new SaveBgRecordTask(this, (int) amount, msg, timeMillis, transmitterId, mLastSessionStart, je);
                        final Observable task5 = Observable.fromCallable(task4);
                        task5.subscribeOn(Schedulers.io()).subscribe();
                }

                // Reached only after a task has been started. Every failed check above returns
                // before this line.
                EventEditDialog.this.dismiss();
            }
        });
    }

    /**
     * The save button's listener; the save tasks reach the dialog through it.
     */
    public abstract class EventEditorListener implements View.OnClickListener {
        /**
         * Lets code that only holds the listener, such as the save tasks, reach the dialog and its
         * public fields.
         */
        public final EventEditDialog editor = EventEditDialog.this;
    }
}
