/*
 * Moves the log book's selected date by one day: back when direction is 0, forward for any other
 * value. It then shows the date as yyyy/MM/dd and pushes it into the fragment's dateSubject.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.LogBookFragment;

import android.view.View;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LogBookDateListener implements View.OnClickListener {
    public final int direction;
    public final LogBookFragment fragment;

    public LogBookDateListener(LogBookFragment fragment, int direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    @Override
    public void onClick(View v) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy/MM/dd");
        // Only 0 steps backwards; 1, -1 or any other value steps forwards.
        if (direction == 0) {
            fragment.selectedDate = fragment.selectedDate.minusDays(1);
        } else {
            fragment.selectedDate = fragment.selectedDate.plusDays(1);
        }
        fragment.selectedDateText = format.print(fragment.selectedDate);
        fragment.binding.logDateText.setText(fragment.selectedDateText);
        // The subject is fed last, after selectedDate and the label are updated, so subscribers
        // that read the fragment see the new date.
        fragment.dateSubject.onNext(fragment.selectedDate);
    }
}
