package app.sensor.setup;

import melsatro.co.uk.infinivocgm.viewpager_fragments.AddSensorFragment;

import android.view.View;

import com.infinovo.android.R;

import g.a.r.e_2;

public class ScanCancelConsumer implements e_2 {
    public final AddSensorFragment fragment;

    public ScanCancelConsumer(AddSensorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // Only false cancels; true leaves everything as is. A null value throws on unboxing.
        if (!(Boolean)o) {
            // Inputs are re-enabled even without a service, but the scan stop and view reset need
            // cgmService.
            fragment.binding.scanButton.setEnabled(true);
            fragment.binding.pinInput.setEnabled(true);
            fragment.binding.idInput.setEnabled(true);
            if(fragment.cgmService != null) {
                fragment.cgmService.stopScanAndBroadcast("melsatro.scanning_canceled");
                fragment.binding.scanProgress.setVisibility(View.GONE);
                fragment.binding.scanButton.setVisibility(View.VISIBLE);
                fragment.binding.scanStatusText.setText("");
                if (fragment.connectionSubscription != null) {
                    // No connection may have been subscribed before the cancel, hence the null
                    // check.
                    fragment.connectionSubscription.dispose();
                }
                fragment.notifier.updateStatus(fragment.z(R.string.system_ready), "");
            }
        }
    }
}
