package app.logbook;

import android.content.DialogInterface;
import android.view.View;

import app.cgm.ble.task.PreferenceUtils;

import g.a.s.b.a;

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
        // Clearing the stored deadline and minutes makes updateAlarmLabels treat the snooze as
        // absent.
        PreferenceUtils.putLong(listener.fragment.g(), "alarm_snooze_mills_second", 0L);
        PreferenceUtils.putInt(listener.fragment.g(), "last_alrm_miuts", 0);
        // Runs off the calling thread; errors are printed only.
        new g.a.s.e.c.p<>(new LoadAlarmEventsTask(listener.fragment, listener.alarmType)).s(g.a.v.a.c).q(IgnoreResultConsumer.INSTANCE, Throwable::printStackTrace, a.c, a.d);
        // The banner is hidden immediately, without waiting for the task to finish.
        listener.fragment.binding.zant.setVisibility(View.GONE);
        listener.fragment.binding.zantContent.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
