package threads.server.work;

import a1.d_2;
import a1.p_2;
import a1.v_2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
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

        p_2 periodicSyncDataWork = buildRequest();
        v_2 workManager = v_2.i(context);
        // TAG is passed here and also set on the request in buildRequest, so both refer to this
        // one job.
        workManager.f(TAG, d_2.KEEP, periodicSyncDataWork);
    }

    private static p_2 buildRequest() {

        // The request repeats every 5 hours.
        return new p_2.a_2(
                CleanupPeriodicWorker.class, 5, TimeUnit.HOURS)
                .a(TAG)
                .f(5, TimeUnit.MINUTES)
                .b();
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        long start = System.currentTimeMillis();
        Logger.info(TAG, " start ...");
        // Any Throwable from cleanup is logged and swallowed, so the result below is the same
        // whether cleanup succeeded or failed.
        try {
            AppRepository.get(getApplicationContext()).cleanup();
        } catch (Throwable e) {
            Logger.error(TAG, e);
        } finally {
            // Runs after a failure too, and reports the elapsed time in milliseconds.
            Logger.info(TAG, " finish onStart [" + (System.currentTimeMillis() - start) + "]...");
        }
        return ListenableWorker.Result.c();
    }
}
