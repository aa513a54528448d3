/*
 * On a dialog button click, opens the system app-details settings screen for this app's own
 * package, launched from the export details fragment.
 */
package app.logbook;

import melsatro.co.uk.infinivocgm.main_fragments.ExportDetailsFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class OpenAppSettingsListener implements DialogInterface.OnClickListener {

  public final ExportDetailsFragment fragment;

  public OpenAppSettingsListener(ExportDetailsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Builds a package: URI from the app's package name, which the settings action uses to choose
    // which app to show.
    Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
    intent.setData(uri);
    fragment.startActivity(intent);
  }
}
