/*
 * Shows help for the SensorIdFragment screen on click: a themed AlertDialog with the
 * cgm_add_id_helper_dialog layout and an OK button that closes it through SensorIdDismissListener.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorIdFragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.infinovo.android.R;

public final class SensorIdHelpClickListener implements View.OnClickListener {
    public final SensorIdFragment fragment;

    public SensorIdHelpClickListener(SensorIdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.getContext(), R.style.AlertDialogTheme)
                .setView(R.layout.cgm_add_id_helper_dialog)
                .setPositiveButton(R.string.ok, SensorIdDismissListener.instance)
                .show();
    }
}
