/*
 * Stops the current sensor session and exports its readings to a spreadsheet. First it publishes
 * STOPPED, closes the session record in the database and schedules a data upload. Next it clears
 * the stored started flags and builds an .xls file under the app's external GlunovoExports
 * directory. Finally it reports success or failure in a dialog on the current activity. The
 * session record is found by transmitter id and session start seconds, and if it is missing,
 * export still proceeds with a null session.
 */
package app.cgm.ble.task;

import app.util.ServiceHelpers;

import melsatro.co.uk.infinivocgm.bg_service.cgm.CGMService;
import melsatro.co.uk.infinivocgm.network.DataSyncService;
import melsatro.co.uk.infinivocgm.util.MyApplication;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.alarm.dao.SensorSessionDao;
import app.export.excel.ExcelExporter;
import app.model.SessionRecord;
import com.infinovo.android.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class SessionExportAction implements io.reactivex.functions.Consumer {

    public final CGMService.CgmBinder binder;

    public SessionExportAction(CGMService.CgmBinder binder) {
        this.binder = binder;
    }

    @Override
    public final void accept(Object it) {
        CGMService.CgmBinder binder = this.binder;
        binder.service.sensorStatusSubject.onNext(CGMService.SensorStatus.STOPPED);

        SensorSessionDao sessionDao = ServiceHelpers.getSessionDao(binder.service);
        String transmitterId = PreferenceUtils.getTransmitterId(binder.service.getApplicationContext());
        long sessionId = PreferenceUtils.getSessionStartSeconds(binder.service.getApplicationContext());
        final SessionRecord session = ((SensorSessionDao) sessionDao).getSession(transmitterId, sessionId);
        if (session != null) {
            // End time is stored in epoch seconds, matching how the session is looked up.
            session.endTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            ((SensorSessionDao) ServiceHelpers.getSessionDao(binder.service)).updateSession(session);
        } else {
            Log.w(CGMService.class.getSimpleName(), "No active session found in the DB - while stopping the sensor!");
        }

        //Trigger service data upload
        Context applicationContext = binder.service.getApplicationContext();
        JobScheduler jobScheduler = (JobScheduler)applicationContext.getSystemService("jobscheduler");
        // cancelAll removes every job this app has scheduled, not just earlier upload jobs, before
        // the single DataSyncService job with id 0 is queued.
        jobScheduler.cancelAll();
        jobScheduler.schedule((new JobInfo.Builder( 0,  new ComponentName(applicationContext.getPackageName(), DataSyncService.class.getName()))).build());


        PreferenceUtils.putBoolean(binder.service, "get_sensor_statues", false);

        PreferenceUtils.putBoolean(binder.service, "sensor_started_statue",false);


        // The stored start time is in seconds, so it is multiplied by 1000. For example, 1000 s
        // becomes 1,000,000 ms. A database session with startTime above 0 replaces it.
        long session_start_time = PreferenceUtils.getLong(binder.service.getApplicationContext(), "session_start_time", 0);
        long session_stop_time = System.currentTimeMillis();

        long session_start_time_ms = session_start_time * 1000;

        if (session != null && session.startTime > 0) {
            session_start_time_ms = TimeUnit.SECONDS.toMillis(session.startTime);
        }

        String start_full_format_time_stamp = ExcelExporter.formatFileTimestamp(session_start_time_ms);
        String end_full_format_time_stamp = ExcelExporter.formatFileTimestamp(session_stop_time);

        String full_file_name = ExcelExporter.buildExportFileName(binder.service.getApplicationContext(),start_full_format_time_stamp, end_full_format_time_stamp);

        File directory = new File(binder.service.getApplicationContext().getExternalFilesDir("GlunovoExports"), "");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String local_file_path = directory.getPath() + '/';

        // This runs outside the try block, so an exception while writing the template propagates
        // to the Rx caller and no dialog is shown.
        ExcelExporter.writeWorkbookTemplate(local_file_path, full_file_name, binder.service.getApplicationContext(), session);

        try {

            // Must match the name and extension that writeWorkbookTemplate used in the same
            // directory, since exportReadings writes into that file.
            final String localPath = directory.getAbsolutePath() + '/' + full_file_name + ".xls";

            ExcelExporter.exportReadings(localPath, binder.service.getApplicationContext(),
                    PreferenceUtils.getTransmitterId(binder.service.getApplicationContext()),
                    PreferenceUtils.getSessionStartMillis(binder.service.getApplicationContext()));

            PreferenceUtils.putString(binder.service.getApplicationContext(), "last_export_path", localPath);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MyApplication.instance.currentActivity, R.style.AlertDialogTheme);
            builder.setPositiveButton(R.string.ok, DismissListener.INSTANCE);
            builder.setMessage(binder.service.getResources().getString(R.string.success_export_alert) + localPath + "!");
            // Dialogs must be shown on the UI thread, so show is posted to the main looper instead
            // of being called from the Rx thread.
            new Handler(Looper.getMainLooper()).post(builder::show);

        } catch (Exception e) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MyApplication.instance.currentActivity, R.style.AlertDialogTheme);
            builder.setPositiveButton(R.string.ok, DismissOnClickListener.INSTANCE);
            builder.setMessage(binder.service.getResources().getString(R.string.export_file_error));
            new Handler(Looper.getMainLooper()).post(builder::show);
            e.printStackTrace();
        }


    }
}
