/*
 * Runs a periodic sync job through the platform JobScheduler that needs a network connection.
 * scheduleSync registers the job. When the job fires, onStartJob subscribes to the gateway's
 * status stream and hands each item to SyncSuccessHandler along with this service and the job
 * parameters; an error ends the job instead.
 */
package melsatro.co.uk.infinivocgm.network;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.cloud.sync.RetrofitNetworkGateway;
import app.cloud.sync.SyncSuccessHandler;

import com.infinovo.android.R;

import io.reactivex.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

public class DataSyncService extends JobService {

    /**
     * Scheduling under a fixed id replaces any job already registered with that id, so repeated
     * scheduleSync calls keep a single job.
     */
    public static final int jobId = 0;

    @SuppressLint("CheckResult")
    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        RetrofitNetworkGateway networkGateway = new RetrofitNetworkGateway(context);
        // A failure is printed and ends the job, and the job is not rescheduled from here.
        networkGateway.getStatus().subscribe(new SyncSuccessHandler(this, params, networkGateway), throwable -> {
            throwable.printStackTrace();
            jobFinished(params, false);
        }, Functions.EMPTY_ACTION, Functions.REQUEST_MAX);
        // True tells the platform the work continues asynchronously, so the job stays running
        // until jobFinished is called with these params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the platform not to reschedule a job it stopped early.
        return false;
    }

    public static void scheduleSync(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context.getPackageName(), DataSyncService.class.getName());
        JobInfo jobInfo = new JobInfo.Builder(jobId, componentName)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(context.getResources().getInteger(R.integer.sync_min_interval)))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        jobScheduler.schedule(jobInfo);
    }
}
