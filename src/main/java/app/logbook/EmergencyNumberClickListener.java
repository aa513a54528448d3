/*
 * Opens a dialog for entering an emergency number when its view is clicked. It hands the dialog's
 * input field, the dialog, the fragment and the login response to an EmergencyNumberSaveListener
 * on the save button.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.EditText;

import com.infinovo.android.R;

public final class EmergencyNumberClickListener implements View.OnClickListener {

    public final MyDetailsFragment fragment;

    public final LoginRequestResponse loginRequest;

    public EmergencyNumberClickListener(MyDetailsFragment fragment, LoginRequestResponse loginRequest) {
        this.fragment = fragment;
        this.loginRequest = loginRequest;
    }

    @Override
    public void onClick(View v) {
        // Inflated with no parent because setView below makes it the dialog's content.
        View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_emergency_number_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext(), R.style.InfinovoDialog);
        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        EditText numberInput = (EditText) dialogView.findViewById(R.id.dialog_emergency_value);
        // The input and the save button are looked up in the inflated dialog view, not in the
        // fragment, because they belong to the dialog layout.
        dialogView.findViewById(R.id.save_button)
                .setOnClickListener(new EmergencyNumberSaveListener(fragment, loginRequest, numberInput, dialog));
    }
}
