/*
 * Drives the my-details screen through Robolectric. Login details are stored first and the
 * fragment is added to a bare activity. The weight and height dialogs are then used as a user
 * would, and after each step the test checks the screen's text and the save button. The expected
 * BMI is weight in kg over height in metres squared, so 70 kg at 175 cm gives 70 / 3.0625 =
 * 22.857.
 */
package melsatro.co.uk.infinivocgm.main_fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.cgm.ble.task.PreferenceUtils;
import com.infinovo.android.R;
import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.models.auth.LoginRequestResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My details: an edited field is shown at once, with the BMI it gives, and saving is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsFragmentTest {

    @Test
    public void editedWeightAndHeightUpdateBmiAndOfferSaving() {
        LoginRequestResponse details = new LoginRequestResponse();
        details.email = "patient@example.com";
        details.weight = 70.0;
        details.height = 175;
        details.diabetesType = 2;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // no transmitter service runs here: its binding is refused
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, CGMService.class));
        // Stored before the fragment is added, since the checks right after adding expect these
        // values on screen.
        PreferenceUtils.saveLoginDetails(activity, details);
        MyDetailsFragment fragment = new MyDetailsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // commitNow runs the fragment's lifecycle, and idling the main looper then runs whatever
        // it posted, so the bound views hold their text before the first assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted with the same default locale as the screen, so the decimal separator agrees;
        // 22.857 shows as 22.9.
        assertEquals(String.format("BMI\n%.1f", 22.857), fragment.binding.bmiValue.getText().toString());
        assertEquals("Type 2", fragment.binding.diabetesTypeValue.getText().toString());
        // Nothing has been edited yet, so saving is not offered.
        assertEquals(View.GONE, fragment.binding.savePatientData.getVisibility());

        fragment.binding.weight.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_weight_value)).setText("80");
        dialog.findViewById(R.id.save_button).performClick();

        assertEquals("80.0kg", fragment.binding.weightValue.getText().toString());
        // 80 / 3.0625 = 26.122, shown as 26.1; any edit makes the save button visible.
        assertEquals(String.format("BMI\n%.1f", 26.122), fragment.binding.bmiValue.getText().toString());
        assertEquals(View.VISIBLE, fragment.binding.savePatientData.getVisibility());

        // a height too long for a whole number keeps the dialog open and the height as it was
        fragment.binding.height.performClick();
        dialog = ShadowDialog.getLatestDialog();
        EditText height = dialog.findViewById(R.id.dialog_height_value);
        // Eleven digits, beyond the largest int, 2147483647.
        height.setText("99999999999");
        dialog.findViewById(R.id.save_button).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("175cm", fragment.binding.heightValue.getText().toString());
        // a height of 0 gives no BMI
        height.setText("0");
        // The dialog is still open, so the same field is edited and saved again.
        dialog.findViewById(R.id.save_button).performClick();
        assertEquals(activity.getString(R.string.insufficient_data), fragment.binding.bmiValue.getText().toString());
    }
}
