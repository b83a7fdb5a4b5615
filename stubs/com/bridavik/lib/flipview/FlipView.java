// Stand-in for the vendored flip view library (the served eu.davidea:flipview 1.2.0 is built for Java 21): shows its front or rear child.
package com.bridavik.lib.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class FlipView extends ViewFlipper {

	public FlipView(Context context) {
		super(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Shows the rear child (or marks the view selected when it has only one side) without animating.
	public void flipSilently(boolean showRear) {
		setSelected(showRear);
		if (getChildCount() > 1) {
			setDisplayedChild(showRear ? 1 : 0);
		}
	}
}
