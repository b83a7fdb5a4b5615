// Stand-in for the OmRecorder library's Recorder.
package com.bridavik.lib.omrecorder;

import java.io.IOException;

public interface Recorder {
    void startRecording();

    void stopRecording() throws IOException;

    void pauseRecording();

    void resumeRecording();
}
