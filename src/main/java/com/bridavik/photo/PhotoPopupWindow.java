/*
 * Full-screen dialog with a transparent background that shows a media item's file name and up to
 * four attribute strings. When the third and fourth attributes are both empty it uses the video
 * layout with two fields, otherwise the photo layout with all four. Tapping the container or the
 * done button dismisses it.
 */
package com.bridavik.photo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridavik.popdiary.R;

import java.io.File;

public class PhotoPopupWindow extends Dialog {
    private Context context;
    private String path;
    private String attr01;
    private String attr02;
    private String attr03;
    private String attr04;
    private boolean isVideoInfo;

    public PhotoPopupWindow(Context context, String path, String attr01, String attr02, String attr03, String attr04) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.path = path;
        this.attr01 = attr01;
        this.attr02 = attr02;
        this.attr03 = attr03;
        this.attr04 = attr04;
        // The layout choice depends only on whether both of the last two attributes are empty, so
        // a photo with neither location nor device text is shown with the video layout.
        isVideoInfo = TextUtils.isEmpty(attr03) && TextUtils.isEmpty(attr04);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popup_photo_info);
        setContentView(isVideoInfo ? R.layout.popup_video_info : R.layout.popup_photo_info);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationZoomOn;

        TextView tv_fileName = findViewById(R.id.photo_popup_title);
        TextView tv_attr01 = findViewById(R.id.photo_popup_info);
        TextView tv_attr02 = findViewById(R.id.photo_popup_date);
        // Shows only the part after the last separator; with no separator lastIndexOf returns -1
        // and the whole path is shown.
        tv_fileName.setText(this.path.substring(this.path.lastIndexOf(File.separator) + 1));
        tv_attr01.setText(this.attr01);
        tv_attr02.setText(this.attr02);

        if (!isVideoInfo) {
            TextView tv_attr03 = findViewById(R.id.photo_popup_location);
            TextView tv_attr04 = findViewById(R.id.photo_popup_device);
            tv_attr03.setText(this.attr03);
            tv_attr04.setText(this.attr04);
        } else if (TextUtils.isEmpty(attr02)) {
            findViewById(R.id.photo_popup_time).setVisibility(View.GONE);
        }
        findViewById(R.id.photo_popup_container).setOnClickListener(v -> PhotoPopupWindow.this.dismiss());
        findViewById(R.id.photo_popup_done).setOnClickListener(v -> PhotoPopupWindow.this.dismiss());
    }
}
