/*
 * Editor that draws a horizontal rule under each line of text, then more rules down to the bottom
 * of the view. The rule color is looked up by name from bgColor on each draw, and becomes
 * transparent in dark theme or when the NOTE_LINE preference is off.
 */
package com.bridavik.lib.are;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

/** 
 * Editor that draws a ruled line under each text line
 *
 */
public class LineEditText extends AREditText {
	
	public Paint mPaint;
	public Rect mRect;

	public Context context;
	public String bgColor = Utils.COLOR_00C;


	
	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
		
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStrokeWidth(Utils.dp2px(0.3f));
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void SetLineColor() {
		// Resolves a color resource named bgColor plus "_30" at runtime, so each bgColor value
		// needs a matching resource.
		int colorId = (!ThemeUtils.isDarkTheme(context)&&Utils.pref.getBoolean("NOTE_LINE",true))
				? context.getResources().getIdentifier(this.bgColor+"_30", "color", context.getPackageName())
				: android.R.color.transparent;
		mPaint.setColor(ContextCompat.getColor(context,colorId));

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		SetLineColor();
		int count = getLineCount();
		// How many lines fit in the view: height 500 with line height 50 gives 10.
		int num = getHeight() / getLineHeight();
		if(count > num){
			num = getLineCount();
		}
		
		Rect r = mRect;
		Paint paint = mPaint;
		int y = 0;
		for (int i = 0; i < count; i++) {
			 // getLineBounds returns the baseline, and the rule is drawn one pixel below it.
			 y = getLineBounds(i, r);
			 canvas.drawLine(r.left, y + 1, r.right, y + 1, paint);
		}
		
		// Fill the remaining view height with empty lines below the last baseline
		if(count < num){
			// Extra rules are spaced one line height apart, starting below y, the baseline of the
			// last text line.
			for(int i = 1; i < num; i++){
				int lineY = getLineHeight() * i + y;
				canvas.drawLine(r.left, lineY + 1, r.right, lineY + 1, paint);
			
			}
			
		}
		
		// Called last so the text is painted over the rules.
		super.onDraw(canvas);
	}


	/**
	 * Unlike setLineBgColor, this requests a redraw so the new color shows at once.
	 */
	public void setLineBgColorInvalidate(String Color) {
		this.bgColor=Color;
		this.invalidate();
	}
	public void setLineBgColor(String Color) {
		this.bgColor=Color;
	}
}
