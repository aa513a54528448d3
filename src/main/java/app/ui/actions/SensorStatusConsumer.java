/*
 * Keeps a badge on the calibrate item of the home screen's bottom navigation in step with the CGM
 * sensor status.
 */
package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import com.infinovo.android.R;

import io.reactivex.functions.Consumer;

public class SensorStatusConsumer implements Consumer {
    public final HomeScreenActivity activity;

    public SensorStatusConsumer(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        // toggles the calibrate navigation item depending on the sensor status
        switch (((CGMService.SensorStatus) o).ordinal()) {
            case 6:
                this.activity.bottomNavigationView.getOrCreateBadge(R.id.navbar_calibrate);
                return;
            case 7:
                this.activity.bottomNavigationView.removeBadge(R.id.navbar_calibrate);
                return;
            default:
                return;
        }
    }
}
