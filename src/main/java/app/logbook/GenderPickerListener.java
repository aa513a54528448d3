/*
 * Opens a dialog with a spinner of genders for the patient details and wires its save button to
 * SaveGenderClickListener, which receives the fragment, details, spinner and dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.infinovo.android.R;

/**
 * Opens a spinner dialog listing R.array.genders. Its save button hands the choice to
 * SaveGenderClickListener.
 */
public final class GenderPickerListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;
    public final LoginRequestResponse details;

    public GenderPickerListener(MyDetailsFragment fragment, LoginRequestResponse details) {
        this.fragment = fragment;
        this.details = details;
    }

    @Override
    public final void onClick(View view) {
        View dialogView = this.fragment.getLayoutInflater().inflate(R.layout.dialog_spinner_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext(), R.style.InfinovoDialog);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // The dialog is shown before the spinner is filled; the views already exist after
        // inflation, so the lookups below still succeed.
        dialog.show();
        // The spinner carries the id event_type in the shared spinner layout; its entries follow
        // the order of R.array.genders.
        AppCompatSpinner genderSpinner = dialogView.findViewById(R.id.event_type);
        genderSpinner.setAdapter(new ArrayAdapter(this.fragment.getContext(), android.R.layout.simple_spinner_item,
                this.fragment.getResources().getStringArray(R.array.genders)));
        // The save handler gets the same spinner and dialog, so it can read the selection and
        // close this dialog itself.
        dialogView.findViewById(R.id.save_button).setOnClickListener(
                new SaveGenderClickListener(this.fragment, this.details, genderSpinner, dialog));
    }
}
