/*
 * Click handler that asks the system for the stored permissions on behalf of the stored activity.
 * It uses request code 2, which the activity's onRequestPermissionsResult receives back.
 */
package barcode.overlay;

import melsatro.co.uk.infinivocgm.barcodes.BarcodeCaptureActivity;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

public class PermissionClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String[] permissions;

    public PermissionClickListener(BarcodeCaptureActivity barcodeContext, Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
