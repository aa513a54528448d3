package melsatro.co.uk.infinivocgm.room_db;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * Test helper: lets the application's startup updates finish and gives each test its own database.
 */
public final class DbTestSupport {

    private DbTestSupport() {
    }

    /** Waits until no thread is running MyApplication's startup updates. */
    public static void awaitStartupUpdates() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the startup updates did not finish");
            }
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                // a thread just started may not show its frames yet
                running |= entry.getValue().length == 0 && entry.getKey().getName().startsWith("Thread-");
                for (StackTraceElement frame : entry.getValue()) {
                    running |= frame.getClassName().startsWith("melsatro.co.uk.infinivocgm.util.MyApplication$");
                }
            }
            quiet = running ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Closes the shared database so that the next getInstance opens this test's file. */
    public static void closeDb() {
        if (InfinovoDb.instance != null) {
            InfinovoDb.instance.close();
            InfinovoDb.instance = null;
        }
    }

    /** Runs Room's and Rx's io work at once on the calling thread, and computation work on the given scheduler. */
    public static void runInline(Scheduler computation) {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> computation);
    }
}
