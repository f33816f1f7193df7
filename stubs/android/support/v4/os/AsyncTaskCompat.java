// Stand-in for the Android support library's android.support.v4.os.AsyncTaskCompat: runs the task
// on the platform's parallel executor.
package android.support.v4.os;

import android.os.AsyncTask;

public class AsyncTaskCompat {

    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
