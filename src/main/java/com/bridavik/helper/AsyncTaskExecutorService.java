package com.bridavik.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs doInBackground on its own single-thread executor. onPreExecute, onProgressUpdate and
 * onPostExecute run on the main thread, in that order. After cancel, progress and
 * onPostExecute are dropped; after shutDown the work is interrupted and isCancelled is true, but
 * onPostExecute still receives what doInBackground returned.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    // The one worker thread ends after a second without work.
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params params);

    protected void onProgressUpdate(Progress progress) {
    }

    protected void onPostExecute(Result result) {
    }

    public void execute() {
        execute(null);
    }

    public void execute(final Params params) {
        // onPreExecute runs before the background work is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onPreExecute();
            submit(params);
        } else {
            handler.post(() -> {
                onPreExecute();
                submit(params);
            });
        }
    }

    private void submit(final Params params) {
        executor.execute(() -> {
            final Result result = doInBackground(params);
            handler.post(() -> {
                if (!cancelled) onPostExecute(result);
            });
        });
    }

    protected void publishProgress(final Progress progress) {
        handler.post(() -> {
            if (!cancelled) onProgressUpdate(progress);
        });
    }

    public boolean isCancelled() {
        return cancelled || executor.isShutdown();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning) executor.shutdownNow();
    }

    public void shutDown() {
        executor.shutdownNow();
    }
}
