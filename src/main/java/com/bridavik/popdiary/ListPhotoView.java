/*
 * Loads a thumbnail bitmap off the main thread and puts it into a list row's ImageView. The
 * thumbtype code picks the source in doInBackground: a finished file in one of two thumbnail
 * folders, the full photo decoded at reduced size and center-cropped, or a video frame. In
 * onPostExecute it picks whose lookup decides whether the view still belongs to this task.
 * Ready-made files are shown with a fade animation, while freshly built images go through make,
 * which rounds their corners, writes the rounded image to a thumbnail folder once and caches it;
 * failures and cancellations show a placeholder icon.
 */
package com.bridavik.popdiary;

import android.content.Context;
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bridavik.calendar.CalendarListAdapter;
import com.bridavik.calendar.CalendarPopupAdapter;
import com.bridavik.utils.PathUtils;
import com.bridavik.video.VideoGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ListPhotoView extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Duration in milliseconds of the cross-fade from transparent to the image that make starts.
	 */
	private static final int FADE_IN_TIME = 250;

	private Context context;
	public String path;
	private ImageView imv;
	/**
	 * Held weakly, so this reference alone does not keep the view from being collected; get() may
	 * then return null, which onPostExecute checks.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private int thumbtype;
	private Animation animFadeIn;
	/**
	 * Target size in pixels converted from the L and H dp values; it is also the size of the
	 * rounded drawable and of saved thumbnails.
	 */
	private int photo_width, photo_height;
	/**
	 * EXIF rotation of the photo being decoded, set by decodeSampledBitmapFromPath before
	 * calculateInSampleSize reads it.
	 */
	private int degree;
	/**
	 * Destination of the rounded thumbnail; onPostExecute sets it before calling make, and
	 * saveBitmap writes to it.
	 */
	private String thumbPath;

	public ListPhotoView(Context context, String path, ImageView imv, int L, int H, int thumbtype) {
		this.context = context;
		this.path = path;
		this.imv = imv;
		this.thumbtype = thumbtype;
		// At a density of 2.0, L = 100 dp gives 200 pixels.
		photo_width = (int) dp2px(context, L);
		photo_height = (int) dp2px(context, H);
		imageViewReference = new WeakReference<ImageView>(imv);
		animFadeIn = AnimationUtils.loadAnimation(context, R.anim.bm_fade_in);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap b = null;
		String videopath = null;
		// Types 1, 5 and 7 read a file from DIRECTORY_THUMB_2, and 3, 9 and 13 from
		// DIRECTORY_THUMB_1. Types 2, 4, 6, 8, 10 and 12 decode the full photo, and 11 and 14 take
		// a video frame; any other type returns null and gets the placeholder.
		switch (thumbtype) {
		case 1:
		case 5:
		case 7:
			b = BitmapFactory.decodeFile(new File(PathUtils.DIRECTORY_THUMB_2 + path).getAbsolutePath());
			break;
		case 2:
		case 4:
		case 6:
		case 8:
		case 10:
		case 12:
			b = this.decodeSampledBitmapFromPath(PathUtils.DIRECTORY_PHOTO + path, photo_width, photo_height);
			break;
		case 3:
		case 9:
		case 13:
			b = BitmapFactory.decodeFile(new File(PathUtils.DIRECTORY_THUMB_1 + path).getAbsolutePath());
			break;
		case 11:
		case 14:
			// The video lives in DIRECTORY_VIDEO under the photo's name, with .jpg replaced by
			// .mp4.
			videopath = path.replace(".jpg", ".mp4");
			b = createVideoThumbnail(PathUtils.DIRECTORY_VIDEO + videopath, photo_width, photo_height);
			break;

		}
		return b;
	}

	public Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		// 1. 비트맵 사이즈만 읽기
		try {
			// Read first because calculateInSampleSize swaps width and height by this value.
			this.degree = POPdiary.GetExifOrientation(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// 2. inSampleSize 구하기
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			// 3. 비트맵 생성
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap b = BitmapFactory.decodeFile(path, options);

			// For 90 or 270 degrees the crop is done on the unrotated image, so the target width
			// and height are swapped; after rotation the result is reqWidth by reqHeight.
			if (this.degree == 90 || this.degree == 270) {
				return POPdiary.GetRotatedBitmap(centerCrop(b, reqHeight, reqWidth), this.degree);
			} else {
				return POPdiary.GetRotatedBitmap(centerCrop(b, reqWidth, reqHeight), this.degree);
			}
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Scales by the shorter side of the oriented image. For a 4000x3000 photo at 0 degrees and a
	 * 300x200 target, w > h, so ratio = round(3000 / 200) = 15. Images no larger than the target
	 * get 1, and BitmapFactory rounds the value down to a power of two.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int w;
		int h;
		if (this.degree == 90 || this.degree == 270) {
			w = options.outHeight;
			h = options.outWidth;
		} else {
			w = options.outWidth;
			h = options.outHeight;
		}
		int ratio = 1;
		// 이미지의 가로 세로 중 작은 쪽을 타켓 수치에 맞춰 비율대로 축소
		if (h > reqHeight || w > reqWidth) {
			if (w > h) {
				ratio = Math.round((float) h / (float) reqHeight);
			} else {
				ratio = Math.round((float) w / (float) reqWidth);
			}
		}
		return ratio;
	}

	/**
	 * Takes a frame, scales it to width L keeping its aspect ratio, then center-crops it to L by
	 * H. A 1920x1080 frame with L = 300 becomes 300x169 before the crop.
	 */
	private Bitmap createVideoThumbnail(String uri, int L, int H) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uri);
			// The time is in microseconds, so 1000 * 1000 * 15 means 15 seconds.
			bitmap = retriever.getFrameAtTime(1000 * 1000 * 15);
		} catch (IllegalArgumentException ex) {
			// Assume this is a corrupt video file
		} catch (RuntimeException ex) {
			// Assume this is a corrupt video file.
		} finally {
			// Runs in finally, so the retriever is released after both success and failure.
			try {
				retriever.release();
			} catch (RuntimeException ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (bitmap == null) {
			return null;
		}

		float ratio = L / (float) bitmap.getWidth();
		Bitmap croppedBitmap;
		try {
			croppedBitmap = Bitmap.createScaledBitmap(bitmap, L, Math.round(ratio * bitmap.getHeight()), true);
		} catch (NullPointerException e) {
			return null;
		}
		return centerCrop(croppedBitmap, L, H);
	}

	@Override
	protected void onPostExecute(Bitmap b) {

		// A cancelled task is handled like a failed decode and falls through to the placeholder.
		if (isCancelled()) {
			b = null;
		}

		if (imageViewReference != null && b != null) {

			final ImageView v = imageViewReference.get();
			ListPhotoView listPhotoView = null;

			// Types 5, 6, 9, 10 and 11 fall to the SearchAdapter lookup.
			switch (thumbtype) {
			case 1:
			case 2:
				listPhotoView = DiaryAdapter.getListPhotoView(v);
				break;
			case 3:
			case 4:
				listPhotoView = GroupAdapter.getListPhotoView(v);
				break;
			case 7:
			case 8:
				listPhotoView = CalendarListAdapter.getListPhotoView(v);
				break;
			case 12:
				listPhotoView = CalendarPopupAdapter.getListPhotoView(v);
				break;
			case 13:
			case 14:
				listPhotoView = VideoGridAdapter.getListPhotoView(v);
				break;
			default:
				listPhotoView = SearchAdapter.getListPhotoView(v);
				break;
			}

			// The bitmap is applied only when that lookup returns this same task instance;
			// otherwise the view is left unchanged.
			if (this == listPhotoView && v != null) {
				v.setVisibility(View.VISIBLE);
				// Ready-made thumbnail files are shown with the fade and cached under path as is,
				// while decoded photos and video frames go through make.
				switch (thumbtype) {
				case 1:
					v.setImageBitmap(b);
					v.startAnimation(animFadeIn);
					DiaryAdapter.addBitmapToMemoryCache(path, b);
					break;

				case 2:
				case 6:
				case 8:
				case 12:
					thumbPath = PathUtils.DIRECTORY_THUMB_2 + path;
					make(b, v, thumbPath);
					break;

				case 3:
					v.setImageBitmap(b);
					v.startAnimation(animFadeIn);
					GroupAdapter.addBitmapToMemoryCache(path, b);
					break;

				case 4:
				case 10:
				case 11:
				case 14:
					thumbPath = PathUtils.DIRECTORY_THUMB_1 + path;
					make(b, v, thumbPath);
					break;

				case 5:
				case 9:
					v.setImageBitmap(b);
					v.startAnimation(animFadeIn);
					SearchAdapter.addBitmapToMemoryCache(path, b);
					break;

				case 7:
					v.setImageBitmap(b);
					v.startAnimation(animFadeIn);
					CalendarListAdapter.addBitmapToMemoryCache(path, b);
					break;

				case 13:
					v.setImageBitmap(b);
					v.startAnimation(animFadeIn);
					VideoGridAdapter.addBitmapToMemoryCache(path, b);
					break;

				default:
					break;

				}
			} else if (v != null && this == listPhotoView) {
				if (path == null || path.length() == 0) {
					v.setVisibility(View.GONE);
				} else {
					v.setAdjustViewBounds(true);
					v.setScaleType(ImageView.ScaleType.FIT_CENTER);
					v.setImageResource(R.drawable.ic_no_photo_list);
					v.setBackgroundResource(R.drawable.photo_empty_list);
				}
			}
		} else {
			// Uses the strong imv reference, so the placeholder is set even when there is no
			// bitmap.
			imv.setAdjustViewBounds(true);
			imv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imv.setImageResource(R.drawable.ic_no_photo_list);
			imv.setBackgroundResource(R.drawable.photo_empty_list);

		}
	}

	/**
	 * Fades from a transparent layer to the rounded bitmap over FADE_IN_TIME. If no file exists at
	 * filePath yet, it renders the rounded layer, saves it and caches that rendered bitmap rather
	 * than b.
	 */
	private void make(Bitmap b, ImageView v, String filePath) {

		// 둥근 모서리 적용

		Drawable[] layers = new Drawable[2];
		layers[0] = new ColorDrawable(0x00000000);
		layers[1] = new RoundedDrawable(b, v);

		TransitionDrawable trans = new TransitionDrawable(layers);

		v.setImageDrawable(trans);

		trans.startTransition(FADE_IN_TIME);

		File file = new File(filePath);

		// The saved file lands in the same folder that types 1, 5, 7 or 3, 9, 13 read, so those
		// load it without rounding it again.
		if (!file.exists()) {
			Bitmap bitmap = drawableToBitmap((Drawable) layers[1]);
			if (bitmap != null) {
				saveBitmap(bitmap);

				switch (thumbtype) {
				case 2:
					DiaryAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 4:
					GroupAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 6:
					SearchAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 8:
					CalendarListAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 10:
				case 11:
					SearchAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 12:
					CalendarPopupAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				case 14:
					VideoGridAdapter.addBitmapToMemoryCache(path, bitmap);
					break;
				default:
					break;

				}
			}
		}

	}

	/**
	 * 주어진 가로, 세로 값으로 화면 중앙을 자른다. exifOrientation 값에 따라 세로, 가로 값이 서로
	 * 바뀌기 때문에, 가로, 세로 값은 90도 단위로 회전된 값이 들어온다고 가정한다.
	 * 
	 * @param bitmap
	 *            원본 비트맵
	 * @param dstWidth
	 *            가로 픽셀
	 * @param dstHeight
	 *            세로 픽셀
	 */
	public static Bitmap centerCrop(Bitmap bitmap, final int dstWidth, final int dstHeight) {
		// Scales by the larger ratio so the image covers the target, then takes the centered
		// source region that maps onto it. For a 400x300 bitmap and a 200x200 target, s = 0.667,
		// the region is 300x300 at x = 50, y = 0, and the output is 200x200.
		Matrix m = new Matrix();
		float ws = (float) dstWidth / (float) bitmap.getWidth();
		float hs = (float) dstHeight / (float) bitmap.getHeight();
		float s = Math.max(ws, hs);
		m.setScale(s, s);

		int w = Math.round(dstWidth / s);
		int h = Math.round(dstHeight / s);
		int x = (bitmap.getWidth() - w) / 2;
		int y = (bitmap.getHeight() - h) / 2;
		return Bitmap.createBitmap(bitmap, x, y, w, h, m, true);
	}

	/**
	 * Draws a bitmap through a clamped shader inside a rounded rectangle. Its intrinsic size is
	 * the task's photo_width by photo_height, not the bitmap's, and the corner radius is 6% of the
	 * shorter side, e.g. 12 px for 300x200.
	 */
	public class RoundedDrawable extends Drawable {
		private final Paint mPaint;
		private final RectF mRectF;
		private final Rect mRect;
		private final Bitmap mBitmap;
		private final int mBitmapWidth;
		private final int mBitmapHeight;

		private float borderRadius;

		public RoundedDrawable(Bitmap bitmap, ImageView view) {
			mBitmap = bitmap;
			int vw = photo_width;
			int vh = photo_height;
			mBitmapWidth = vw;
			mBitmapHeight = vh;
			borderRadius = Math.min(vw, vh) * 0.06f;
			mRect = new Rect(0, 0, vw, vh);
			mRectF = new RectF(mRect);

			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			// CLAMP stretches the edge pixels if the bounds exceed the bitmap, which is anchored
			// at the canvas origin.
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRectF, borderRadius, borderRadius, mPaint);
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Only the rectangle follows new bounds; the radius and the shader stay as built.
			mRectF.set(bounds);
		}

		@Override
		public void setAlpha(int alpha) {
			// Redraws only when the alpha actually changes.
			if (mPaint.getAlpha() != alpha) {
				mPaint.setAlpha(alpha);
				invalidateSelf();
			}
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			mPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public int getIntrinsicWidth() {
			return mBitmapWidth;
		}

		@Override
		public int getIntrinsicHeight() {
			return mBitmapHeight;
		}

		public void setAntiAlias(boolean aa) {
			mPaint.setAntiAlias(aa);
			invalidateSelf();
		}

		@Override
		public void setFilterBitmap(boolean filter) {
			mPaint.setFilterBitmap(filter);
			invalidateSelf();
		}

		@Override
		public void setDither(boolean dither) {
			mPaint.setDither(dither);
			invalidateSelf();
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

	}

	/**
	 * Returns a BitmapDrawable's own bitmap directly. Otherwise it renders the drawable into a new
	 * ARGB_8888 bitmap of its intrinsic size, which keeps the transparent corners, and returns
	 * null if either size is 0 or less.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		Bitmap bitmap = null;
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds span the whole canvas, so a RoundedDrawable's rectangle fills the bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG to thumbPath after creating the type's thumbnail folder if needed.
	 * On a false compress result or an IOException the file is deleted, so the exists check in
	 * make will not find a broken file.
	 */
	public void saveBitmap(Bitmap bitmap) {

		File folder = null;
		switch (thumbtype) {
		case 2:
		case 6:
		case 8:
			folder = new File(PathUtils.DIRECTORY_THUMB_2);
			break;
		case 4:
		case 10:
		case 11:
		case 14:
			folder = new File(PathUtils.DIRECTORY_THUMB_1);
			break;
		case 12:
			folder = new File(PathUtils.DIRECTORY_THUMB_2);
			break;
		}

		if (!folder.exists())
			folder.mkdirs();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(thumbPath);
			// The quality argument is ignored for PNG, which is lossless.
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			if (!saved)
				new File(thumbPath).delete();
		} catch (IOException e) {
			new File(thumbPath).delete();
		}
	}

	private float dp2px(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
	}

}
