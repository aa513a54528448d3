/*
 * Holds a dialog's title, message and button with their LinearLayout root. The constructor stores
 * the four references, and getRoot returns the root.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout infinovo_alert_dialog_layout, looked up by MessageAlertDialog.
 */
public final class AlertDialogBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView message;
    public final AppCompatButton sureButton;
    public final TextView title;

    /**
     * title and message are both TextView, so their argument order must be right or each field
     * will refer to the other view.
     */
    public AlertDialogBinding(LinearLayout root, TextView message, AppCompatButton sureButton, TextView title) {
        this.root = root;
        this.message = message;
        this.sureButton = sureButton;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
