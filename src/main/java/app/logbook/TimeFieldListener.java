/*
 * Writes a time chosen in a TimePickerDialog to a TextView as zero-padded 24-hour HH:mm, so hour 7
 * and minute 5 become "07:05".
 */
package app.logbook;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

public class TimeFieldListener implements TimePickerDialog.OnTimeSetListener {

    public final TextView timeText;

    public TimeFieldListener(TextView timeText) {
        this.timeText = timeText;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        String hourStr = String.valueOf(hourOfDay);
        String minuteStr = String.valueOf(minute);
        // Only values below 10 need a leading zero, since hours go up to 23 and minutes up to 59.
        if (hourOfDay < 10) {
            hourStr = "0" + hourOfDay;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        timeText.setText(hourStr + ":" + minuteStr);
    }
}
