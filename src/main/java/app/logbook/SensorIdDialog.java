/*
 * Edits the sensor id kept in preferences under "sensor_id__key". The field is prefilled with the
 * stored value, or empty if none is stored. Saving a non-empty entry stores it, shows it in the
 * given TextView and closes the dialog.
 */
package app.logbook;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.infinovo.android.R;

import app.cgm.ble.task.PreferenceUtils;

public class SensorIdDialog extends Dialog {

    public SensorIdDialog(Context context, final TextView sensorIdView) {
        super(context, R.style.InfinovoDialog);
        setContentView(R.layout.sensorid_dialog_layout);

        final EditText input = findViewById(R.id.sensor_id_dialog_value);
        findViewById(R.id.save_sensor_id_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newValue = input.getText().toString();
                // Only a zero-length entry is rejected: a toast is shown and the dialog stays
                // open. Input made of spaces passes this check.
                if (TextUtils.isEmpty(newValue)) {
                    Toast.makeText(getContext(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                } else {
                    PreferenceUtils.putString(getContext(), "sensor_id__key", newValue);
                    sensorIdView.setText(newValue);
                    dismiss();
                }
            }
        });
        input.setText(PreferenceUtils.getString(getContext(), "sensor_id__key", ""));
    }


}
