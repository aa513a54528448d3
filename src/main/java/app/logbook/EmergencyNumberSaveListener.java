/*
 * Stores the text typed into a dialog field as the emergency number on the details object, redraws
 * the details on the fragment, then closes the dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.EditText;

public final class EmergencyNumberSaveListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;

    public final LoginRequestResponse details;
    public final EditText input;
    public final androidx.appcompat.app.AlertDialog dialog;

    public EmergencyNumberSaveListener(MyDetailsFragment fragment, LoginRequestResponse details, EditText input, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.details = details;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // No check is made on the text, so an empty field replaces the number with an empty
        // string.
        details.emergencyNumber = input.getText().toString();
        fragment.populateDetails(details);
        dialog.dismiss();
    }
}
