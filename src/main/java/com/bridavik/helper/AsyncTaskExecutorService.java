package com.bridavik.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on its own single-thread executor. onPreExecute, onProgressUpdate and
 * onPostExecute run on the main thread, in that order. A cancelled task skips onPostExecute.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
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
            executor.shutdown();
        });
    }

    protected void publishProgress(final Progress progress) {
        handler.post(() -> {
            if (!cancelled) onProgressUpdate(progress);
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (mayInterruptIfRunning) executor.shutdownNow();
    }

    public void shutDown() {
        cancel(true);
    }
}
