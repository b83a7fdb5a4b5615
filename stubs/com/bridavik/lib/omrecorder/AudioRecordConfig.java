// Stand-in for the OmRecorder library's AudioRecordConfig: the AudioRecord settings of a recording.
package com.bridavik.lib.omrecorder;

import android.media.AudioFormat;

public interface AudioRecordConfig {
    int source();

    int encoding();

    int channel();

    int frequency();

    class Default implements AudioRecordConfig {
        private final int source, encoding, channel, frequency;

        public Default(int audioSource, int audioEncoding, int channelMask, int frequency) {
            this.source = audioSource;
            this.encoding = audioEncoding;
            this.channel = channelMask;
            this.frequency = frequency;
        }

        public int source() { return source; }

        public int encoding() { return encoding; }

        public int channel() { return channel; }

        public int frequency() { return frequency; }
    }

    static int bitsPerSample(AudioRecordConfig config) {
        return config.encoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    static int channels(AudioRecordConfig config) {
        return config.channel() == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }
}
