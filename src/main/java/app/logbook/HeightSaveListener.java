package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Save action of the height dialog. It writes the typed height into the details, hands them to the
 * fragment and then closes the dialog.
 */
public final class HeightSaveListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;
    public final EditText heightInput;
    public final LoginRequestResponse details;
    public final AlertDialog dialog;

    public HeightSaveListener(MyDetailsFragment fragment, EditText heightInput, LoginRequestResponse details, AlertDialog dialog) {
        this.fragment = fragment;
        this.heightInput = heightInput;
        this.details = details;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // an empty input keeps the dialog open
        if (!this.heightInput.getText().toString().isEmpty()) {
            // Text that is not a whole number keeps the dialog open, before anything
            // is saved.
            try {
                this.details.height = Integer.parseInt(this.heightInput.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            this.fragment.populateDetails(this.details);
            // The dialog is dismissed only after populateDetails returns, so a throwing call leaves
            // it open.
            this.dialog.dismiss();
        }
    }
}
