// Stand-in for the vendored ring-progress view: one ring's progress, texts and colours.
package com.bridavik.profile.ringProgress;

public class Ring {

    /** Progress in percent, 0 to 100. */
    final int progress;
    final String name;
    final String subName;
    final int startColor;
    final int endColor;

    public Ring(int progress, String name, String subName, int startColor, int endColor) {
        this.progress = Math.max(0, Math.min(100, progress));
        this.name = name;
        this.subName = subName;
        this.startColor = startColor;
        this.endColor = endColor;
    }
}
