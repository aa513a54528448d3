/*
 * Builds a simple alert with a title, an HTML-formatted message and a confirm button that
 * dismisses it. The constructor inflates the layout and looks up three required views in a fixed
 * order. Only when all are present does it wrap them in AlertDialogBinding and set the content;
 * otherwise it throws with the resource name of the first view not found.
 */
package app.logbook;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.databinding.AlertDialogBinding;

import com.infinovo.android.R;

public class MessageAlertDialog extends Dialog {

    /**
     * Assigned only when every lookup succeeds, because a failed lookup throws before this point.
     */
    public AlertDialogBinding binding;

    public MessageAlertDialog(Context context, String title, String message) {
        super(context, R.style.InfinovoDialog);
        View view = getLayoutInflater().inflate(R.layout.infinovo_alert_dialog_layout, null, false);
        // Id of the view that is looked up, reported if it is missing
        int missingId = R.id.alert_message_txt;
        TextView messageText = (TextView) view.findViewById(R.id.alert_message_txt);
        if (messageText != null) {
            // missingId advances just before each lookup, so a null result leaves it naming the
            // view that failed. For example, a missing sure button leaves it at alert_sure_button.
            missingId = R.id.alert_sure_button;
            AppCompatButton sureButton = (AppCompatButton) view.findViewById(R.id.alert_sure_button);
            if (sureButton != null) {
                missingId = R.id.alert_title_txt;
                TextView titleText = (TextView) view.findViewById(R.id.alert_title_txt);
                if (titleText != null) {
                    // The cast requires the layout's root view to be a LinearLayout.
                    LinearLayout root = (LinearLayout) view;
                    binding = new AlertDialogBinding(root, messageText, sureButton, titleText);
                    setContentView(root);
                    binding.title.setText(title);
                    // The message is parsed as HTML, so markup in it is rendered rather than shown
                    // as text.
                    binding.message.setText(Html.fromHtml(message));
                    binding.sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Returning here is the only way the constructor completes normally.
                    return;
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
