package app.ui.actions;

import melsatro.co.uk.infinivocgm.HomeScreenActivity;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;

import com.infinovo.android.R;

import g.a.r.e_2;

public class SensorStatusConsumer implements e_2 {
    public final HomeScreenActivity activity;

    public SensorStatusConsumer(HomeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        // toggles the calibrate navigation item depending on the sensor status
        switch (((CGMService.SensorStatus) o).ordinal()) {
            case 6:
                this.activity.bottomNavigationView.a(R.id.navbar_calibrate);
                return;
            case 7:
                this.activity.bottomNavigationView.b(R.id.navbar_calibrate);
                return;
            // Any other status leaves the calibrate item as it is.
            default:
                return;
        }
    }
}
