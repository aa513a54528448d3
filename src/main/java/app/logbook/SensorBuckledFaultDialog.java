/*
 * Shows a warning dialog for a buckled-sensor fault that the user can't cancel by back press or
 * outside tap. Both the close icon and the notify-never button first record a reading id in
 * preferences, then act. The constructor looks up five required views in order and throws with the
 * first missing one's resource name. After construction the caller may set listener, reading and
 * previousReading; all three are read only at click time.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.models.auth.BgReading;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.cgm.ble.task.PreferenceUtils;
import app.databinding.SensorBuckledDialogBinding;

import com.infinovo.android.R;

public class SensorBuckledFaultDialog extends Dialog {

    /**
     * Assigned only when every lookup succeeds, because a missing view throws before this point.
     */
    public SensorBuckledDialogBinding binding;
    /**
     * When null, both buttons just dismiss; when set, dismissal is left to its callbacks.
     */
    public BuckledFaultListener listener;
    /**
     * Either reading may be null; saveReadingId decides which one's id is stored.
     */
    public BgReading reading;
    public BgReading previousReading;

    public SensorBuckledFaultDialog(Context context) {
        super(context, R.style.InfinovoDialog);
        View view = getLayoutInflater()
                .inflate(R.layout.infinovo_sensor_buckled_fault_dialog_layout, null, false);
        // Id of the view that is looked up, reported if it is missing
        int missingId = R.id.alert_title_txt;
        TextView titleText = (TextView) view.findViewById(R.id.alert_title_txt);
        if (titleText != null) {
            missingId = R.id.iv_close;
            ImageView closeImage = (ImageView) view.findViewById(R.id.iv_close);
            if (closeImage != null) {
                missingId = R.id.iv_warning;
                ImageView warningImage = (ImageView) view.findViewById(R.id.iv_warning);
                if (warningImage != null) {
                    missingId = R.id.ll_1;
                    LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.ll_1);
                    if (contentLayout != null) {
                        missingId = R.id.notify_never_button;
                        AppCompatButton notifyNeverButton = (AppCompatButton) view.findViewById(R.id.notify_never_button);
                        if (notifyNeverButton != null) {
                            LinearLayout root = (LinearLayout) view;
                            binding = new SensorBuckledDialogBinding(root, titleText, closeImage, warningImage, contentLayout, notifyNeverButton);
                            setContentView(root);
                            // With cancel and outside-tap turned off, the user can only leave
                            // through the two buttons, each of which saves the reading id first.
                            setCanceledOnTouchOutside(false);
                            setCancelable(false);
                            binding.closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The id is saved before the listener runs, so it is stored
                                    // even if the listener keeps the dialog open.
                                    saveReadingId();
                                    if (listener == null) {
                                        dismiss();
                                    } else {
                                        listener.onClickClose(v);
                                    }
                                }
                            });
                            binding.notifyNeverButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same save-then-act order as the close icon; only the
                                    // listener callback differs, onClickOk instead of
                                    // onClickClose.
                                    saveReadingId();
                                    if (listener == null) {
                                        dismiss();
                                    } else {
                                        listener.onClickOk(v);
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * Chooses the id to store under session_buckled_fault_notify_dialog_id_with_session.
     * previousReading wins over reading when both are set: reading 12 and previous 11 store 11. If
     * neither is set, nothing is written and any earlier stored value stays.
     */
    public final void saveReadingId() {
        Long id = null;
        if (reading != null) {
            // Adding 0L makes the expression a long so it can box into Long.
            id = reading.idWithinSession + 0L;
        }
        if (previousReading != null) {
            id = previousReading.idWithinSession + 0L;
        }
        if (id != null) {
            PreferenceUtils.putLong(getContext(),
                    "session_buckled_fault_notify_dialog_id_with_session", id);
        }
    }

    /**
     * Callbacks for the two buttons; the implementation decides whether and when to dismiss.
     */
    public interface BuckledFaultListener {
        void onClickClose(View view);

        void onClickOk(View view);
    }
}
