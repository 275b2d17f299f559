/*
 * Runs the app repository's cleanup as periodic background work. schedule builds a request that
 * repeats every five hours, with the first run delayed five minutes, and enqueues it once under
 * TAG. WorkManager later calls doWork, which runs cleanup and logs how long it took.
 */
package threads.server.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import data.AppRepository;
import logging.Logger;

public class CleanupPeriodicWorker extends Worker {

    private static final String TAG = "CleanupPeriodicWorker";


    public CleanupPeriodicWorker(@NonNull Context context,
                                 @NonNull WorkerParameters params) {
        super(context, params);
    }


    public static void schedule(@NonNull Context context) {

        PeriodicWorkRequest request = buildRequest();
        WorkManager workManager = WorkManager.getInstance(context);
        // With KEEP, calling schedule again while work under this name is already enqueued leaves
        // that request and its timing unchanged instead of replacing it.
        workManager.enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    private static PeriodicWorkRequest buildRequest() {

        return new PeriodicWorkRequest.Builder(
                CleanupPeriodicWorker.class, 5, TimeUnit.HOURS)
                .addTag(TAG)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .build();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        long start = System.currentTimeMillis();
        Logger.info(TAG, " start ...");
        // Any Throwable from cleanup is logged and swallowed, so doWork still returns success and
        // the next attempt comes only with the next period.
        try {
            AppRepository.getInstance(getApplicationContext()).cleanup();
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            Logger.info(TAG, " finish onStart [" + (System.currentTimeMillis() - start) + "]...");
        }
        return ListenableWorker.Result.success();
    }
}
