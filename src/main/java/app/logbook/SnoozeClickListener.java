/*
 * Opens a confirmation dialog when the snooze label on the home screen is tapped. The positive
 * button passes this listener, with its fragment and alarm type, to SnoozeConfirmListener, and the
 * negative button only dismisses the dialog.
 */
package app.logbook;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.infinovo.android.R;

/**
 * 报警取消点击监听涂器
 */
public class SnoozeClickListener implements View.OnClickListener {
    public final HomeFragment fragment;//主页
    public final int alarmType;//报警类型

    public SnoozeClickListener(final HomeFragment fragment, final int alarmType) {
        this.fragment = fragment;
        this.alarmType = alarmType;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.AlertDialogTheme);
        builder.setTitle(R.string.filter_alarms_alerts);
        builder.setMessage(R.string.cancalAlarm);
        // SnoozeConfirmListener reads fragment and alarmType from this object, so both are set
        // once in the constructor.
        builder.setPositiveButton(R.string.plase_sure, new SnoozeConfirmListener(this));
        builder.setNegativeButton(fragment.getResources().getString(R.string.startup_pairing_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int i) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
