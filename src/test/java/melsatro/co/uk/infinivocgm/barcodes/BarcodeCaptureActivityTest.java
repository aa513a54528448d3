/*
 * Robolectric tests of BarcodeCaptureActivity. Each test points the "camera.frame" system property
 * at a PNG made by picture(), with a Code 128 barcode or none. The tests check that the camera
 * permission is asked for, that a tap on the overlay returns the decoded text with RESULT_OK, that
 * a tap with no barcode keeps the scanner open, and that a refusal closes it with RESULT_CANCELED.
 */
package melsatro.co.uk.infinivocgm.barcodes;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import melsatro.co.uk.infinivocgm.room_db.DbTestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a sensor barcode: the camera stand-in shows a picture, the detector finds the barcode
 * and a tap hands its value back (the sensor id screen scans on SensorSetupJobsTest's route).
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    /** A picture of a Code 128 barcode holding text, or a blank picture for null. */
    public static File picture(String text) throws Exception {
        // TYPE_INT_RGB pixels start black, so the loop below writes every pixel.
        BufferedImage image = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
        // Encoding at the image's own 400 by 120 size makes each matrix bit map to one pixel; for
        // null the matrix stays null and the picture comes out all white.
        BitMatrix bars = text == null ? null : new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 120);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 120; y++) {
                // Set bits become black bars and all other pixels white.
                image.setRGB(x, y, bars != null && bars.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // A temporary file is used so its path can go into the system property.
        File file = File.createTempFile("frame", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a later test from picking up this test's picture.
        System.clearProperty("camera.frame");
        DbTestSupport.closeDb();
    }

    @Test
    public void cameraPermissionIsAskedBeforeScanning() throws Exception {
        System.setProperty("camera.frame", picture("ABC1234").getPath());
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();

        // without the camera permission the rationale's OK asks for it
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BarcodeCaptureActivity.RC_HANDLE_CAMERA_PERM, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the grant is delivered by calling
        // the callback directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the work the grant posted to the main looper before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        activity.graphicOverlay.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ABC1234", shadowOf(activity).getResultIntent().getStringExtra(BarcodeCaptureActivity.BarcodeObject));
    }

    @Test
    public void tapWithoutBarcodeKeepsScanning() throws Exception {
        // A blank picture holds no barcode to detect.
        System.setProperty("camera.frame", picture(null).getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();

        activity.graphicOverlay.performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedCameraClosesTheScanner() {
        // No picture is set and the camera is never granted; the refusal goes straight to the
        // callback.
        BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        activity.onRequestPermissionsResult(BarcodeCaptureActivity.RC_HANDLE_CAMERA_PERM,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
