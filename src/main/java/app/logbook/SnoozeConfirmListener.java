/*
 * Cancels the current alarm snooze once the user confirms. It clears the stored snooze time and
 * minutes, starts LoadAlarmEventsTask for the alarm type on an io thread, and hides the snooze
 * label and icon.
 */
package app.logbook;

import android.content.DialogInterface;
import android.view.View;

import app.cgm.ble.task.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

/**
 * 确认报警点击事件
 */
public class SnoozeConfirmListener implements DialogInterface.OnClickListener {

    public final SnoozeClickListener listener;

    public SnoozeConfirmListener(final SnoozeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int i) {
        // Zeroing these values makes later runs of updateAlarmLabels keep the snooze label hidden.
        PreferenceUtils.putLong(listener.fragment.getContext(), "alarm_snooze_mills_second", 0L);
        PreferenceUtils.putInt(listener.fragment.getContext(), "last_alrm_miuts", 0);
        // The result is discarded and errors are only printed. The subscription is not kept, so
        // closing the dialog does not stop the task.
        Observable.fromCallable(new LoadAlarmEventsTask(listener.fragment, listener.alarmType)).subscribeOn(Schedulers.io()).subscribe(IgnoreResultConsumer.INSTANCE, Throwable::printStackTrace, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        listener.fragment.binding.zant.setVisibility(View.GONE);
        listener.fragment.binding.zantContent.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
