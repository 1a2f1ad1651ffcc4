package app.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like base: execute runs doInBackground on a worker thread and posts its result to
 * onPostExecute on the main looper, unless the task was cancelled. cancel(true) interrupts the
 * worker while doInBackground runs.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * One thread per concurrently running task, with idle threads reused. Tasks run in parallel
     * with no ordering between them.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;

    private Thread worker;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Set under the lock so cancel sees either this running thread or null, never a
                // thread the task has already left.
                synchronized (BackgroundTask.this) {
                    worker = Thread.currentThread();
                }
                Result result;
                try {
                    // If doInBackground throws, the exception leaves the runnable after the
                    // finally block, and onPostExecute is never posted.
                    result = doInBackground(params);
                } finally {
                    synchronized (BackgroundTask.this) {
                        worker = null;
                        // Clears an interrupt from cancel so the pooled thread starts clean.
                        Thread.interrupted();
                    }
                }
                final Result finalResult = result;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before delivery. A cancel that arrives
                        // after doInBackground has finished still drops the result.
                        if (!isCancelled()) {
                            onPostExecute(finalResult);
                        }
                    }
                });
            }
        });
        return this;
    }

    /**
     * Always returns true, even for a finished task. Cancelling before the worker starts still
     * lets doInBackground run, but its result is dropped.
     */
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
