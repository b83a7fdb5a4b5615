// Stand-in for maps-utils' marker icon maker: draws a view on a white rounded card, with text as a corner badge
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class IconGenerator {
    private final float density;
    private View contentView;

    public IconGenerator(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public Bitmap makeIcon() {
        return makeIcon(null);
    }

    public Bitmap makeIcon(CharSequence text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12 * density);
        int pad = Math.round(3 * density);
        int w = 0, h = 0;
        if (contentView != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(spec, spec);
            w = contentView.getMeasuredWidth();
            h = contentView.getMeasuredHeight();
            contentView.layout(0, 0, w, h);
        }
        if (text != null && contentView == null) {
            w = (int) Math.ceil(paint.measureText(text.toString()));
            h = (int) Math.ceil(paint.getFontSpacing());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(w + 2 * pad, 1), Math.max(h + 2 * pad, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 2 * pad, 2 * pad, paint);
        canvas.translate(pad, pad);
        if (contentView != null) {
            contentView.draw(canvas);
        }
        // With a content view set, maps-utils shows text only in a text field inside that view and
        // otherwise ignores it; this stub draws it as a red badge in the view's corner.
        if (text != null) {
            String label = text.toString();
            float tw = paint.measureText(label);
            float r = Math.max(tw, paint.getTextSize()) / 2 + pad;
            float cx = contentView != null ? w - r : w / 2f;
            float cy = contentView != null ? h - r : h / 2f;
            if (contentView != null) {
                paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                canvas.drawCircle(cx, cy, r, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
            canvas.drawText(label, cx - tw / 2, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
        return bitmap;
    }
}
