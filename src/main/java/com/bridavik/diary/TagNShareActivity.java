/*
 * Starts a new diary entry from content that another app shares through ACTION_SEND or
 * ACTION_SEND_MULTIPLE. After the inherited NewDiary runs, the intent is read: the subject and
 * text go into the editor, either as a YouTube link or as plain text. Shared images are scaled and
 * saved as JPEG files in the photo directory, on a background task on API 24 and up. On older
 * versions the images are queued in mSelection for SetPhotoView. Saving the diary can set a
 * SHARED_DIARY preference and then closes the screen.
 */
package com.bridavik.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.bitmap.BitmapResizerFactory;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.bridavik.youtube.YoutubeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TagNShareActivity extends TagNAddActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already in place while the parent's
        // onCreate runs.
        this.isShareIntent = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void NewDiary() {
        // The shared content is read only after the parent's NewDiary has run.
        super.NewDiary();

        receivedShareIntent();
    }


    void receivedShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Plain text adds only text. Image types add the text first and then the images. Any other
        // action or type is ignored, and so is a null type.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                handleSendText(intent);
                handleSendImage(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendText(intent);
                handleSendMultipleImages(intent);
            }
        }
    }

    void handleSendText(Intent intent) {
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String textExtra = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (YoutubeUtils.isYoutubeUrl(textExtra)) {
            editor.insertYoutube(textExtra);
            if (!TextUtils.isEmpty(subject)) editor.insertShareText(subject);
        } else {
            // Subject and text are joined with a newline when both are present. For example,
            // subject "Trip" and text "Great day" give "Trip\nGreat day". When one is empty, the
            // other is used alone, and nothing is inserted when both are empty.
            String text = TextUtils.isEmpty(subject) ? textExtra
                    : TextUtils.isEmpty(textExtra) ? subject : subject + "\n" + textExtra;
            if (!TextUtils.isEmpty(text)) editor.insertShareText(text);
        }
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
            // On API 24 and up, the single image goes through the same background task as multiple
            // images, wrapped in a one-item list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ArrayList<Uri> image = new ArrayList<Uri>();
                image.add(imageUri);
                new SetPhotoViewNougat(loading, image).execute();
            } else {
                // mSelection is cleared first, so only this image is queued for SetPhotoView.
                mSelection.clear();
                mSelection.add(imageUri);
                new SetPhotoView(loading).execute();
            }
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            PathUtils.createDirectory(PathUtils.DIRECTORY_PHOTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                new SetPhotoViewNougat(loading, imageUris).execute();
            } else {
                mSelection.clear();
                int imageSize = imageUris.size();

                // The older path takes at most the first 20 URIs. The Nougat task applies the same
                // limit inside doInBackground.
                if (imageSize > 20) imageSize = 20;

                for(int i=0; i<imageSize;i++){
                    mSelection.add(imageUris.get(i));
                }

                new SetPhotoView(loading).execute();
            }
        }
    }

    @Override
    protected void CreateDiaryAction() {
        super.CreateDiaryAction();
        // The preference is written only when POPdiary.POPActivity exists and is not finishing.
        // The screen is closed either way.
        if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
            Utils.savePrefs("SHARED_DIARY", true);
        }

        nfinish();
    }

    /**
     * Runs off the main thread between a loading indicator that is shown before and hidden after.
     * Each URI is scaled, saved as a file, and its file name is collected for the editor.
     */
    public class SetPhotoViewNougat extends AsyncTaskExecutorService<Uri, Void, ArrayList<String>> {

        CircularLoadingView loading;
        ArrayList<String> imageArray = new ArrayList<>();
        ArrayList<Uri> imageUris;

        private SetPhotoViewNougat(CircularLoadingView loading, List<Uri> image) {
            this.loading = loading;
            // The URIs are copied into a new list, so later changes to the caller's list do not
            // affect the task.
            this.imageUris = new ArrayList<>(image);
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
            loading.startAnim();
        }

        @Override
        protected ArrayList<String> doInBackground(Uri uri) {

            if (!imageUris.isEmpty()) {

                int imageSize = imageUris.size();

                if(imageSize > 20) imageSize = 20;

                for (int i = 0; i < imageSize; i++) {
                    // Each image is scaled down toward at most 1600 by 1600 in RGB_565. Images
                    // that yield a null bitmap are skipped.
                    Bitmap bitmap = BitmapResizerFactory.scaleDownBitmap(TagNShareActivity.this,
                            imageUris.get(i),
                            1600,
                            1600,
                            Bitmap.Config.RGB_565,
                            false,
                            false);

                    if (bitmap != null) {

                        // The suffix uses the URI's position in the list, not the count saved so
                        // far. If the second of three images fails, the saved names end in
                        // "_1.jpg" and "_3.jpg", each prefixed with Utils.getTime().
                        String shareNo = "_" + (i + 1);
                        String filename = Utils.getTime() + shareNo + ".jpg";
                        String path = PathUtils.DIRECTORY_PHOTO + filename;

                        BitmapUtils.saveBitmap(bitmap, new File(path));
                        imageArray.add(filename);
                    }

                }

            }


            return imageArray;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            loading.setVisibility(View.GONE);
            loading.stopAnim();

            // Only file names of saved images reach the editor, and nothing is inserted when every
            // image failed.
            if (!result.isEmpty()) editor.insertImage(result);
        }
    }
}
