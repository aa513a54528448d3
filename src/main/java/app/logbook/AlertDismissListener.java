/*
 * Dialog button handler for a sensor-due alert. It closes the dialog and clears the fragment's
 * sensorDueAlertShown flag. It then sets to false the one stored preference flag whose hour
 * bracket holds the remaining hours given at construction.
 */
package app.logbook;

import android.content.DialogInterface;

import app.cgm.ble.task.PreferenceUtils;

public class AlertDismissListener implements DialogInterface.OnClickListener {
  /**
   * Hours left, fixed when the dialog is built; onClick uses it to pick which preference key to
   * clear.
   */
  public final int remainingHours;
  public final HomeFragment fragment;

  public AlertDismissListener(HomeFragment homeFragment, int remainingHours) {
    this.fragment = homeFragment;
    this.remainingHours = remainingHours;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
    fragment.sensorDueAlertShown = false;

    // Each bracket excludes its lower bound and includes its upper bound, so exactly 48 clears
    // sensor_24_48_alertbol and exactly 72 clears sensor_48_72_alertbol. Values above 72 match no
    // branch, so no flag is written.
    int remainingHour = this.remainingHours;
    if (remainingHour > 48 && remainingHour <= 72) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_48_72_alertbol", false);
    } else if (remainingHour > 24 && remainingHour <= 48) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_24_48_alertbol", false);
    } else if (remainingHour > 20 && remainingHour <= 24) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_24_20_alertbol", false);
    } else if (remainingHour > 16 && remainingHour <= 20) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_20_16_alertbol", false);
    } else if (remainingHour > 12 && remainingHour <= 16) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_16_12_alertbol", false);
    } else if (remainingHour > 8 && remainingHour <= 12) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_12_8_alertbol", false);
    } else if (remainingHour > 4 && remainingHour <= 8) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_8_4_alertbol", false);
    } else if (remainingHour > 0 && remainingHour <= 4) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_4_0_alertbol", false);
    } else if (remainingHour <= 0) {
      PreferenceUtils.putBoolean(fragment.getContext(), "sensor_0_Low_alertbol", false);
    }
  }
}
