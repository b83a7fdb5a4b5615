/*
 * Routes each launch through up to two other screens, then shows a themed splash before opening
 * the main diary activity. onCreate starts IntroActivity (request 9100) while "isIntro" is false,
 * else SplashActivity (request 9105) while "isNewGoogleDrive" is false, and runs startSplashScreen
 * only when both are true. That path sets the theme and layout, shows the version, decorates the
 * screen from cover row 2 when it names a background image, and after 100 ms opens POPdiary and
 * finishes. Cover images come from a cached thumbnail first, falling back to a Glide load of the
 * full photo that rewrites the thumbnail.
 */
package com.bridavik.splash;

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

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.IntroActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;

public class SplashScreen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "isIntro" key counts as false, so a fresh install starts the intro; neither
        // this branch nor the next sets a layout here.
        if (!Utils.pref.getBoolean("isIntro", false))  {
            Intent intent = new Intent(this, IntroActivity.class);
            Utils.callActivityForResult(this, intent, 9100, R.anim.bm_fade_in);
        } else if (!Utils.pref.getBoolean("isNewGoogleDrive", false)) {
            Intent intent = new Intent(this, SplashActivity.class);
            // The "mode" extra is 10 when "freeVerGDrive" is true, otherwise 0.
            int mode = (Utils.pref.getBoolean("freeVerGDrive", false)) ? 10 : 0;
            intent.putExtra("mode", mode);
            Utils.callActivityForResult(this, intent, 9105, R.anim.bm_fade_in);
        } else {
            startSplashScreen();
        }
    }

    private void startSplashScreen() {
        // Kept before setContentView, since an activity theme only styles views inflated after it
        // is set; "sTheme" defaults to 1.
        ThemeUtils.sTheme = Utils.pref.getInt("sTheme", 1);
        ThemeUtils.onActivityCreateSetFullscreenTheme(this);

        setContentView(R.layout.splash_screen);

        TextView version = findViewById(R.id.splash_version);

        ImageView coverView = findViewById(R.id.splash_cover);

        // getVersionName returns null when the package lookup fails, which leaves the label empty.
        version.setText(getVersionName(this));

        initSplashCover(coverView, version);

        // Calling finish() after starting POPdiary keeps the splash off the back stack.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(SplashScreen.this, POPdiary.class));
            overridePendingTransition(R.anim.s_fade_in, R.anim.hold);
            finish();
        }, 100);
    }

    private void initSplashCover(ImageView coverView, TextView version) {
        // A null cover row or an empty background name leaves the default logo and version colour
        // as laid out.
        Cover cover = Utils.db.getCover(2L);

        if (cover != null) {
            String coverBackground = cover.getCoverBackground();
            if (!TextUtils.isEmpty(coverBackground)) {
                coverView.setColorFilter(Utils.pref.getInt("splashFilter", 1712944850), PorterDuff.Mode.SRC_OVER);

                // The cached thumbnail is tried first. If it is missing or decoding fails, the
                // full photo is loaded instead.
                File file = new File(PathUtils.DIRECTORY_THUMB_1 + coverBackground);
                if (file.exists()) {
                    try {
                        // decodeFile returns null for data it cannot decode, so the null check is
                        // needed as well as the catch.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null) {
                            coverView.setImageBitmap(bitmap);
                        } else {
                            setSplashCover(coverView, coverBackground);
                        }

                    } catch (Exception e) {
                        setSplashCover(coverView, coverBackground);
                    }
                } else {
                    setSplashCover(coverView, coverBackground);
                }

                // Runs as soon as a background name exists, before any Glide load ends and even if
                // no image file is found.
                findViewById(R.id.splash_logo).setVisibility(View.GONE);
                version.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * Does nothing when the full photo is absent; on success Glide's screen-sized, centre-cropped
     * bitmap is shown and saved as the thumbnail that the next launch reads first.
     */
    private void setSplashCover(ImageView splashCover, String coverName) {
        File imageFile = new File(PathUtils.DIRECTORY_PHOTO + coverName);
        if (imageFile.exists()) {
            Glide.with(SplashScreen.this)
                    .asBitmap()
                    .load(PathUtils.DIRECTORY_PHOTO + coverName)
                    .apply(new RequestOptions()
                            .override(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT)
                            .centerCrop()
                            .dontAnimate()
                            .error(R.color.white_background))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            splashCover.setImageBitmap(bitmap);
                            BitmapUtils.saveBitmap(bitmap, PathUtils.DIRECTORY_THUMB_1 + coverName);
                        }
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // this is called when imageView is cleared on lifecycle call or for
                            // some other reason.
                            // if you are referencing the bitmap somewhere else too other than this imageView
                            // clear it here as you can no longer have the bitmap
                        }
                    });
        }
    }


    private String getVersionName(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A versionName of "3.2" with versionCode 1050 gives "3.2 (51)".
            String versionName = packageInfo.versionName + " (" + (packageInfo.versionCode - 999) + ")";
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
