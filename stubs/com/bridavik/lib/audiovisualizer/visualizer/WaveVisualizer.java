// Stand-in for the audiovisualizer library's WaveVisualizer: draws the waveform of an audio session, captured with android.media.audiofx.Visualizer.
package com.bridavik.lib.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

public class WaveVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Visualizer visualizer;
    private byte[] wave;

    public WaveVisualizer(Context context) {
        this(context, null);
    }

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(160);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setAudioSessionId(int sessionId) {
        release();
        visualizer = new Visualizer(sessionId);
        visualizer.setEnabled(false);
        // The smallest capture size the device offers (a host that reports none gets 128)
        int[] sizes = Visualizer.getCaptureSizeRange();
        visualizer.setCaptureSize(sizes != null ? sizes[0] : 128);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                wave = waveform;
                postInvalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visualizer != null) visualizer.setEnabled(true);
    }

    public void hide() {
        setVisibility(INVISIBLE);
        if (visualizer != null) visualizer.setEnabled(false);
    }

    public void release() {
        if (visualizer != null) visualizer.release();
        visualizer = null;
        wave = null;
    }

    // The waveform (unsigned 8-bit samples around 128) as a filled band rising from the bottom
    @Override
    protected void onDraw(Canvas canvas) {
        byte[] w = wave;
        if (w == null || w.length < 2) return;
        int width = getWidth(), height = getHeight();
        path.reset();
        path.moveTo(0, height);
        for (int i = 0; i < w.length; i++) {
            float amplitude = Math.abs((w[i] & 0xff) - 128) / 128f;
            path.lineTo(width * i / (float) (w.length - 1), height - amplitude * height);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
