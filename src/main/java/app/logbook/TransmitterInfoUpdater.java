/*
 * Consumer that fills the transmitter info screen from a list of session records. With exactly one
 * record it shows the session's start time and the time left. With no records or several, it shows
 * a dash in all three fields. The time left is GlucoseFormatter.getSessionEndMillis for the start
 * time, minus the current clock.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.TransmitterInfoFragment;

import android.widget.TextView;

import app.model.SessionRecord;
import app.export.excel.GlucoseFormatter;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TransmitterInfoUpdater implements Consumer {
  public final TransmitterInfoFragment transmitterInfoFragment;

  public TransmitterInfoUpdater(TransmitterInfoFragment transmitterInfoFragment) {
    this.transmitterInfoFragment = transmitterInfoFragment;
  }

  @Override
  public final void accept(Object obj) {
    TextView textView;
    String str;
    TransmitterInfoFragment transmitterInfoFragment = this.transmitterInfoFragment;
    List list = (List) obj;
    if (list.size() == 1) {
      SessionRecord sessionRecord = (SessionRecord) list.get(0);
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
      // startTime is in seconds. A value of 0 is replaced by the current time, so the time left
      // then spans the whole session.
      long startSeconds = sessionRecord.startTime;
      if (startSeconds == 0) {
        startSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
      }
      transmitterInfoFragment.transmitterInfoBinding.sensorStartedValue.setText(simpleDateFormat.format(new Date(TimeUnit.SECONDS.toMillis(startSeconds))));
      transmitterInfoFragment.transmitterInfoBinding.startDate.setText(transmitterInfoFragment.getString(R.string.sensor_started_on, simpleDateFormat.format(new Date(TimeUnit.SECONDS.toMillis(startSeconds)))));
      long remaining = GlucoseFormatter.getSessionEndMillis(TimeUnit.SECONDS.toMillis(startSeconds)) - System.currentTimeMillis();
      // Example: 3 days 5 hours 20 minutes left gives days 3 and hours 5; 2 hours 40 minutes left
      // gives days 0 and hours 2.
      int days = (int) TimeUnit.MILLISECONDS.toDays(remaining);
      int hours = (int) TimeUnit.MILLISECONDS.toHours(remaining - TimeUnit.DAYS.toMillis((long) days));
      if (remaining > 0) {
        // Under one day left, the hours are shown plus one, so 2 h 40 min reads as 3 hours and 10
        // min reads as 1 hour. The early return skips the shared setText at the end.
        if (days == 0) {
          transmitterInfoFragment.transmitterInfoBinding.remainingUsage.setText(transmitterInfoFragment.getString(R.string.remaining_hours, hours + 1, transmitterInfoFragment.getResources().getQuantityString(R.plurals.hours, hours + 1)));
          return;
        }
        // With at least one day left, zero hours is shown as 1.
        if (hours == 0) {
          hours++;
        }
        // From 14 days left upward, only the day count is shown.
        if (days < 14) {
          transmitterInfoFragment.transmitterInfoBinding.remainingUsage.setText(transmitterInfoFragment.getString(R.string.remaining_days_hours, days, transmitterInfoFragment.getResources().getQuantityString(R.plurals.days, days), hours, transmitterInfoFragment.getResources().getQuantityString(R.plurals.hours, hours)));
          return;
        }
        textView = transmitterInfoFragment.transmitterInfoBinding.remainingUsage;
        str = transmitterInfoFragment.getContext().getString(R.string.home_remaining_days, days);
      } else {
        textView = transmitterInfoFragment.transmitterInfoBinding.remainingUsage;
        str = transmitterInfoFragment.getContext().getString(R.string.sensor_session_ended);
      }
    } else {
      transmitterInfoFragment.transmitterInfoBinding.sensorStartedValue.setText("-");
      transmitterInfoFragment.transmitterInfoBinding.startDate.setText("-");
      textView = transmitterInfoFragment.transmitterInfoBinding.remainingUsage;
      str = "-";
    }
    textView.setText(str);
  }
}
