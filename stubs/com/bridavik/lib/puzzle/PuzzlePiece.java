// Stand-in for the puzzle library's piece: one photo of a collage and the name it was loaded from.
package com.bridavik.lib.puzzle;

import android.graphics.Bitmap;

public class PuzzlePiece {

    private final Bitmap mBitmap;
    private final String mImageUrl;

    public PuzzlePiece(Bitmap bitmap, String imageUrl) {
        mBitmap = bitmap;
        mImageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
