/*
 * Callback that receives the color the user picked, as an int.
 */
package com.bridavik.lib.are.colorpicker;

/**
 * ColorPickerListener
 */

public interface ColorPickerListener {
    public void onPickColor(int color);
}
