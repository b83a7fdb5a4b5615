/*
 * Checks AsyncTaskExecutorService's callback order and threads using a Task that records each
 * callback in calls, together with whether it ran on the main looper. The normal run should give
 * pre on main, background off main, progress 50, then post with the input plus "!". When
 * doInBackground calls shutDown itself, onPostExecute should still receive the null it returned,
 * and the task should report itself cancelled.
 */
package com.bridavik.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application keeps the app's own application class from starting for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AsyncTaskExecutorServiceTest {

    private final List<String> calls = new ArrayList<>();

    private class Task extends AsyncTaskExecutorService<String, Integer, String> {
        boolean stopItself;

        @Override
        protected void onPreExecute() {
            calls.add("pre:" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        protected String doInBackground(String s) {
            calls.add("background:" + (Looper.myLooper() == Looper.getMainLooper()));
            publishProgress(50);
            if (stopItself) {
                shutDown();
                return null;
            }
            return s + "!";
        }

        @Override
        protected void onProgressUpdate(Integer p) {
            calls.add("progress:" + p);
        }

        @Override
        protected void onPostExecute(String result) {
            calls.add("post:" + result);
        }
    }

    /**
     * Waits until count callbacks are recorded, polling at most 500 times at 10 ms each, about 5
     * s. Idling the main looper lets the progress and post callbacks, which run on the main
     * thread, be delivered.
     */
    private void runUntil(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void callbacksRunInOrderOnTheirThreads() throws InterruptedException {
        new Task().execute("done");
        // Four entries: pre, background, progress and post.
        runUntil(4);
        assertEquals(List.of("pre:true", "background:false", "progress:50", "post:done!"), calls);
    }

    @Test
    public void shutDownFromBackgroundStillDeliversResult() throws InterruptedException {
        Task task = new Task();
        task.stopItself = true;
        task.execute("x");
        runUntil(4);
        // Only the last entry is checked, because post must come last even after a shutdown.
        assertEquals("post:null", calls.get(calls.size() - 1));
        assertTrue(task.isCancelled());
    }
}
