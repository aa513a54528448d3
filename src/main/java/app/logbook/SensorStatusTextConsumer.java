/*
 * Turns a sensor status into the label shown in the CGM status dialog. The status's ordinal in
 * CGMService.SensorStatus selects the running, stopped, link-lost or statues_sensor_du_to string,
 * or a dash for ordinal 1.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import android.content.Context;
import android.widget.TextView;

import com.infinovo.android.R;

public final class SensorStatusTextConsumer implements io.reactivex.functions.Consumer {

    public final CgmStatusDialog holder;

    public SensorStatusTextConsumer(CgmStatusDialog holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Object o) {
        CGMService.SensorStatus transStatus = (CGMService.SensorStatus) o;
        TextView statusText = holder.binding.statusText;
        Context context = holder.getContext();
        String statusLabel;
        // Cases are ordinals of CGMService.SensorStatus
        switch (transStatus.ordinal()) {
            // The running label covers ordinals 3 through 7 plus 16 and 17.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 16:
            case 17:
                statusLabel = context.getString(R.string.statues_running);
                break;
            case 2:
                statusLabel = context.getString(R.string.statues_stopped);
                break;
            case 1:
                statusLabel = "-";
                break;
            // Ordinal 0 and ordinals 8 through 14 all show the same link-lost label.
            case 0:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                statusLabel = context.getString(R.string.statues_link_lost);
                break;
            case 15:
                statusLabel = context.getString(R.string.statues_sensor_du_to);
                break;
            // Ordinals 0 to 17 are all listed above, so only an ordinal of 18 or more reaches
            // here. It then shows the constant's toString() instead of a string resource.
            default:
                statusLabel = transStatus.toString();
                break;
        }
        statusText.setText(statusLabel);
    }
}
