/*
 * Opens a spinner dialog for choosing a diabetes type. On click it inflates the dialog layout,
 * shows it, fills the spinner from the diabetes_type string array, and wires the save button to
 * DiabetesTypeSaveListener. That listener gets the same fragment, request, spinner and dialog, so
 * it can write the choice back.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.infinovo.android.R;

public final class DiabetesTypeDialogListener implements View.OnClickListener {

    public final MyDetailsFragment fragment;
    public final LoginRequestResponse request;

    public DiabetesTypeDialogListener(MyDetailsFragment fragment, LoginRequestResponse request) {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public final void onClick(View v) {
        // Inflated with no parent, because the dialog, not the fragment's view tree, becomes the
        // container.
        View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_spinner_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext(), R.style.InfinovoDialog);
        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        // The title is found through the dialog after show() rather than through dialogView, since
        // the dialog builds its own view hierarchy when it is shown.
        TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.set_your_diabetes_type);
        AppCompatSpinner spinner = (AppCompatSpinner) dialogView.findViewById(R.id.event_type);
        // Spinner entries follow the order of the diabetes_type array, so the selected position
        // indexes into that array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragment.getContext(), android.R.layout.simple_spinner_item, fragment.getResources().getStringArray(R.array.diabetes_type));
        spinner.setAdapter(adapter);
        View saveButton = dialogView.findViewById(R.id.save_button);
        saveButton.setOnClickListener(new DiabetesTypeSaveListener(fragment, request, spinner, dialog));
    }
}
