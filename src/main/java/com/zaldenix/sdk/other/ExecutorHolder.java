/*
 * Provides one shared executor for AsyncTasks and a helper that starts a task on it. The helper
 * enforces that the task is non-null and that the call is made on the main thread.
 */
package com.zaldenix.sdk.other;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class ExecutorHolder {

    /**
     * Chosen once by the static block when the class loads.
     */
    private static Executor sExecutor = null;

    static {
        buildExecutor();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void buildExecutor() {
        // From API 11, tasks share AsyncTask's thread pool and can run in parallel. Earlier
        // versions get a single-thread executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        if (task == null) {
            throw new RuntimeException("Unable to execute null AsyncTask.");
        }

        final Looper myLooper = Looper.myLooper();
        final Looper mainLooper = Looper.getMainLooper();

        if (!mainLooper.equals(myLooper)) {
            throw new RuntimeException("AsyncTask must be executed on the main thread.");
        }

        // executeOnExecutor exists only from API 11, so older versions fall back to the plain
        // execute call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            Timber.i("sExecutor execute the task");
            task.executeOnExecutor(sExecutor, params);
        } else {
            task.execute(params);
        }
    }
}
