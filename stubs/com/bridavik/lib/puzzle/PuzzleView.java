// Stand-in for the puzzle library's view: draws photos centre-cropped into the areas of a layout, with lines between them, and reports a tapped piece.
package com.bridavik.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout mLayout;
    private PuzzlePiece[] mPieces = new PuzzlePiece[0];
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mNeedDrawLine;
    private int mLineSize;
    private OnPieceSelectedListener mListener;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /** Empties the pieces: a new layout waits for its photos. */
    public void setPuzzleLayout(PuzzleLayout layout) {
        mLayout = layout;
        mPieces = new PuzzlePiece[layout == null ? 0 : layout.getAreaCount()];
        invalidate();
    }

    /**
     * Puts the photo into the area at position, so photos that load out of order find their place.
     * The second argument is kept for the callers and not used.
     */
    public void addPieceIndex(int position, int unused, Bitmap bitmap, String imageUrl) {
        if (position < 0 || position >= mPieces.length) return;
        mPieces[position] = new PuzzlePiece(bitmap, imageUrl);
        invalidate();
    }

    /** One entry per area, null where no photo has come yet. */
    public List<PuzzlePiece> getPuzzlePieces() {
        return new ArrayList<>(Arrays.asList(mPieces));
    }

    // The collage is shown as laid out: pieces are not swapped, dragged or zoomed, nor lines moved.
    public void setCanSwap(boolean canSwap) {
    }

    public void setCanDrag(boolean canDrag) {
    }

    public void setCanZoom(boolean canZoom) {
    }

    public void setCanMoveLine(boolean canMoveLine) {
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        mNeedDrawLine = needDrawLine;
        invalidate();
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    /** In pixels. */
    public void setLineSize(int size) {
        mLineSize = size;
        mLinePaint.setStrokeWidth(size);
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        mListener = listener;
        setClickable(listener != null);
    }

    private RectF areaBounds(int index) {
        RectF a = mLayout.getArea(index);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return new RectF(getPaddingLeft() + a.left * w, getPaddingTop() + a.top * h,
                getPaddingLeft() + a.right * w, getPaddingTop() + a.bottom * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout == null) return;
        for (int i = 0; i < mPieces.length; i++) {
            RectF bounds = areaBounds(i);
            PuzzlePiece piece = mPieces[i];
            if (piece != null && piece.getBitmap() != null && !piece.getBitmap().isRecycled()) {
                Bitmap bitmap = piece.getBitmap();
                // Centre crop: the part of the photo with the area's proportions.
                float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
                float srcW = bounds.width() / scale;
                float srcH = bounds.height() / scale;
                int left = Math.round((bitmap.getWidth() - srcW) / 2);
                int top = Math.round((bitmap.getHeight() - srcH) / 2);
                Rect src = new Rect(left, top, Math.round(left + srcW), Math.round(top + srcH));
                canvas.drawBitmap(bitmap, src, bounds, mBitmapPaint);
            }
            if (mNeedDrawLine && mLineSize > 0) {
                canvas.drawRect(bounds, mLinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null && mLayout != null && event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < mPieces.length; i++) {
                if (areaBounds(i).contains(event.getX(), event.getY()) && mPieces[i] != null) {
                    mListener.onPieceSelected(mPieces[i], i);
                    break;
                }
            }
        }
        return super.onTouchEvent(event) || mListener != null;
    }
}
