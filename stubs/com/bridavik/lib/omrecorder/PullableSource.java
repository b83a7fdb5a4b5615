// Stand-in for the OmRecorder library's PullableSource: an AudioRecord that the transport pulls PCM bytes from.
package com.bridavik.lib.omrecorder;

import android.annotation.SuppressLint;
import android.media.AudioRecord;

public interface PullableSource {
    AudioRecordConfig config();

    int bufferSize();

    // Creates the AudioRecord and starts it
    AudioRecord start();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int bufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            int min = AudioRecord.getMinBufferSize(config.frequency(), config.channel(), config.encoding());
            this.bufferSize = min > 0 ? min : 4096;
        }

        public AudioRecordConfig config() { return config; }

        public int bufferSize() { return bufferSize; }

        @SuppressLint("MissingPermission")
        public AudioRecord start() {
            AudioRecord record = new AudioRecord(config.source(), config.frequency(), config.channel(),
                    config.encoding(), bufferSize);
            record.startRecording();
            return record;
        }
    }
}
