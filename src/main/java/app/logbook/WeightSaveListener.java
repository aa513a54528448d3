/*
 * Saves a weight typed into a dialog. If the text is neither empty nor a lone dot, it is parsed as
 * a double and stored on the request. The fragment then redraws the details and the dialog closes;
 * otherwise the click does nothing and the dialog stays open.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.MyDetailsFragment;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import android.view.View;
import android.widget.EditText;

public final class WeightSaveListener implements View.OnClickListener {
    public final MyDetailsFragment fragment;
    public final EditText input;
    public final LoginRequestResponse request;
    public final androidx.appcompat.app.AlertDialog dialog;

    public WeightSaveListener(MyDetailsFragment fragment, EditText input, LoginRequestResponse request, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.request = request;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only "" and "." are excluded. Text like "12.5" is stored as 12.5, while other
        // non-numeric text such as "1.2.3" makes parseDouble throw NumberFormatException.
        if (!input.getText().toString().isEmpty() && !input.getText().toString().equals(".")) {
            request.weight = Double.parseDouble(input.getText().toString());
            fragment.populateDetails(request);
            // The dialog closes only after a successful parse, so rejected input leaves it open
            // for correction.
            dialog.dismiss();
        }
    }
}
