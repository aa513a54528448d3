/*
 * Applies each sensor status update to SensorWarmupFragment. It logs the new and previous status,
 * stores the new one and sets the status colour from the enum position. It sends handler code 1001
 * for connecting, connected, ready or scanning, and 1002 for link lost, disconnected or sensor
 * update. On the warm-up startup destination, any other status except warming up clicks the
 * go-to-home button; everything else sends 100.
 */
package app.sensor.setup;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.viewpager_fragments.SensorWarmupFragment;

import android.util.Log;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public final class SensorStatusConsumer implements Consumer {
    public final SensorWarmupFragment fragment;

    public SensorStatusConsumer(SensorWarmupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        CGMService.SensorStatus status = (CGMService.SensorStatus) o;
        // Logged before the assignment below, so lastStatus shows the previous value.
        Log.i("SensorWarmupFragment", String.format("status=%s, lastStatus=%s, isStartUp=%s",
                status, fragment.sensorStatus, fragment.navDestinationId == R.id.sensor_warmup_startup));
        fragment.sensorStatus = status;
        // only the sensor states with these positions get the normal status colour
        int ordinal = status.ordinal();
        // Example: ordinal 3 gives CgmStatusNormal and ordinal 5 gives CgmStatusNone. Because the
        // test uses positions, reordering the enum changes which states match.
        fragment.updateStatusColor(ordinal != 3 && ordinal != 4 && ordinal != 12 && ordinal != 17
                ? SensorWarmupFragment.CgmStatus.CgmStatusNone
                : SensorWarmupFragment.CgmStatus.CgmStatusNormal);
        if (status == CGMService.SensorStatus.CONNECTING || status == CGMService.SensorStatus.CONNECTED
                || status == CGMService.SensorStatus.READY || status == CGMService.SensorStatus.SCANNING) {
            fragment.handler.sendEmptyMessage(1001);
        } else if (status == CGMService.SensorStatus.LINK_LOST || status == CGMService.SensorStatus.DISCONNECTED
                || status == CGMService.SensorStatus.SENSOR_UPDATE) {
            fragment.handler.sendEmptyMessage(1002);
        } else if (fragment.navDestinationId == R.id.sensor_warmup_startup
                && status != CGMService.SensorStatus.WARMING_UP) {
            fragment.binding.goToHomescreen.performClick();
        } else {
            fragment.handler.sendEmptyMessage(100);
        }
    }
}
