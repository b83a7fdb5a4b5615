// Stand-in for the OmRecorder library's OmRecorder: records what a PullTransport pulls into a WAV file.
package com.bridavik.lib.omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OmRecorder {
    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    private static final class Wav implements Recorder {
        private final PullTransport transport;
        private final File file;
        private OutputStream out;

        Wav(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            try {
                out = new BufferedOutputStream(new FileOutputStream(file));
                out.write(new byte[44]);     // the header, written with the sizes on stop
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            transport.start(out);
        }

        @Override
        public void pauseRecording() {
            transport.pause();
        }

        @Override
        public void resumeRecording() {
            transport.resume();
        }

        @Override
        public void stopRecording() throws IOException {
            try {
                transport.stop();
            } finally {
                out.close();
            }
            AudioRecordConfig config = transport.source().config();
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                wav.seek(0);
                wav.write(header(wav.length() - 44, config));
            }
        }

        // The 44-byte RIFF/WAVE header of PCM data
        static byte[] header(long dataLength, AudioRecordConfig config) {
            int channels = AudioRecordConfig.channels(config);
            int bits = AudioRecordConfig.bitsPerSample(config);
            int rate = config.frequency();
            ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt((int) (dataLength + 36)).put("WAVE".getBytes());
            b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
            b.putInt(rate).putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
            b.put("data".getBytes()).putInt((int) dataLength);
            return b.array();
        }
    }
}
