package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.BarcodeCaptureActivity;

import android.app.Activity;
import android.view.View;

public class PermissionClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String[] permissions;

    public PermissionClickListener(BarcodeCaptureActivity barcodeContext, Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        d.h.b.b_2.b(activity, permissions, 2);
    }
}
