/*
 * Handles a tap on a session's export button. On API 29 and below it first checks the storage
 * write permission; when that is missing it either explains with a dialog leading to app settings
 * or asks for it, and that tap exports nothing. With permission it writes a workbook template,
 * fills it with the session's readings in the app's external files folder, stores the file path in
 * preferences and offers to share it, or shows an error dialog.
 */
package app.wear.history;

import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import app.cgm.ble.task.PreferenceUtils;
import app.export.excel.ExcelExporter;
import app.model.SessionRecord;

import com.infinovo.android.R;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ExportClickListener implements View.OnClickListener {
    public final HistoryAdapter adapter;
    public final SessionRecord record;

    public ExportClickListener(HistoryAdapter adapter, SessionRecord record) {
        this.adapter = adapter;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        // Up to API 29 writing the export needs the storage permission
        boolean hasPermission = !(Build.VERSION.SDK_INT <= 29)
                || adapter.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Without the permission this tap is skipped and the user taps again once it is granted;
        // the rationale dialog shows only when the system says an explanation is due, otherwise
        // the request goes out under code 1234.
        if (!hasPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MyApplication.instance.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.AlertDialogTheme);
                builder.setTitle(adapter.context.getResources().getString(R.string.permission_needed));
                builder.setMessage(adapter.context.getResources().getString(R.string.storage_permission_rationale));

                String go_to_settings = adapter.context.getResources().getString(R.string.go_to_settings);

                builder.setPositiveButton(go_to_settings,
                        new AppSettingsListener(adapter));

                builder.show();

            } else {
                ActivityCompat.requestPermissions(MyApplication.instance.currentActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
            }
        }

        if (hasPermission) {
            String transmitter = record.transmitterId;
            // The record keeps its start in seconds while the exporter takes milliseconds, so a
            // start of 90 s becomes 90,000 ms.
            long startTime = TimeUnit.SECONDS.toMillis(record.startTime);

            String fileStartTime = ExcelExporter.formatFileTimestamp(startTime);
            String fileEndTime = ExcelExporter.formatFileTimestamp(System.currentTimeMillis());

            // The file name spans from the session start to the moment of export, not to the
            // session's last reading.
            String fileName = ExcelExporter.buildExportFileName(adapter.context, fileStartTime, fileEndTime);

            // The folder sits under the app-specific external files directory; the empty child
            // name leaves that path as it is.
            File folder = new File(adapter.context.getExternalFilesDir("GlunovoExports"), "");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The template is written outside the try, so a failure here does not reach the error
            // dialog below.
            ExcelExporter.writeWorkbookTemplate(folder.getPath() + "/", fileName, adapter.context, record);

            try {
                String out = folder.getAbsolutePath() + "/" + fileName + ".xls";

                ExcelExporter.exportReadings(out, adapter.context, transmitter, startTime);

                PreferenceUtils.putString(adapter.context, "last_export_path", out);

                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.AlertDialogTheme);
                builder.setPositiveButton(R.string.ok, new ShareExportListener(adapter, out));

                String success_export = adapter.context.getResources().getString(R.string.success_export_alert);

                builder.setMessage(success_export + out + "!");

                builder.show();
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.AlertDialogTheme);
                builder.setPositiveButton(R.string.ok, DismissListener.instance);

                String export_error = adapter.context.getResources().getString(R.string.export_file_error);

                builder.setMessage(export_error);

                builder.show();
                e.printStackTrace();
            }
        }
    }
}
