/*
 * Dialog button listener that does nothing, so the button only closes the dialog; it is shared
 * through INSTANCE.
 */
package app.logbook;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

  public static final NoOpDialogClickListener INSTANCE = new NoOpDialogClickListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Do nothing
  }
}
