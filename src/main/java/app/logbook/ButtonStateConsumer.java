/*
 * Consumer of a pair of Integers that decides whether the home fragment's action button can be
 * used. It stores the second value in alarmSnoozeStatus and closes a pending loading dialog once
 * both values are zero.
 */
package app.logbook;

import android.app.Dialog;
import android.util.Pair;

import io.reactivex.functions.Consumer;

public final class ButtonStateConsumer implements Consumer {
  public final HomeFragment homeFragment;

  public ButtonStateConsumer(HomeFragment homeFragment) {
    this.homeFragment = homeFragment;
  }

  @Override
  public final void accept(Object obj) {
    HomeFragment homeFragment = this.homeFragment;
    Pair pair = (Pair) obj;
    // The home screen puts its reading back only while this is not -100, the service's value
    // with no link.
    homeFragment.alarmSnoozeStatus = (Integer) pair.second;
    if (((Integer) pair.second).intValue() != -100) {
      // If either value is nonzero the button stays disabled; for example (0, 1) disables it and
      // leaves any loading dialog open.
      if (((Integer) pair.first).intValue() != 0 || ((Integer) pair.second).intValue() != 0) {
        homeFragment.binding.actionButton.setEnabled(false);
        return;
      }
      Dialog loadingDialog = homeFragment.loadingDialog;
      if (loadingDialog != null) {
        if (loadingDialog.isShowing()) {
          homeFragment.loadingDialog.dismiss();
        }
        // The field is cleared whether or not the dialog was still showing.
        homeFragment.loadingDialog = null;
      }
    }
    // Reached only when the second value is -100 or when both values are 0.
    homeFragment.binding.actionButton.setEnabled(true);
  }
}
