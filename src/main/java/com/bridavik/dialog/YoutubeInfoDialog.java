/*
 * Shows a fixed info layout with a zoom window animation and closes when its OK view is tapped.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bridavik.popdiary.R;

public class YoutubeInfoDialog extends Dialog {
    public YoutubeInfoDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_info_dialg);

        // Applies the zoom style as the window's enter and exit animations.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationZoomOn;

        findViewById(R.id.info_ok).setOnClickListener(view -> dismiss());
    }
}
