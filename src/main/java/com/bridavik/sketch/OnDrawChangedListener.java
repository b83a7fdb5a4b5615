/*
 * Declares one no-argument callback, onDrawChanged, for listeners to implement.
 */
package com.bridavik.sketch;

public interface OnDrawChangedListener {
    void onDrawChanged();
}
