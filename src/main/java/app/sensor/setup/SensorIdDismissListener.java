/*
 * Shared, stateless listener for the sensor id help dialog's OK button that closes the dialog on
 * any press.
 */
package app.sensor.setup;

import android.content.DialogInterface;

public final class SensorIdDismissListener implements DialogInterface.OnClickListener {
    public static final SensorIdDismissListener instance = new SensorIdDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
