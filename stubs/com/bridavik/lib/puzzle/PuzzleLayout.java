// Stand-in for the puzzle library's layout: the areas of a photo collage, as fractions of the view's width and height.
package com.bridavik.lib.puzzle;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {

    private final List<RectF> mAreas = new ArrayList<>();

    /** Each area is left, top, right and bottom between 0 and 1; piece i fills area i. */
    public PuzzleLayout(RectF... areas) {
        for (RectF area : areas) {
            mAreas.add(new RectF(area));
        }
    }

    public int getAreaCount() {
        return mAreas.size();
    }

    public RectF getArea(int index) {
        return mAreas.get(index);
    }
}
