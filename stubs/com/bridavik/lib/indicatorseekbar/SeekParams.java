// Stand-in for the IndicatorSeekBar library's SeekParams: the state handed to OnSeekChangeListener.onSeeking.
package com.bridavik.lib.indicatorseekbar;

public class SeekParams {
    public IndicatorSeekBar seekBar;
    public int progress;
    public float progressFloat;
    public boolean fromUser;
    // With ticks: the index of the tick the thumb stands on
    public int thumbPosition;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
