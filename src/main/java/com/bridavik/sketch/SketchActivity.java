/*
 * Hosts a finger-drawing view over an optional background picture and writes the result to a PNG
 * file. The activity builds DrawView, wires the toolbar buttons to it, and listens for stroke
 * changes so that undo is enabled only while strokes exist. Save renders the view into a bitmap of
 * its size, writes the file, and returns the file name with the mode and index the activity was
 * started with. A failed write shows a toast and leaves the activity open.
 */
package com.bridavik.sketch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Drawing editor. Mode 1 starts a blank page; mode 2 draws over the drawing "imageName". The
 * drawing is saved as a new PNG in the photo folder, named with the drawing extension, and its
 * name goes back as "saveName" with the "mode" and "index" it came with.
 */
public class SketchActivity extends BaseActivity implements OnDrawChangedListener {

    private DrawView drawView;
    private View undo;
    private int mode, index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_activity);

        Intent intent = getIntent();
        // mode defaults to 1 and index to -1 when the caller leaves them out. Both are only passed
        // back on save.
        mode = intent.getIntExtra("mode", 1);
        index = intent.getIntExtra("index", -1);

        drawView = new DrawView(this);
        drawView.setOnDrawChangedListener(this);
        String imageName = intent.getStringExtra("imageName");
        if (!TextUtils.isEmpty(imageName)) {
            // decodeFile returns null for a missing or undecodable file, which leaves the page
            // plain white.
            drawView.setBackgroundImage(BitmapFactory.decodeFile(PathUtils.DIRECTORY_PHOTO + imageName));
        }
        ((FrameLayout) findViewById(R.id.sketch_canvas)).addView(drawView);

        undo = findViewById(R.id.sketch_undo);
        undo.setOnClickListener(v -> drawView.undo());
        findViewById(R.id.sketch_clear).setOnClickListener(v -> drawView.clear());
        findViewById(R.id.sketch_close).setOnClickListener(v -> finish());
        findViewById(R.id.sketch_save).setOnClickListener(v -> save());
        findViewById(R.id.sketch_black).setOnClickListener(v -> drawView.setColor(Color.BLACK));
        findViewById(R.id.sketch_red).setOnClickListener(v -> drawView.setColor(Color.RED));
        findViewById(R.id.sketch_blue).setOnClickListener(v -> drawView.setColor(Color.BLUE));
        findViewById(R.id.sketch_green).setOnClickListener(v -> drawView.setColor(Color.GREEN));
        // Called once directly so that undo starts disabled, since no stroke exists yet.
        onDrawChanged();
    }

    @Override
    public void onDrawChanged() {
        undo.setEnabled(drawView.hasStrokes());
    }

    private void save() {
        Bitmap bitmap = drawView.getDrawing();
        if (bitmap == null) return;
        PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
        String saveName = Utils.getTime() + Utils.DRAWING_EXTENSION;
        try (FileOutputStream out = new FileOutputStream(PathUtils.DIRECTORY_PHOTO + saveName)) {
            // PNG is lossless, so the quality argument of 100 has no effect. onDraw gives the page
            // a white base, so no transparency is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Utils.showToast(this, getString(R.string.screens_save_failed));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("saveName", saveName);
        intent.putExtra("mode", mode);
        intent.putExtra("index", index);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The page: the earlier drawing fitted in, if any, under the strokes drawn with the finger.
     */
    static class DrawView extends View {
        /**
         * paths and paints are parallel lists: stroke i is drawn with paint i. Every add and
         * remove touches both lists, which keeps the indexes aligned.
         */
        private final ArrayList<Path> paths = new ArrayList<>();
        private final ArrayList<Paint> paints = new ArrayList<>();
        /**
         * Read only when a stroke starts, so a new color applies to later strokes and leaves the
         * drawn ones as they are.
         */
        private int color = Color.BLACK;
        private Bitmap background;
        private OnDrawChangedListener listener;

        DrawView(Context context) {
            super(context);
        }

        void setOnDrawChangedListener(OnDrawChangedListener listener) {
            this.listener = listener;
        }

        void setBackgroundImage(Bitmap bitmap) {
            background = bitmap;
            invalidate();
        }

        void setColor(int color) {
            this.color = color;
        }

        boolean hasStrokes() {
            return !paths.isEmpty();
        }

        void undo() {
            if (paths.isEmpty()) return;
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            changed();
        }

        void clear() {
            paths.clear();
            paints.clear();
            // Clearing also drops the background, so a cleared page saves as plain white even in
            // mode 2.
            background = null;
            changed();
        }

        private void changed() {
            invalidate();
            // The listener hears of undo, clear and finished strokes, which is how the activity
            // keeps the undo button in step.
            if (listener != null) listener.onDrawChanged();
        }

        /** The page as a bitmap of the view's size; null before it is laid out. */
        Bitmap getDrawing() {
            if (getWidth() == 0 || getHeight() == 0) return null;
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // draw runs onDraw into the bitmap, so the file holds the same white base, fitted
            // background and strokes as the screen.
            draw(new Canvas(bitmap));
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            if (background != null) {
                // Fit-center: the smaller ratio keeps the whole picture inside the view. For a
                // 1080x1920 view and a 2048x1536 picture, scale is min(0.527, 1.25) = 0.527. That
                // gives 1080x810, placed at left 0 and top 555.
                float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
                float w = background.getWidth() * scale, h = background.getHeight() * scale;
                float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
                canvas.drawBitmap(background, null, new RectF(left, top, left + w, top + h), null);
            }
            for (int i = 0; i < paths.size(); i++) {
                canvas.drawPath(paths.get(i), paints.get(i));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch-down starts a new stroke with its own paint. Returning true for it
                    // is what lets the view receive the MOVE and UP events that follow.
                    Path path = new Path();
                    path.moveTo(x, y);
                    paths.add(path);
                    paints.add(newPaint());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // MOVE and UP extend the last stroke, so they refuse the event when no stroke
                    // exists.
                    if (paths.isEmpty()) return false;
                    paths.get(paths.size() - 1).lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (paths.isEmpty()) return false;
                    paths.get(paths.size() - 1).lineTo(x, y);
                    // The listener hears only when the stroke ends. changed already invalidates,
                    // so this case returns at once.
                    changed();
                    return true;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        private Paint newPaint() {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Six density-independent pixels, e.g. 12 px on a screen with density 2.
            paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
            return paint;
        }
    }
}
