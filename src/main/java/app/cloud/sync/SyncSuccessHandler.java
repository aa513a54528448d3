/*
 * Completes a sync job when the stream emits: it tells the job scheduler the job is done, logs,
 * and then notifies the repository.
 */
package app.cloud.sync;

import melsatro.co.uk.infinivocgm.network.DataSyncService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import io.reactivex.functions.Consumer;

public final class SyncSuccessHandler implements Consumer {
    public final DataSyncService service;
    public final JobParameters params;
    public final SyncRepository callback;

    @Override
    public final void accept(Object result) {
        JobService jobService = this.service;
        JobParameters jobParams = this.params;
        SyncRepository repository = this.callback;
        // Passing false tells the scheduler not to reschedule; this runs before onSynced, so the
        // job is released even if the callback throws.
        jobService.jobFinished(jobParams, false);
        Log.d("cgmlog", "records synced and updated");
        repository.onSynced();
    }

    public SyncSuccessHandler(DataSyncService service, JobParameters params, SyncRepository callback) {
        this.service = service;
        this.params = params;
        this.callback = callback;
    }
}
