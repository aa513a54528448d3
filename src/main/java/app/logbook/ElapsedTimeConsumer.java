/*
 * Turns an elapsed time in milliseconds, delivered by an Rx stream, into a localized "ago" phrase
 * and writes it into the fragment's toolbar latest-reading-time text view. The time is split into
 * days, hours and minutes. The largest nonzero unit picks the format string, and plural unit words
 * come from quantity strings. If building the text throws, a zero-minutes phrase is shown instead.
 */
package app.logbook;

import android.content.Context;
import android.widget.TextView;

import com.infinovo.android.R;

import org.joda.time.Period;
import org.joda.time.PeriodType;

public final class ElapsedTimeConsumer implements io.reactivex.functions.Consumer {
    public final HomeFragment fragment;

    @Override
    public final void accept(Object obj) {
        HomeFragment fragment = this.fragment;
        Long interval = (Long) obj;
        TextView textView = fragment.binding.toolbarLatestReadingTime;
        Context context = fragment.getContext();
        long longValue = interval.longValue();
        String str = "";
        try {
            // dayTime() has no weeks, so long gaps stay in days; e.g. 90,061,000 ms normalizes to
            // 1 day, 1 hour, 1 minute, 1 second, and the days branch below is taken.
            Period period = new Period(longValue).normalizedStandard(PeriodType.dayTime());
            //天 时 分 秒
            String days = context.getResources().getQuantityString(R.plurals.days, period.getDays());
            String hours = context.getResources().getQuantityString(R.plurals.hours, period.getHours());
            String minutes = context.getResources().getQuantityString(R.plurals.minutes, period.getMinutes());
            context.getResources().getQuantityString(R.plurals.seconds, period.getSeconds());
            // Seconds never reach the text, so any interval under one minute falls through to the
            // minutes branch and reads as 0 minutes.
            if (period.getDays() > 0) {
                str = String.format(context.getString(R.string.home_days_hours_minutes_ago), period.getDays(), days, period.getHours(), hours, period.getMinutes(), minutes);
            } else if (period.getHours() > 0) {
                str = String.format(context.getString(R.string.home_hours_minutes_ago), period.getHours(), hours, period.getMinutes(), minutes);
            } else
                str = String.format(context.getString(R.string.minutes_ago), Math.abs(period.getMinutes()), minutes);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback formats zero minutes, using the plural form that the resources give for
            // a quantity of 0.
            str = String.format(context.getString(R.string.minutes_ago), 0, context.getResources().getQuantityString(R.plurals.minutes, 0));
        }
        textView.setText(str);
    }

    public ElapsedTimeConsumer(final HomeFragment fragment) {
        this.fragment = fragment;
    }
}
