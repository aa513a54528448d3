/*
 * When clicked, opens a weight-entry dialog in the fragment's context. It attaches a
 * WeightSaveListener to the dialog's save button, giving it the fragment, the weight input, the
 * login response and the dialog.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.EditText;

import com.infinovo.android.R;

public final class MyDetailsWeightClickListener implements View.OnClickListener {

    public final MyDetailsFragment fragment;

    public final LoginRequestResponse loginRequest;

    public MyDetailsWeightClickListener(MyDetailsFragment fragment, LoginRequestResponse loginRequest) {
        this.fragment = fragment;
        this.loginRequest = loginRequest;
    }

    @Override
    public void onClick(View v) {
        // No parent is passed since the view becomes the dialog's content through setView.
        View dialogView = fragment.getLayoutInflater().inflate(R.layout.dialog_weight_layout, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getContext(), R.style.InfinovoDialog);
        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        EditText weightInput = (EditText) dialogView.findViewById(R.id.dialog_weight_value);
        // The input and the button are found in the inflated dialog view, so the listener is tied
        // to the field of this particular dialog.
        dialogView.findViewById(R.id.save_button)
                .setOnClickListener(new WeightSaveListener(fragment, weightInput, loginRequest, dialog));
    }
}
