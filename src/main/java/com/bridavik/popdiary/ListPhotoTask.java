/*
 * Generates rounded-corner PNG thumbnails in bulk while a loading spinner is shown, then asks the
 * hosting POPdiary activity to refresh a list. For each name in thumbList, doInBackground decodes
 * the photo from DIRECTORY_PHOTO, or for types 6 and 7 a frame of the matching video in
 * DIRECTORY_VIDEO, and centre-crops it to photo_width by photo_height pixels. It draws the result
 * through RoundedDrawable into an ARGB bitmap and saves it under DIRECTORY_THUMB_1 or
 * DIRECTORY_THUMB_2 by thumbtype, skipping names whose thumbnail file already exists.
 * onPostExecute picks the refresh call from thumbtype, so context must be a POPdiary.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;

import com.bridavik.lib.CircularLoadingView;
import com.bridavik.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ListPhotoTask extends AsyncTask<Object, Void, Void>
{
	private int photo_width;
	private int photo_height;
	private Context context;
	private CircularLoadingView loading;
	private String thumbPath;
	private int thumbtype = 0;
	private int degree;
	
	private ArrayList<String> thumbList = new ArrayList<String>();

 
	public ListPhotoTask(Context context, CircularLoadingView loading, ArrayList<String> thumbList, int width, int height, int thumbtype)
	{
		this.context = context;
		this.loading = loading;
		this.thumbList = thumbList;
		this.thumbtype = thumbtype;
		
		Resources resources = context.getResources();
		// Both sizes arrive in dp and are kept in pixels; they set the crop target and the size of
		// every saved thumbnail.
		photo_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, resources.getDisplayMetrics());
		photo_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, resources.getDisplayMetrics());
	}


	@Override
	protected void onPreExecute()
	{
		loading.setVisibility(View.VISIBLE);
		loading.startAnim();
	}
	
	@Override
	protected Void doInBackground(Object... params)
	{
		Iterator<String> inslist = thumbList.iterator();
		for (; inslist.hasNext();) {
			Bitmap bmp = null;
			String thumb = inslist.next();
			switch (thumbtype) {
			case 6:
			case 7:
				// The video name is the thumbnail name with .jpg replaced by .mp4, e.g. clip.jpg
				// reads clip.mp4.
				String video = thumb.replace(".jpg", ".mp4");	
				bmp = createVideoThumbnail(PathUtils.DIRECTORY_VIDEO + video, photo_width, photo_height);
				break;
			default:
				bmp = decodeSampledBitmapFromPath(PathUtils.DIRECTORY_PHOTO + thumb, photo_width, photo_height);
				break;
			}
			
			// A null bitmap from either decoder skips the entry without saving anything.
			if (bmp != null) {
			    RoundedDrawable roundedBmp = new RoundedDrawable(bmp);
			    
		    	// Types 2, 5, 6, 7 and 15 go to DIRECTORY_THUMB_1 and all others to
		    	// DIRECTORY_THUMB_2; saveBitmap repeats this switch to create the directory.
		    	switch (thumbtype) {
		    	case 2:
		    	case 5:
		    	case 6:
		    	case 7:
		    	case 15:
		    		thumbPath = PathUtils.DIRECTORY_THUMB_1 + thumb;    			
		    		break;
		    	default:
		    		thumbPath = PathUtils.DIRECTORY_THUMB_2 + thumb;
		    		break;
		    	}

				if (! new File(thumbPath).exists()) {
					Bitmap bitmap = drawableToBitmap(roundedBmp);
					if (bitmap != null) this.saveBitmap(bitmap, thumbPath);
		    	}
		    	
			}		
		}
		return null;
	}
	 
	
	/**
	 * Draws a bitmap clipped to a rounded rectangle; its intrinsic size is photo_width by
	 * photo_height, not the bitmap's own size.
	 */
	private class RoundedDrawable extends Drawable
	{
		private final Bitmap   mBitmap;
		private final RectF    mRectF;
		private final Rect     mRect;
		private final int      mBitmapWidth;
		private final int      mBitmapHeight;
		private float          borderRadius;
		private final Paint    mPaint;
		
		
		private RoundedDrawable(Bitmap bitmap)
		{
			mBitmap = bitmap;
			mBitmapWidth = photo_width;
			mBitmapHeight = photo_height;
			final float radiusRatio = 0.06f;
			// The corner radius is 6% of the shorter side; e.g. 200x150 px gives 9 px.
			borderRadius = radiusRatio * Math.min(mBitmapWidth, mBitmapHeight);
			mRect = new Rect((int) 0, (int) 0, mBitmapWidth, mBitmapHeight);
			mRectF = new RectF(mRect);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			// The shader is not scaled, so bitmap pixels map one to one from the top-left, and
			// CLAMP repeats edge pixels wherever the rectangle is larger than the bitmap.
			final BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(shader);
		}


		@Override
		public void draw(Canvas canvas)
		{
			canvas.drawRoundRect(mRectF, borderRadius, borderRadius, mPaint);
		}


		@Override
		protected void onBoundsChange(Rect bounds)
		{
			super.onBoundsChange(bounds);
			// Only the drawn rectangle follows new bounds; the shader keeps its mapping.
			mRectF.set(bounds);
		}


		@Override
		public void setAlpha(int alpha)
		{
			if (mPaint.getAlpha() != alpha)
			{
				mPaint.setAlpha(alpha);
				invalidateSelf();
			}
		}


		@Override
		public void setColorFilter(ColorFilter filter)
		{
			mPaint.setColorFilter(filter);
		}


		@Override
		public int getOpacity()
		{
			// Translucent because the rounded corners are left transparent.
			return PixelFormat.TRANSLUCENT;
		}


		@Override
		public int getIntrinsicWidth()
		{
			return mBitmapWidth;
		}


		@Override
		public int getIntrinsicHeight()
		{
			return mBitmapHeight;
		}


		public void setAntiAlias(boolean antiAlias)
		{
			mPaint.setAntiAlias(antiAlias);
			invalidateSelf();
		}


		@Override
		public void setFilterBitmap(boolean filter)
		{
			mPaint.setFilterBitmap(filter);
			invalidateSelf();
		}


		@Override
		public void setDither(boolean dither)
		{
			mPaint.setDither(dither);
			invalidateSelf();
		}


		@SuppressWarnings("unused")
		public Bitmap getBitmap()
		{
			return mBitmap;
		}
		
	}
	
	private Bitmap decodeSampledBitmapFromPath(String filePath, int reqWidth, int reqHeight) {
        try {
        	// degree is read before calculateInSampleSize, which uses it to swap the raw
        	// dimensions.
        	degree = POPdiary.GetExifOrientation(filePath);
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(filePath, options);
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
		    Bitmap returnBitmap = BitmapFactory.decodeFile(filePath, options);
		    
		    Bitmap scaledBitmap = null;
		    // For 90 and 270 degree photos the crop box is swapped to match the unrotated pixel
		    // layout, since the rotation is applied afterwards.
		    if (degree == 90 || degree == 270) scaledBitmap = centerCrop(returnBitmap, reqHeight, reqWidth);
		    else scaledBitmap = centerCrop(returnBitmap, reqWidth, reqHeight);		        
		    return POPdiary.GetRotatedBitmap(scaledBitmap, degree);
        } catch (Throwable tr) {        	
        	return null;
		}
    }
	
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = (degree == 90 || degree == 270) ? options.outWidth : options.outHeight;
	    final int width = (degree == 90 || degree == 270) ? options.outHeight : options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios to determine highest inSampleSize
	        if (width > height) {
	            // Example: a 3000x2000 photo with target 300x200 is wider than tall, so
	            // inSampleSize is round(2000/200) = 10.
	            inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	
	private Bitmap createVideoThumbnail(String videoFile, int width, int height) {
	    Bitmap returnBmp = null;
	    
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try{
	        retriever.setDataSource(videoFile);
	        // The frame is taken at 15,000,000 microseconds, 15 seconds in; any runtime exception
	        // from the retriever returns null.
	        returnBmp = retriever.getFrameAtTime(15000000L);
	    }catch(IllegalArgumentException ex){
	        return null;
	    }catch(RuntimeException ex){
	        return null;
	    }finally{
	        try{
	            // release runs on every path, and its own failure is ignored.
	            retriever.release();
	        }catch(RuntimeException ex){
	        }
	    }
	    
	    // Scale the frame to the requested width
	    Bitmap scaledBitmap = null;
	    try {
		    int videoWidth = returnBmp.getWidth();
		    // Scales to the target width keeping the aspect ratio; e.g. a 1920x1080 frame at width
		    // 300 becomes 300x169. A null frame throws here and yields null.
		    int scaledHeight = Math.round(((float) width / videoWidth) * returnBmp.getHeight());
		    scaledBitmap = Bitmap.createScaledBitmap(returnBmp, width, scaledHeight, true);
	    } catch (NullPointerException e) {
	    	return null;
	    }
	    
	    // 	centerCrop method returns the correctly cropped center. *********
	    returnBmp = centerCrop(scaledBitmap, width, height);
	    // A frame shorter than the target is enlarged: 300x169 into 300x200 gives scale about
	    // 1.18, a 254x169 region at x 23, y 0.
	    return returnBmp;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		if (!isCancelled())
		{
			loading.setVisibility(View.GONE);
			loading.stopAnim();

			// 2 refreshes the group list, 3 the calendar list, 1 the diary list, 7 the video grid,
			// and any other type the search list.
			switch (this.thumbtype) {
			case 2:
				((POPdiary)context).SetGroupList();
				break;
			case 3:
				((POPdiary)context).SetCalendarList();
				break;
			case 1:
				((POPdiary)context).SetDiaryList();
				break;
			case 7:
				((POPdiary)context).SetVideoGrid(0);
				break;
			default:
				((POPdiary)context).SetSearchList();
				break;
			}
		}
	}
	
	
	private static Bitmap centerCrop(Bitmap bitmap, int width, int height)
	{
		Matrix m = new Matrix();
		// Same cover-then-centre crop as GridPhotoView.centerCrop: the larger ratio is used, and
		// the trimmed region is centred in the source.
		float scale = Math.max(((float) width) / bitmap.getWidth(), ((float) height) / bitmap.getHeight());
		m.setScale(scale, scale);
		int trimWidth = Math.round(width / scale);
		int trimHeight = Math.round(height / scale);
		int x = (bitmap.getWidth() - trimWidth) / 2;
		int y = (bitmap.getHeight() - trimHeight) / 2;
		return Bitmap.createBitmap(bitmap, x, y, trimWidth, trimHeight, m, true);
	}
	
	
	private Bitmap drawableToBitmap(Drawable drawable)
	{
		// RoundedDrawable is not a BitmapDrawable, so for it the canvas path below runs, producing
		// ARGB_8888 so the corners stay transparent.
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null)
			{
				return bitmapDrawable.getBitmap();
			}
		}
		Bitmap bitmap = null;
		// A zero or negative intrinsic size returns null, which doInBackground treats as nothing
		// to save.
		if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;		
	}
	
	
	private void saveBitmap(Bitmap bitmap, String filePath) {
		File dir = null;		
    	switch (thumbtype) {
    	case 2:
    	case 5:
    	case 6:
    	case 7:
    	case 15:
    		dir = new File(PathUtils.DIRECTORY_THUMB_1);
    		break;
    	default:
    		dir = new File(PathUtils.DIRECTORY_THUMB_2);
    		break;
    	}
		if (!dir.exists()) dir.mkdirs();	
		
		FileOutputStream fou = null;
		boolean saved = false;
		try {
			fou = new FileOutputStream(filePath);
			// PNG keeps the transparent rounded corners. A failed write leaves no file behind.
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fou);
			// A false return from compress, or an IOException from flush or close, marks the save
			// as failed.
			fou.flush();
		} catch (IOException e) {
			saved = false;
		} finally {
			if (fou != null) {
				try {
					fou.close();
				} catch (IOException e) {
					saved = false;
				}
				if (!saved) new File(filePath).delete();
			}
		}
	}

}
