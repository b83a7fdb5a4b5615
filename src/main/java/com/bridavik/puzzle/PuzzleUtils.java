package com.bridavik.puzzle;

import android.graphics.RectF;

import com.bridavik.lib.puzzle.PuzzleLayout;

/**
 * Collage layouts for one to nine photos. A layout is a set of lines, each split evenly among its
 * photos: rows stacked from top to bottom, or columns from left to right.
 */
public class PuzzleUtils {

    public static final int TYPE_ROWS = 0;
    public static final int TYPE_COLUMNS = 1;

    /**
     * The direction of the lines for a photo count and theme: an even theme gives rows, an odd one
     * columns. A single photo always fills one row.
     */
    public static int getTheme(int count, int theme) {
        if (count <= 1) return TYPE_ROWS;
        return theme % 2 == 0 ? TYPE_ROWS : TYPE_COLUMNS;
    }

    /**
     * Builds the layout for count photos. There are about as many lines as the square root of the
     * count; photos that don't divide evenly go one each to the last lines, or to the first lines
     * when theme / 2 is odd. Five photos in rows give a row of two over a row of three.
     */
    public static PuzzleLayout getPuzzleLayout(int type, int count, int theme) {
        if (count < 1) return new PuzzleLayout();

        int lines = Math.max(1, (int) Math.round(Math.sqrt(count)));
        int base = count / lines;
        int extra = count % lines;
        boolean extraFirst = (theme / 2) % 2 == 1;

        RectF[] areas = new RectF[count];
        int index = 0;
        for (int line = 0; line < lines; line++) {
            boolean more = extraFirst ? line < extra : line >= lines - extra;
            int pieces = base + (more ? 1 : 0);
            float lineStart = (float) line / lines;
            float lineEnd = (float) (line + 1) / lines;
            for (int p = 0; p < pieces; p++) {
                float start = (float) p / pieces;
                float end = (float) (p + 1) / pieces;
                areas[index++] = type == TYPE_COLUMNS
                        ? new RectF(lineStart, start, lineEnd, end)
                        : new RectF(start, lineStart, end, lineEnd);
            }
        }
        return new PuzzleLayout(areas);
    }
}
