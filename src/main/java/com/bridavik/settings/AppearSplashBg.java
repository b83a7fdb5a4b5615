/*
 * Edits the background screen's data: an avatar photo, a cover photo, a text of at most two lines,
 * a tint color and a blur radius. The images and text live in cover row id 2, and the tint and
 * blur live in preferences. On create it loads the row, or creates it if missing, and shows each
 * image from the local photo or thumbnail directory, or after a Google Drive download. New picks
 * come in through SetImage_13 and SetImage_14, while removals delete their files at once. On back,
 * SetSplashBgData writes any change to the row, deletes the replaced stored files and saves the
 * blur; the tint is saved when the color picker closes.
 */
package com.bridavik.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.dialog.ColorPickerDialog;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.colorpickerview.AlphaPatternDrawable;
import com.bridavik.lib.colorpickerview.DrawingUtils;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.github.mmin18.widget.RealtimeBlurView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class AppearSplashBg extends BaseActivity {

    /**
     * Assigned to the newest instance of this screen in onCreate.
     */
    public static Context context;

    private CircleImageView p_avatar;
    private ImageView p_cover, p_panel;

    private RealtimeBlurView p_blurView;
    private EditText p_text;
    private TextView p_hex;
    private IndicatorSeekBar p_seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated views get the fullscreen theme.
        ThemeUtils.onActivityCreateSetFullscreenTheme(this);
        setContentView(R.layout.prefs_appear_splashbg);
        // In fullscreen the content would sit under the status bar, so the root is pushed down by
        // its height.
        findViewById(R.id.splashBg_layout).setPadding(0, Utils.getStatusBarHeight(this),0 ,0);

        context = this;

        // Views must be bound before initSplashbgData uses them.
        findViews();
        initSplashbgData();
        // The watcher is added after the stored text is set, so loading the text is not checked
        // against the two-line limit.
        p_text.addTextChangedListener(new AutoTextChangedListener());
        backPressedCallback();
    }

    private void findViews() {
        p_avatar = findViewById(R.id.splashBg_avatar);
        p_cover = findViewById(R.id.splashBg_cover);
        p_text = findViewById(R.id.splashBg_text);

        p_hex = findViewById(R.id.splashBg_hex);
        p_panel = findViewById(R.id.splashBg_panel);
        p_blurView = findViewById(R.id.splashBg_blurView);
        p_seekBar = findViewById(R.id.splashBg_blur_seekBar);

        ImageView plus_avatar = findViewById(R.id.splashBg_avatar_plus);
        ImageView plus_cover = findViewById(R.id.splashBg_cover_plus);
        ImageView minus_avatar = findViewById(R.id.splashBg_avatar_minus);
        ImageView minus_cover = findViewById(R.id.splashBg_cover_minus);
        RelativeLayout picker = findViewById(R.id.splashBg_picker);

        plus_cover.setOnClickListener(splashbgListener);
        plus_avatar.setOnClickListener(splashbgListener);
        minus_cover.setOnClickListener(splashbgListener);
        minus_avatar.setOnClickListener(splashbgListener);
        picker.setOnClickListener(splashbgListener);
    }

    /**
     * The plus buttons pass selector 13 (avatar) or 14 (cover) to the POPdiary activity. The minus
     * buttons clear the current pick, and the picker row opens the tint dialog.
     */
    private View.OnClickListener splashbgListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.splashBg_cover_plus:
                    // The picker runs through the POPdiary activity held in a static field; when
                    // it is null or finishing, the tap does nothing.
                    if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
                        ((POPdiary) POPdiary.POPActivity).selectedSplashBgImage(14);    // keySelector:14 ->cover
                    }
                    break;
                case R.id.splashBg_avatar_plus:
                    if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
                        ((POPdiary) POPdiary.POPActivity).selectedSplashBgImage(13);    // keySelector:13 ->avatar
                    }
                    break;
                case R.id.splashBg_cover_minus:
                    // Removal deletes the photo and thumbnail files at once, not at save. The
                    // emptied path is what SetSplashBgData later compares with old_cover.
                    if (!TextUtils.isEmpty(picturePath_14)) {
                        PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO+ picturePath_14);
                        PathUtils.DeleteFile(PathUtils.DIRECTORY_THUMB+ picturePath_14);
                        picturePath_14 = "";
                        p_cover.setImageResource(R.color.gum_t75);
                    }
                    break;
                case R.id.splashBg_avatar_minus:
                    // Only the photo file is removed because avatars are never written as
                    // thumbnails. The border is reset because setAvatarGlide adds a 3dp one.
                    if (!TextUtils.isEmpty(picturePath_13)) {
                        PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO+ picturePath_13);
                        picturePath_13 = "";
                        p_avatar.setImageResource(R.drawable.login_lock_grey);
                        p_avatar.setBorderWidth(0);
                    }
                    break;
                case R.id.splashBg_picker:
                    // The dialog is given the current color along with the hex label, panel and
                    // cover views.
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(AppearSplashBg.this, filterColor, p_hex, p_panel, p_cover);
                    colorPickerDialog.setOnDismissListener(dialog -> {
                        // The chosen color is stored at once, on every dismiss, independent of the
                        // save done on back.
                        filterColor = colorPickerDialog.getSColor();
                        Utils.savePrefs("splashFilter", filterColor);
                    });
                    colorPickerDialog.show();
                    break;
            }
        }
    };

    /**
     * Values read from the row at load. SetImage_13/14 use them to keep stored files, and
     * SetSplashBgData uses them to detect changes.
     */
    private String old_avatar, old_cover, old_text;
    private Cover pCover = new Cover();

    private void initSplashbgData(){

        // If the row is missing, an all-empty row with id 2 is created and read back, so the
        // fields compare against what was actually stored.
        pCover = Utils.db.getCover(2);
        if (pCover == null) {
            pCover = new Cover();
            pCover.setId(2);
            pCover.setCoverName("");
            pCover.setCoverAvatar("");
            pCover.setCoverBackground("");
            pCover.setCoverMemo("");
            pCover.setCoverMemo_02("");

            Utils.db.CreateCover(pCover);
            pCover = Utils.db.getCover(2);
        }

        // If the row still can't be read, nothing below runs: no images, tint, blur or text are
        // set up.
        if (pCover != null) {
            old_avatar = pCover.getCoverAvatar();
            old_cover  = pCover.getCoverBackground();
            old_text = pCover.getCoverName();

            // An empty path means no image. Copying the old path into picturePath keeps an
            // untouched image equal to old_* at save time, so it is neither rewritten nor deleted.
            if (!TextUtils.isEmpty(old_avatar)) {
                setImageAvatar(old_avatar);
                picturePath_13 = old_avatar;
            }
            if (!TextUtils.isEmpty(old_cover)) {
                setImageCover(old_cover);
                picturePath_14 = old_cover;
            }
            // Must run before initPicker, which reads the "splashFilter" key that this migration
            // may create.
            preferenceFilterColor();

            initPicker();
            initBlurSeekBar();

            // The default string is shown when there is no text; SetSplashBgData turns that string
            // back into "" so it is never stored.
            if (!TextUtils.isEmpty(old_text)) {
                p_text.setText(old_text);
            }else {
                p_text.setText(getString(R.string.login_01));
            }
            p_text.setSelection(p_text.length());

        }
    }

    /**
     * A local photo is shown directly. Otherwise it is downloaded first and shown only if the
     * download reports true and the activity is still valid.
     */
    private void setImageAvatar(String path){
        File pich_fileName = new File(PathUtils.DIRECTORY_PHOTO + path);
        if(pich_fileName.exists()){
            setAvatarGlide(path);
        }else {
            new GoogleDriveUtils.GDriveDownload(this, path) {
                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean) {
                        if (Utils.isValidActivity(con)) {
                            setAvatarGlide(path);
                        }
                    }
                }
            }.execute();
    	}
    }

    private void setAvatarGlide(String imagePath){
        // Memory and disk caching are off, so each call decodes the file as it is on disk now.
        Glide.with((this))
                .asBitmap()
                .load(PathUtils.DIRECTORY_PHOTO + imagePath)
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.cover_background)
                )
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into(p_avatar);

        // The border is set right away, before Glide finishes loading.
        p_avatar.setBorderWidth((int) Utils.dp2px(3));
    }

    /**
     * Tries three sources in order: the thumbnail, decoded synchronously; the full photo through
     * Glide, which also writes the thumbnail; or a Drive download followed by the Glide load.
     */
    private void setImageCover(String path){
        File new_fileName = new File(PathUtils.DIRECTORY_THUMB + path);
        if(new_fileName.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(new_fileName.getAbsolutePath());
            p_cover.setImageBitmap(bitmap);
        }else {
            File fileName = new File(PathUtils.DIRECTORY_PHOTO + path);
            if (fileName.exists()) {
                setCoverGlide(path);
            }else{
                new GoogleDriveUtils.GDriveDownload(AppearSplashBg.this,path){
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        if(aBoolean){
                            if(Utils.isValidActivity(con)) {
                                setCoverGlide(path);
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    private void setCoverGlide(String imagePath){
        // The image is scaled to the screen size with center crop. The result is saved under the
        // same name in the thumbnail directory, so the next setImageCover takes the fast thumbnail
        // path.
        Glide.with((this))
                .asBitmap()
                .load(PathUtils.DIRECTORY_PHOTO + imagePath)
                .apply(new RequestOptions()
                        .override(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT)
                        .centerCrop()
                        .error(R.drawable.cover_background)
                )
                .transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
                .skipMemoryCache(true)
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        p_cover.setImageBitmap(resource);

                        //save coverImage Thumb
                        File dirThumb = new File(PathUtils.DIRECTORY_THUMB);
                        if( !dirThumb.exists() ){
                            dirThumb.mkdirs();
                        }
                        BitmapUtils.saveBitmap(resource, PathUtils.DIRECTORY_THUMB + imagePath);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    /**
     *  Migrates the old "SplashbgFilter" preference to a color value stored as "splashFilter"
     */
    private void preferenceFilterColor(){
        // Runs only while "splashFilter" is absent, so the migration happens once. Each old name
        // maps to a color with alpha byte 0x66, and unknown or missing names fall to blue.
        // Example: "splash_filter_red" saves 0x66D32F2F and removes "SplashbgFilter".
        if (!Utils.pref.contains("splashFilter")) {
            int t;
            switch (Utils.pref.getString("SplashbgFilter", "splash_filter_blue")){
                case "splash_filter_black":
                    t = 0x66212121;
                    break;
                case "splash_filter_red":
                    t = 0x66D32F2F;
                    break;
                case "splash_filter_orange":
                    t = 0x66FF9800;
                    break;
                case "splash_filter_green":
                    t = 0x66388E3C;
                    break;
                case "splash_filter_violet":
                    t = 0x667B1FA2;
                    break;
                case "splash_filter_blue":
                default:
                    t = 0x661976D2;
                    break;
            }
            Utils.savePrefs("splashFilter", t);
            Utils.edit.remove("SplashbgFilter");
            // commit writes synchronously, so the removal is stored before the screen continues.
            Utils.edit.commit();
        }
    }

    /*  ---------------------------------------------------------------------------------------------
     *   Color Picker
     *  --------------------------------------------------------------------------------------------- */
    private int filterColor;
    private void initPicker(){
        // The default matches the blue value used by the migration.
        filterColor = Utils.pref.getInt("splashFilter", 0x661976D2);
        ((ImageView) findViewById(R.id.splashBg_panel_bg)).setBackground(new AlphaPatternDrawable(DrawingUtils.dpToPx(AppearSplashBg.this, 5)));

        p_hex.setText(getHex(filterColor));
        // SRC_IN tints only the panel's opaque pixels, while SRC_OVER paints the translucent color
        // over the whole cover image as a preview.
        p_panel.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
        p_cover.setColorFilter(filterColor, PorterDuff.Mode.SRC_OVER);
    }

    private String getHex(int color){
        // %08X prints all eight hex digits, alpha included, and prints negative ints as unsigned.
        // Example: 0x661976D2 becomes "#661976D2" and 0xFF000000 becomes "#FF000000".
        return "#"+String.format("%08X", color);
    }

    /*  ---------------------------------------------------------------------------------------------
     *   Blur SeekBar
     *  --------------------------------------------------------------------------------------------- */
    private int splashBgBlur;
    private void initBlurSeekBar(){
        // The blur radius defaults to 0 and follows the seek bar live while dragging. It is saved
        // only in SetSplashBgData.
        splashBgBlur = Utils.pref.getInt("splashBgBlur", 0);
        setSplashBgBlur(splashBgBlur);

        p_seekBar.setProgress(splashBgBlur);
        p_seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                splashBgBlur = seekParams.progress;
                setSplashBgBlur(splashBgBlur);
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    private void setSplashBgBlur( int pro) {
        p_blurView.setBlurRadius(pro);
    }

    /*  ---------------------------------------------------------------------------------------------
     *   [Gallery]
     *  --------------------------------------------------------------------------------------------- */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The outer if covers only the nested if; lockState2 is reset for every result, including
        // a cancel.
        if (resultCode == Activity.RESULT_OK && data != null)
            if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
                ((POPdiary) POPdiary.POPActivity).SetImage_splashBg(requestCode, data, Utils.request);
            }
        Utils.lockState2=false;
    }

    /**
     * The current, possibly unsaved, choice for each image; "" means none.
     */
    private String picturePath_13 = "";
    private String picturePath_14 = "";

    /**
     * Deletes the file of an earlier unsaved pick before showing the new one. The stored file
     * stays until SetSplashBgData saves the new choice.
     */
    public void SetImage_13(String path) {

        // Example: row holds A, the user picks B, then C. B's file is deleted here, and A stays
        // until save.
        if (!TextUtils.isEmpty(picturePath_13) && !picturePath_13.equals(old_avatar))
            PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_13);
        setImageAvatar(path);
        picturePath_13 = path;
    }

    public void SetImage_14(String path) {
        // Same rule as the avatar, except covers also have a thumbnail to delete.
        if (!TextUtils.isEmpty(picturePath_14) && !picturePath_14.equals(old_cover)) {
            PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_14);
            PathUtils.DeleteFile(PathUtils.DIRECTORY_THUMB + picturePath_14);
        }
        setImageCover(path);
        picturePath_14 = path;
    }

    /**
     * Used for covers, which have a photo and a thumbnail; photoDelete alone is used for avatars.
     */
    private void photoThumbDelete( String photo ){
        photoDelete(photo);
        PathUtils.DeleteFile(PathUtils.DIRECTORY_THUMB + photo);
    }
    private void photoDelete( String photo ){
        PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + photo);
    }

    /**
     * Keeps the text to at most two lines by restoring the text from before the edit once the view
     * reports three or more.
     */
    private class AutoTextChangedListener implements TextWatcher {
        String previousString = "";

        @Override
        public void afterTextChanged(Editable s) {
            if (p_text.getLineCount() >= 3) {
                // setText fires the watcher again. That inner pass sees the restored text at under
                // three lines, so it stops.
                p_text.setText(previousString);
                p_text.setSelection(p_text.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    public void SetSplashBgData(){
        // Trimmed text equal to the default label is treated as empty.
        String text = p_text.getText().toString().trim();
        if(text.equals(getString(R.string.login_01)))
            text = "";
        // The row is written only when it exists and at least one of avatar, cover or text differs
        // from its loaded value.
        if (Utils.db.getCover(2) != null
                && (!old_avatar.equals(picturePath_13)
                || !old_cover.equals(picturePath_14)
                || !old_text.equals(text))) {
            // The stored files are deleted only now, once the new choice is saved. Example:
            // old_cover "a.jpg" and picturePath_14 "b.jpg" delete a.jpg's photo and thumbnail, and
            // the row then gets "b.jpg".
            if(!old_avatar.equals(picturePath_13) && !TextUtils.isEmpty(old_avatar)) {
                photoDelete(old_avatar);
            }
            if(!old_cover.equals(picturePath_14) && !TextUtils.isEmpty(old_cover)) {
                photoThumbDelete(old_cover);
            }
            updateSplashBgData(picturePath_13,picturePath_14,text);
        }

        // The blur is saved on every call, whether or not the row changed.
        Utils.savePrefs("splashBgBlur", splashBgBlur);
    }

    public void updateSplashBgData(String avatar,String cover,String text){
        // The row is read fresh, changed in three fields, written, and read back so pCover matches
        // the database.
        pCover = Utils.db.getCover(2 );
        pCover.setCoverAvatar(avatar);
        pCover.setCoverBackground(cover);
        pCover.setCoverName(text);
        Utils.db.updateCover(pCover);
        pCover = Utils.db.getCover(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after the image picker.
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // Enabled from the start, so every back press goes through backAction, which saves before
        // finishing.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    private void backAction() {
        SetSplashBgData();
        finish();
    }
}
