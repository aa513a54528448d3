/*
 * Shows help for the AddSensorFragment screen on click: a themed AlertDialog with the
 * cgm_id_helper_dialog layout and an OK button that closes it through the shared
 * DismissDialogListener instance.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.infinovo.android.R;

public final class AddSensorHelpClickListener implements View.OnClickListener {
    public final AddSensorFragment fragment;

    public AddSensorHelpClickListener(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(fragment.getContext(), R.style.AlertDialogTheme)
                .setView(R.layout.cgm_id_helper_dialog)
                .setPositiveButton(R.string.ok, DismissDialogListener.instance)
                .show();
    }
}
