/*
 * Handles a Bluetooth scan result during pairing in AddSensorFragment. When the id field is filled
 * and the stored transmitter id is neither empty nor a bare "GN-", it stores several preferences:
 * the prefixed id, the result's MAC address, a paired flag, and copies of the entered id and pin.
 * It then navigates according to the result's flagged field and closes any pair-failed dialog.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import androidx.navigation.fragment.NavHostFragment;

import app.cgm.ble.task.PreferenceUtils;
import app.model.BluetoothScanResult;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public class PairingResultConsumer implements Consumer {
    public final AddSensorFragment fragment;

    public PairingResultConsumer(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        BluetoothScanResult bleResult = (BluetoothScanResult)o;
        String transmitterId = PreferenceUtils.getString(fragment.getContext(),
                "transmitter_id_key", "");
        // If any condition fails, the result is ignored: nothing is stored, no navigation happens
        // and any failure dialog stays open.
        if ( !fragment.binding.cgmIdLabel.getText().toString().isEmpty()
                && !transmitterId.equals("")
                && !transmitterId.equals("GN-")) {
            // Finish this step by updating Transmitter MAC as well as its id
            transmitterId = "GN-" + fragment.binding.cgmIdLabel.getText().toString();
            PreferenceUtils.putString(fragment.getContext(), "transmitter_id_key", transmitterId);
            PreferenceUtils.putString(fragment.getContext(), "transmitter_mac_key", bleResult.address);
            PreferenceUtils.putInt(fragment.getContext(), "paired_statue", 1);
            // save copies of the entered id and pin
            PreferenceUtils.putString(
                    fragment.getContext(),
                    "cgm_copy_id", fragment.binding.cgmIdLabel.getText().toString());
            PreferenceUtils.putString(
                    fragment.getContext(),
                    "cgm_copy_pin", fragment.binding.cgmPinEdit.getText().toString());

            // need_judge_page records the route taken: 1 with add_sensor_to_home for a flagged
            // result, 2 with add_sensor_to_sensor_id otherwise.
            if (bleResult.flagged) {
                PreferenceUtils.putInt(fragment.getContext(), "need_judge_page", 1);
                NavHostFragment.findNavController(fragment).navigate(R.id.add_sensor_to_home, null, null);
            } else {
                PreferenceUtils.putInt(fragment.getContext(), "need_judge_page", 2);
                NavHostFragment.findNavController(fragment).navigate(R.id.add_sensor_to_sensor_id, null, null);
            }

            // Guarded because pairFailedDialog may be null; it is dismissed after navigation has
            // been requested.
            if (fragment.pairFailedDialog != null) {
                fragment.pairFailedDialog.dismiss();
            }
        }
    }
}
