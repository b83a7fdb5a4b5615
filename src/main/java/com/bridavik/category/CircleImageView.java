package com.bridavik.category;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CircleImageView extends AppCompatImageView {
    Paint circlePaint;
    int solidColor;

    public CircleImageView(Context context) {
        super(context);
        this.initViews();
        setWillNotDraw(false);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
        setWillNotDraw(false);
    }

    private void initViews() {
        this.circlePaint = new Paint();
    }

    /**
     * The filled circle is painted before super.draw so the image is drawn on top of it. The
     * layout params are forced square, using the smaller side as both width and height.
     */
    @Override
    public void draw(Canvas canvas) {
        this.circlePaint.setColor(this.solidColor);
        this.circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        int h = getHeight();
        int w = getWidth();
        // use the smaller side as the circle's diameter
        if (h > w) {
            h = w;
        }
        int r = h / 2;
        getLayoutParams().height = h;
        getLayoutParams().width = h;
        canvas.drawCircle((float) r, (float) r, (float) r, this.circlePaint);
        super.draw(canvas);
    }

    public void setSolidColor(String hex) {
        // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        this.solidColor = Color.parseColor(hex);
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
    }

}
