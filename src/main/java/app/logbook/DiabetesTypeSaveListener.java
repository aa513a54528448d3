/*
 * Saves the diabetes type picked in a spinner dialog into the patient details, refreshes the
 * details fragment from them and closes the dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.infinovo.android.R;

public final class DiabetesTypeSaveListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;
    public final LoginRequestResponse details;
    public final AppCompatSpinner diabetesSpinner;
    public final AlertDialog dialog;

    public DiabetesTypeSaveListener(MyDetailsFragment fragment, LoginRequestResponse details, AppCompatSpinner diabetesSpinner, AlertDialog dialog) {
        this.fragment = fragment;
        this.details = details;
        this.diabetesSpinner = diabetesSpinner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // the first entry of the list stands for type 1, any other for type 2
        this.details.diabetesType = ((String) this.diabetesSpinner.getSelectedItem())
                .equalsIgnoreCase(this.fragment.getResources().getStringArray(R.array.diabetes_type)[0]) ? 1 : 2;
        // The fragment redraws from the updated details. The dialog is dismissed only if that call
        // returns, so an exception there leaves it open with diabetesType already changed.
        this.fragment.populateDetails(this.details);
        this.dialog.dismiss();
    }
}
