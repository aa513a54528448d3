/*
 * When the dialog's save button is clicked, copies the spinner's selected gender into the login
 * response, refreshes the fragment's details from it and closes the dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

public final class SaveGenderClickListener implements View.OnClickListener {

    public final MyDetailsFragment fragment;

    public final LoginRequestResponse loginRequest;

    public final AppCompatSpinner genderSpinner;

    public final androidx.appcompat.app.AlertDialog dialog;

    public SaveGenderClickListener(
            MyDetailsFragment fragment,
            LoginRequestResponse loginRequest,
            AppCompatSpinner genderSpinner,
            androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.loginRequest = loginRequest;
        this.genderSpinner = genderSpinner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the spinner's adapter holds Strings; with no selection, getSelectedItem
        // returns null and gender becomes null.
        loginRequest.gender = (String) genderSpinner.getSelectedItem();
        // The response is changed in place before populateDetails runs, so the fragment shows the
        // new gender.
        fragment.populateDetails(loginRequest);
        dialog.dismiss();
    }

}
