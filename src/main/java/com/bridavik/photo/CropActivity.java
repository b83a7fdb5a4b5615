/*
 * Reads a photo-folder image scaled down by a power of two and shows it in CropView. On save, it
 * writes the part under the frame as a new file named from the time and returns that name with the
 * mode and index it received. CropView keeps two rectangles in view coordinates: image, where the
 * bitmap is drawn, and frame, the crop. Both are set in onSizeChanged, so layout must happen
 * before drawing or cropping. A touch-down picks a corner or the whole frame, later moves reshape
 * or shift frame inside image, and getCroppedBitmap maps frame back to bitmap pixels.
 */
package com.bridavik.photo;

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
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import java.io.FileOutputStream;

/**
 * Crops the photo or drawing "imageName" of the photo folder to the frame the user drags, and
 * saves the cut as a new file there: a drawing stays a PNG with the drawing extension, a photo
 * becomes a JPEG. The new name goes back as "saveName" with the "mode" and "index" it came with.
 */
public class CropActivity extends BaseActivity {

    /**
     * The cap for the decoded bitmap's longer side, in pixels; larger files are subsampled by
     * decode().
     */
    private static final int MAX_SIDE = 2048;
    private CropView cropView;
    private String imageName;
    private int mode, index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);

        Intent intent = getIntent();
        imageName = intent.getStringExtra("imageName");
        // mode and index are not used here; they are only sent back in the result so the caller
        // knows which slot the crop belongs to.
        mode = intent.getIntExtra("mode", 1);
        index = intent.getIntExtra("index", -1);

        // A null name and a file that fails to decode both end in the toast and finish(), so
        // cropView is set whenever the save button can be pressed.
        Bitmap bitmap = imageName == null ? null : decode(PathUtils.DIRECTORY_PHOTO + imageName);
        if (bitmap == null) {
            Utils.showToast(this, getString(R.string.screens_image_missing));
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_canvas)).addView(cropView);

        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_save).setOnClickListener(v -> save());
    }

    // Large photos are read at a reduced size, their longer side at most MAX_SIDE
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first pass read only the size. Example: a 5000×3000 photo tries sample 1 (5000),
        // then 2 (2500), then stops at 4 (1250 ≤ 2048), and decodes at about 1250×750.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void save() {
        Bitmap cropped = cropView.getCroppedBitmap();
        boolean isDrawing = Utils.isDrawingFile(imageName);
        // A drawing keeps the drawing extension and is written as lossless PNG at 100; a photo
        // gets "_c.jpg" and JPEG quality 95.
        String saveName = Utils.getTime() + (isDrawing ? Utils.DRAWING_EXTENSION : "_c.jpg");
        try (FileOutputStream out = new FileOutputStream(PathUtils.DIRECTORY_PHOTO + saveName)) {
            cropped.compress(isDrawing ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isDrawing ? 100 : 95, out);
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
     * The image fitted in the view under a frame: a corner drags that corner, a touch inside
     * moves the frame. The frame starts round the whole image and stays inside it.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF image = new RectF();
        private final RectF frame = new RectF();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        private final float touchSlop, minSide;
        /**
         * -1 means no gesture is in progress; onTouchEvent sets it on touch-down and clears it
         * when the gesture ends.
         */
        private int corner = -1;     // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; 4 moves
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            float density = getResources().getDisplayMetrics().density;
            // Converted from dp to pixels. At density 2, a corner takes touches within 48 px on
            // each axis, and the frame can't shrink below 64 px a side.
            touchSlop = 24 * density;
            minSide = 32 * density;
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * density);
            // Translucent black, drawn over the part of the image outside the frame.
            shadePaint.setColor(0x99000000);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fits the whole bitmap and centres it. A 2000×1000 bitmap in a 1000×1000 view gets
            // scale 0.5 and image (0,250,1000,750). Every size change resets the frame to the
            // whole image.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
            image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            frame.set(image);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, image, null);
            Path shade = new Path();
            // With even-odd fill, the area inside both rectangles is left out, so only the image
            // outside the frame is darkened.
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(image, Path.Direction.CW);
            shade.addRect(frame, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    corner = findCorner(x, y);
                    lastX = x;
                    lastY = y;
                    // Returning false for a touch outside the frame gives up the gesture, so no
                    // move events arrive for it.
                    return corner != -1;
                case MotionEvent.ACTION_MOVE:
                    if (corner == 4) {
                        // dx is bounded between the gap on the left (≤ 0) and the gap on the right
                        // (≥ 0). With the frame 10 px from the image's left edge, a drag of -30
                        // moves it only -10.
                        float dx = Math.max(image.left - frame.left, Math.min(image.right - frame.right, x - lastX));
                        float dy = Math.max(image.top - frame.top, Math.min(image.bottom - frame.bottom, y - lastY));
                        frame.offset(dx, dy);
                    } else if (corner != -1) {
                        // The finger position is clamped to the image first; moveCorner then keeps
                        // the minimum side.
                        moveCorner(Math.max(image.left, Math.min(image.right, x)), Math.max(image.top, Math.min(image.bottom, y)));
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                // Any other action, including up and cancel, ends the drag.
                default:
                    corner = -1;
                    return true;
            }
        }

        private int findCorner(float x, float y) {
            // The order matches the corner codes and is tested before the interior, so a touch
            // near a corner resizes rather than moves. Because minSide (32 dp) is less than twice
            // touchSlop (24 dp), the zones of neighbouring corners can overlap on a small frame;
            // the first match in this order wins.
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            for (int i = 0; i < 4; i++) {
                if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) return i;
            }
            return frame.contains(x, y) ? 4 : -1;
        }

        private void moveCorner(float x, float y) {
            // Corners 0 and 3 move the left edge and 1 and 2 the right; the min/max stops an edge
            // from passing the opposite one by less than minSide.
            if (corner == 0 || corner == 3) frame.left = Math.min(x, frame.right - minSide);
            else frame.right = Math.max(x, frame.left + minSide);
            // Corners 0 and 1 move the top edge and 2 and 3 the bottom, limited by minSide in the
            // same way.
            if (corner == 0 || corner == 1) frame.top = Math.min(y, frame.bottom - minSide);
            else frame.bottom = Math.max(y, frame.top + minSide);
        }

        /** The part of the image inside the frame, at the image's own resolution. */
        Bitmap getCroppedBitmap() {
            // Zero width means the view has not been laid out yet, so the whole bitmap is
            // returned.
            if (image.width() == 0) return bitmap;
            // Converts view pixels to bitmap pixels. In the 2000-wide example the scale is 2, so a
            // frame edge 100 px into the image starts at bitmap column 200.
            float scale = bitmap.getWidth() / image.width();
            int left = Math.max(0, Math.round((frame.left - image.left) * scale));
            int top = Math.max(0, Math.round((frame.top - image.top) * scale));
            // Rounding can push the cut past the bitmap's edge, so width and height are cut back
            // to what remains and kept at least 1.
            int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale)));
            int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale)));
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
    }
}
