/*
 * Chart axis label formatter that reads the home fragment's unit setting each time it formats a
 * value.
 */
package app.logbook;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class UnitsAxisFormatter extends ValueFormatter {
  public final HomeFragment.Owner owner;

  public UnitsAxisFormatter(HomeFragment.Owner owner) {
    this.owner = owner;
  }

  @Override
  public String getFormattedValue(float value) {
    // Negative values get an empty label.
    if (value < 0) return "";
    // With unitsOfMeasure 0 the float's own string is used, such as 5.5. Otherwise the value is
    // rounded half up to a whole number, so 99.5 shows as 100. Locale.US keeps the digits in a
    // form Integer.valueOf can parse.
    if (owner.getHomeFragment().patientSettings.unitsOfMeasure==0) {
      return value + "";
    } else {
      DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(Locale.US);
      df.applyPattern("#");
      df.setRoundingMode(RoundingMode.HALF_UP);
      return String.valueOf(Integer.valueOf(df.format(value)).intValue());
    }
  }
}
