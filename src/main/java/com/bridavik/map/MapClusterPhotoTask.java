package com.bridavik.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.utils.PathUtils;

/**
 * Makes the missing marker thumbnail of one diary photo, width x height pixels under the photo's
 * own name, then redraws the map's clusters without starting further thumbnail tasks.
 */
public class MapClusterPhotoTask extends AsyncTaskExecutorService<Object, Integer, Boolean> {
    private final Context context;
    private final String photo;
    private final int width, height;

    public MapClusterPhotoTask(Context context, String photo, int width, int height) {
        this.context = context;
        this.photo = photo;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Boolean doInBackground(Object o) {
        String path = PathUtils.DIRECTORY_PHOTO + photo;
        int orientation = BitmapUtils.GetExifOrientation(path);
        boolean turned = orientation == 90 || orientation == 270;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The shorter side decides the sample size, so both sides stay at least near the target.
        int side = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = Math.max(1, side / Math.max(width, height));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return false;
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, turned ? height : width, turned ? width : height);
        BitmapUtils.saveBitmap(BitmapUtils.GetRotatedBitmap(thumb, orientation), PathUtils.DIRECTORY_THUMB + photo, 100);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result && context instanceof MapActivity) {
            ((MapActivity) context).UpdateMapCluster(false);
        }
    }
}
