/*
 * Loads one image for a grid cell off the UI thread and shows it with a fade-in. Mode 1 reads an
 * existing thumbnail from DIRECTORY_THUMB_3. Mode 2 decodes the full photo from DIRECTORY_PHOTO,
 * subsamples it, scales it to the requested width, crops tall images and applies the EXIF
 * rotation; on the UI thread it then saves a JPEG thumbnail and adds it to GridAdapter's memory
 * cache. decodeSampledBitmapFromPath sets degree before calling calculateInSampleSize, which reads
 * degree and sets photo_height and fixRatio for the scaling step that follows.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.bridavik.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class GridPhotoView extends AsyncTask<String, Void, Bitmap> {
	String path = null;
	private ImageView imv = null;
	private int degree;
	private Animation animFadeIn = null;
	private final WeakReference<ImageView> imageViewReference;
	private int photo_width;
	private int photo_height;
	private boolean fixRatio = false;
	private int thumbtype = 0;
	private String thumbPath;
	
	public GridPhotoView(Context context, String path, ImageView imv, int width, int thumbtype) {
		this.path = path;
		this.imv = imv;
		this.thumbtype = thumbtype;
		// Width arrives in dp and is stored in pixels; e.g. 100 dp at density 2.0 becomes 200 px.
		photo_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
		// The weak reference is used for showing the result; imv is used only by the fallback
		// branch of onPostExecute.
		imageViewReference = new WeakReference<ImageView>(imv);
		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bm_fade_in);
    }

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap returnBitmap = null;
		// Any thumbtype other than 1 or 2 leaves the result null, which onPostExecute turns into
		// the placeholder or a hidden view.
		switch (thumbtype) {
		case 1:
			String thumbFileName = PathUtils.DIRECTORY_THUMB_3 + path;
			returnBitmap = BitmapFactory.decodeFile(new File(thumbFileName).getAbsolutePath());
			break;
		case 2:
			String filePath = PathUtils.DIRECTORY_PHOTO + path;
			returnBitmap = decodeSampledBitmapFromPath(filePath, photo_width);
			break;
		}
		return returnBitmap;
	}
	
	
    public Bitmap decodeSampledBitmapFromPath(String filePath, int reqWidth) {
        try {
        	degree = POPdiary.GetExifOrientation(filePath);
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, options);
		    options.inSampleSize = calculateInSampleSize(options, reqWidth);
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		    Bitmap returnBitmap = BitmapFactory.decodeFile(filePath, options);
		    
		    Bitmap scaledBitmap = null;
		    // For 90 and 270 degree photos the decoded height becomes the shown width, so it is
		    // scaled to reqWidth; e.g. an 800x600 decode with reqWidth 300 gives 400x300, which
		    // after rotation is 300 wide and 400 tall.
		    if (degree == 90 || degree == 270) {
		        int imageHeight = returnBitmap.getHeight();
		    	int scaledWidth = returnBitmap.getWidth() * reqWidth / imageHeight;
		    	scaledBitmap = Bitmap.createScaledBitmap(returnBitmap, scaledWidth, reqWidth, true);	
		        // When calculateInSampleSize flagged a tall photo, the scaled bitmap is replaced
		        // by a centre crop of the decoded bitmap, with the target sides swapped because
		        // rotation follows.
		        if (fixRatio) {
		        	scaledBitmap = centerCrop(returnBitmap, photo_height, reqWidth);
		        }
		    } else {
		        int imageWidth = returnBitmap.getWidth();
		        int scaledHeight = reqWidth * returnBitmap.getHeight() / imageWidth;
		        scaledBitmap = Bitmap.createScaledBitmap(returnBitmap, reqWidth, scaledHeight, true);
		        if (fixRatio) {
		        	scaledBitmap = centerCrop(returnBitmap, reqWidth, photo_height);
		        }	        
		    }
		    
		    return POPdiary.GetRotatedBitmap(scaledBitmap, degree);
        } catch (Throwable tr) {        	
        	return null;
		}
    }
    

	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
		// Raw height and width of image
		final int height = (degree == 90 || degree == 270) ? options.outWidth : options.outHeight;
	    final int width = (degree == 90 || degree == 270) ? options.outHeight : options.outWidth;
	    int inSampleSize = 1;
	    
	    // Tall images are limited to a 1.3 height ratio and cropped later
	    if (height >= (int) (width * 1.3)) {
	    	// Example with reqWidth 300: a 1000x2000 photo is tall because 2000 >= 1300, so
	    	// photo_height is 390, fixRatio is true, and the else branch below gives inSampleSize
	    	// round(1000/300) = 3.
	    	photo_height = (int) (reqWidth * 1.3);
	    	fixRatio = true;
	    } else {
	    	// A 1200x900 photo gives photo_height 900*300/1200 = 225, and being wider than tall,
	    	// inSampleSize round(900/225) = 4.
	    	photo_height = height * reqWidth / width;
	    	fixRatio = false;
	    }

	    if (height > photo_height || width > reqWidth) {
	        // Calculate ratios to determine highest inSampleSize
	        if (width > height) {
	            inSampleSize = Math.round((float) height / (float) photo_height);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	    }
	    return inSampleSize;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
	    if (isCancelled()) {
	        bitmap = null;
	    }

	    if (imageViewReference != null && bitmap != null) {
	        ImageView imageView = imageViewReference.get();
	        GridPhotoView photoTask = GridAdapter.getGridPhotoView(imageView);
	        // The bitmap is shown only if GridAdapter still maps this view to this task; otherwise
	        // it is dropped and the view is left as it is.
	        if (this == photoTask && imageView != null) {
	        	LinearLayout.LayoutParams imv_params;
	            imageView.setVisibility(View.VISIBLE);
	        	switch (thumbtype) {
				case 1:
					imageView.setImageBitmap(bitmap);
		            imageView.startAnimation(animFadeIn);
		            
		            //> cache
		            GridAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 2:
		            imv_params = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		            imv_params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
		            imageView.setLayoutParams(imv_params);
		            imageView.setScaleType(ScaleType.FIT_CENTER);
		            imageView.setAdjustViewBounds(true);
		            imageView.setImageBitmap(bitmap);
		            imageView.startAnimation(animFadeIn);
			        
		            //> save bmp
		            thumbPath = PathUtils.DIRECTORY_THUMB_3 + path;
					// The file is written and the bitmap cached only when no thumbnail exists yet;
					// saveBitmap writes to the thumbPath set just above.
					if (! new File(thumbPath).exists()) {
					   this.saveBitmap(bitmap);
					   
					   //> cache
			           GridAdapter.addBitmapToMemoryCache(path, bitmap);
					}
					break;
				}
	        }
	    } else if (path != null && path.length() != 0) {
	    	// Reached when the result is null, or the task was cancelled: a non-empty path shows
	    	// the no-photo placeholder, while a null or empty path hides the view.
	    	imv.setVisibility(View.VISIBLE);
	    	imv.setAdjustViewBounds(true);
	    	imv.setScaleType(ScaleType.FIT_CENTER);
		    imv.setImageResource(R.drawable.ic_no_photo_list);
		    imv.setBackgroundResource(R.drawable.photo_empty_grid);
		} else imv.setVisibility(View.GONE);
	}
	
	public static Bitmap centerCrop(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        // The larger ratio makes the target fully covered; e.g. 400x300 into 200x200 gives scale
        // 2/3, a centred 300x300 region at x 50, y 0, scaled to 200x200.
        float scale = Math.max(((float) width) / bitmap.getWidth(), ((float) height) / bitmap.getHeight());
        m.setScale(scale, scale);
        int trimWidth = Math.round(width / scale);
        int trimHeight = Math.round(height / scale);
        int x = (bitmap.getWidth() - trimWidth) / 2;
        int y = (bitmap.getHeight() - trimHeight) / 2;
        return Bitmap.createBitmap(bitmap, x, y, trimWidth, trimHeight, m, true);
	}	
	
	public void saveBitmap(Bitmap bitmap) {
		File dir = new File(PathUtils.DIRECTORY_THUMB_3); 
		if(!dir.exists()) dir.mkdirs();
		
		FileOutputStream fou = null;
		try {
			fou = new FileOutputStream(thumbPath);
			// IOExceptions are swallowed, so the caller gets no signal that the write failed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fou);
			fou.flush();
			fou.close();
		} catch (IOException e) {
		} finally {
			if (fou != null) {
				try {
					fou.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
