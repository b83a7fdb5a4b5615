/*
 * Shows a splash screen with the app version and an optional cover picture, then opens POPdiary
 * after 100 ms and finishes itself. The cover comes from the database record with id 2. When it
 * has a background name, the picture is tinted, and a cached thumbnail in DIRECTORY_THUMB_1 is
 * used if one decodes. Otherwise the full photo is loaded at screen size with Glide and saved as
 * that thumbnail, so the next launch can use it.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is read and applied before setContentView, since a theme must be set before
        // the layout is inflated.
        ThemeUtils.sTheme = Utils.pref.getInt("sTheme", 1);
        ThemeUtils.onActivityCreateSetFullscreenTheme(this);
        setContentView(R.layout.splash_screen);

        ImageView splash_cover = findViewById(R.id.splash_cover);
        TextView splash_version = findViewById(R.id.splash_version);

        splash_version.setText(getVersionName(this));

        initSplashCover(splash_cover, splash_version);

        // The no-argument Handler posts to this thread's looper; finish removes the splash screen
        // from the back stack.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashScreen.this, POPdiary.class));
            overridePendingTransition(R.anim.s_fade_in, R.anim.hold);
            finish();
        }, 100);
    }

    private void initSplashCover(ImageView splash_cover, TextView splash_version) {
        final Cover cover = Utils.db.getCover(2L);

        if (cover != null) {
            String coverBackground = cover.getCoverBackground();
            if (!TextUtils.isEmpty(coverBackground)) {
                // SRC_OVER draws the stored filter color over the image; the literal is the
                // default used when no "splashFilter" value is saved.
                splash_cover.setColorFilter(Utils.pref.getInt("splashFilter", 1712944850), PorterDuff.Mode.SRC_OVER);

                File thumbNail = new File(PathUtils.DIRECTORY_THUMB_1 + coverBackground);
                if (thumbNail.exists()) {
                    try {
                        // decodeFile returns null for an unreadable file, which also falls back to
                        // loading the full photo.
                        Bitmap thumb = BitmapFactory.decodeFile(thumbNail.getAbsolutePath());
                        if (thumb != null)
                            splash_cover.setImageBitmap(thumb);
                        else
                            setSplashCover(splash_cover, coverBackground);
                    } catch (Exception e) {
                        setSplashCover(splash_cover, coverBackground);
                    }
                } else
                    setSplashCover(splash_cover, coverBackground);

                // Runs whenever a background name exists, even if neither the thumbnail nor the
                // photo can be shown.
                findViewById(R.id.splash_logo).setVisibility(View.GONE);
                splash_version.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    // ----------> Photo

    private void setSplashCover(ImageView splash_cover, String img) {
        // Nothing is loaded when the photo file is missing, so the view keeps the image from the
        // layout.
        if (new File(PathUtils.DIRECTORY_PHOTO + img).exists())
            Glide.with(this)
                    .asBitmap()
                    .load(PathUtils.DIRECTORY_PHOTO + img)
                    .apply(new RequestOptions()
                            .override(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT)
                            .centerCrop()
                            .dontAnimate()
                            .error(R.color.white_background))
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            splash_cover.setImageBitmap(bitmap);

                            // The directory is created first so that saveBitmap can write the
                            // thumbnail to the same path initSplashCover reads.
                            File thumbDir = new File(PathUtils.DIRECTORY_THUMB_1);
                            if (!thumbDir.exists())
                                thumbDir.mkdirs();

                            BitmapUtils.saveBitmap(bitmap, PathUtils.DIRECTORY_THUMB_1 + img);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
    }

    private String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The label is "<versionName> (<versionCode - 999>)"; for example, version code 1005
            // shows "(6)".
            return packageInfo.versionName + " (" + (packageInfo.versionCode - 999) + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // A null name makes setText show empty text.
            return null;
        }
    }
}
