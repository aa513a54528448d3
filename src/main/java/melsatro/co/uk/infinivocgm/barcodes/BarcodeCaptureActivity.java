package melsatro.co.uk.infinivocgm.barcodes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import barcode.overlay.GraphicRemovalTask;
import barcode.overlay.OverlayListenerAdapter;
import barcode.overlay.PermissionClickListener;
import barcode.overlay.TrackedBarcodeGraphic;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.infinovo.android.R;

/**
 * Scans the barcode of a sensor. The camera's frames go to a barcode detector and each barcode
 * it tracks is drawn on the overlay; a tap returns the value of a detected barcode, under
 * BarcodeObject, to the screen that started this activity.
 */
public class BarcodeCaptureActivity extends AppCompatActivity implements GraphicRemovalTask.RemovalCallback {
    public static final String BarcodeObject = "Barcode";
    // request code of the camera permission, used by PermissionClickListener
    public static final int RC_HANDLE_CAMERA_PERM = 2;

    public CameraSource cameraSource;
    public GraphicOverlay<TrackedBarcodeGraphic> graphicOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        graphicOverlay = findViewById(R.id.graphic_overlay);
        graphicOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnBarcode();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new PermissionClickListener(this, this, permissions))
                    .show();
        }
    }

    /**
     * Detected barcodes reach the overlay through one tracker each, made by OverlayListenerAdapter.
     */
    public void createCameraSource() {
        BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
        detector.setProcessor(new MultiProcessor.Builder<Barcode>(new OverlayListenerAdapter(graphicOverlay, this)).build());
        cameraSource = new CameraSource.Builder(this, detector).build();
    }

    public void startCameraSource() {
        if (cameraSource != null) {
            cameraSource.start();
            graphicOverlay.setCameraInfo(cameraSource.getPreviewSize().getWidth(), cameraSource.getPreviewSize().getHeight());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        } else {
            // without the camera nothing can be scanned
            finish();
        }
    }

    /**
     * Hands the first detected barcode back and closes; with none detected yet the tap is ignored.
     */
    public void returnBarcode() {
        synchronized (graphicOverlay.lock) {
            for (TrackedBarcodeGraphic graphic : graphicOverlay.graphics) {
                Barcode barcode = graphic.barcode;
                if (barcode != null) {
                    setResult(RESULT_OK, new Intent().putExtra(BarcodeObject, barcode.displayValue));
                    finish();
                    return;
                }
            }
        }
    }
}
