// Stand-in for the OmRecorder library's PullTransport: pulls PCM from a source into a stream on its own thread, with pause and resume.
package com.bridavik.lib.omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {
    PullableSource source();

    void start(OutputStream out);

    void pause();

    void resume();

    // Stops pulling and waits until the last bytes are written
    void stop() throws IOException;

    class Default implements PullTransport {
        private final PullableSource source;
        private volatile boolean running, paused;
        private Thread thread;
        private IOException failure;

        public Default(PullableSource source) {
            this.source = source;
        }

        public PullableSource source() { return source; }

        public void start(OutputStream out) {
            AudioRecord record = source.start();
            running = true;
            thread = new Thread(() -> {
                byte[] buffer = new byte[source.bufferSize()];
                try {
                    while (running) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0 && !paused) out.write(buffer, 0, read);
                        else if (read <= 0) Thread.sleep(10);
                    }
                } catch (IOException e) {
                    failure = e;
                } catch (InterruptedException ignored) {
                } finally {
                    record.stop();
                    record.release();
                }
            }, "PullTransport");
            thread.start();
        }

        public void pause() { paused = true; }

        public void resume() { paused = false; }

        public void stop() throws IOException {
            running = false;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (failure != null) throw failure;
        }
    }
}
