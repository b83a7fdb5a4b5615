/*
 * Bottom-sheet dialog that takes a YouTube link from the clipboard. Tapping or long-pressing the
 * URL field pastes. If YoutubeUtils accepts the text, isOK is set and the dialog closes; otherwise
 * a toast appears and the dialog stays open. The close, negative and positive buttons only
 * dismiss, and the caller reads isOK and getUrl afterwards.
 */
package com.bridavik.diary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.YoutubeInfoDialog;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.youtube.YoutubeUtils;

public class BottomYoutube extends Dialog {
    private Activity activity;
    private boolean isOK;
    private String url;
    private TextView input_url;

    public BottomYoutube(Activity a) {
        super(a, R.style.BottomDialog);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(BottomYoutube.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_youtube);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;
        input_url = findViewById(R.id.youtube_url);

        ImageView text_info = findViewById(R.id.text_info);
        ThemeUtils.setThemeColorFilter(activity, text_info);
        setPatternBG(input_url, "#269E9E9E");

        setClickListener();
    }

    private void setPatternBG(View view, String color) {
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // users of the same resource.
        Drawable background = ContextCompat.getDrawable(activity, R.drawable.pattern_07c);
        if (background != null) {
            background.mutate().setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
            view.setBackground(background);
        }
    }

    private void setClickListener() {
        input_url.setOnClickListener(v -> pasteUrl());
        // A long press also pastes, and returning true marks the event as handled.
        input_url.setOnLongClickListener(view -> {
            pasteUrl();
            return true;
        });

        findViewById(R.id.youtube_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.negative).setOnClickListener(v -> dismiss());
        findViewById(R.id.positive).setOnClickListener(v -> {
            dismiss();
        });

        findViewById(R.id.text_title).setOnClickListener(v -> new YoutubeInfoDialog(activity).show());
    }

    public void pasteUrl() {
        // If the clipboard service, the clip, its first item or that item's text is missing, the
        // method returns silently without changing isOK.
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return;

        ClipData data = clipboardManager.getPrimaryClip();
        if (data == null) return;

        ClipData.Item item = data.getItemAt(0);
        if (item == null) return;

        CharSequence sequence = item.getText();
        if (sequence == null) return;

        // url keeps the pasted text even when it is rejected, so getUrl is meaningful only when
        // isOK is true.
        url = sequence.toString();
        if (YoutubeUtils.isYoutubeUrl(url)) {
            isOK = true;
            dismiss();
        } else {
            Utils.showToast(activity,activity.getString(R.string.diary_62));
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isOK() {
        return isOK;
    }
}
