/*
 * Builds a new diary entry from content that another app shares through ACTION_SEND or
 * ACTION_SEND_MULTIPLE. onCreate picks handlers by action and MIME type. Shared text fills the
 * title and the first note. Each shared image is either resolved to a file path or decoded
 * straight from its content Uri and saved as a JPEG, then shown in successive photo and note
 * slots. The field picturePath, inherited from DiaryActivity, carries the current image's path
 * between getPicturePath, saveBitmapFromUri and the loaders, so each image must be resolved right
 * before it is used. Saving inserts a Diary record, then either resizes photos on a background
 * task or finishes at once.
 */
package com.bridavik.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.exifinterface.media.ExifInterface;

import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reuses DiaryActivity's views (title, note and photo slots) and its save pipeline, overriding
 * only what differs for shared content.
 */
public class SharedDiary extends DiaryActivity{


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        initToolbar();

		Intent intent = getIntent();
		String action = intent.getAction();
	    String type = intent.getType();
	    
	    // Only send actions that declare a MIME type are handled. Any other action, or a type such
	    // as a video type, leaves the editor empty.
	    if (Intent.ACTION_SEND.equals(action) && type != null) {
	        if ("text/plain".equals(type)) {
	            handleSendText(intent); // Handle text being sent
	        } else if (type.startsWith("image/")) {
	            // An image share may also carry a subject and text, so those fill the title and
	            // first note before the image fills photo slot 02.
	            handleSendText(intent); // Handle text being sent
	        	handleSendImage(intent); // Handle single image being sent
	        }
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	        if (type.startsWith("image/")) {
	            handleSendText(intent); // Handle text being sent
	            handleSendMultipleImages(intent); // Handle multiple images being sent
	        }
	    }
	}

    private void initToolbar() {
        action_nav.setImageResource(R.drawable.ic_action_close);
        action_title.setText(getString(R.string.title_12));
    }

    /**
     * 텍스트 받아오기
     * */
	void handleSendText(Intent intent) {
	    // Both extras are optional, and a null one leaves its field untouched.
	    String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
	    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
	    
	    if (subject != null) {
	        d_title.setText(subject);
	        d_title.requestFocus();
	        // Puts the caret after the subject, e.g. for "Trip" the selection goes to index 4.
	        d_title.setSelection(subject.length());
	    }
	    if (text != null) diary_note_01.setText(text);
	    
	    // Runs even when both extras were null, so note 01 is always laid out.
	    SetLayoutNote01();

	}
	
	
	/**
	 * 한장 이미지 받아오기
	 */
	void handleSendImage(Intent intent) {
	    // With no EXTRA_STREAM nothing is added.
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	        // getPicturePath writes the shared picturePath field, which the branch below reads.
	        getPicturePath(imageUri);

	        if (!TextUtils.isEmpty(picturePath)) {

	    		// The bitmap is then read from DIRECTORY_PHOTO joined with picturePath as it
	    		// stands after NewImageFile("_1").
	    		NewImageFile("_1");

	        	try {
					Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);

					// Only the first image is made iv_primary.
					iv_primary = diary_photo_02;
		        	SetLayoutPhoto02(bitmap);
		        	 
					SetLayoutNote02();

				} catch ( OutOfMemoryError e ){
					Utils.ShowToast(this, getString(R.string.file_06));
	        	} catch ( Exception e ) {
					e.printStackTrace();
				}
			} else {
	            // When no path can be resolved, the image is decoded from the Uri and saved as a
	            // JPEG copy. A null bitmap leaves the layout unchanged.
	            Bitmap bitmap = saveBitmapFromUri(imageUri, "_1");
	            if (bitmap != null) {
					iv_primary = diary_photo_02;
		        	SetLayoutPhoto02(bitmap);
		        	 
					SetLayoutNote02();
	            }
	        }
	    }
	}
	
	/**
	 * 여러장 이미지 받아오기
	 */
	void handleSendMultipleImages(Intent intent) {
		// Up to ten images are handled in list order. The Uri at index i gets suffix "_(i+1)" and
		// photo/note slot i+2, e.g. index 2 gives "_3" with SetLayoutPhoto04 and SetLayoutNote04.
		// Each block catches its own errors, so one failed image does not stop later ones.
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if (imageUris != null) {
	    	if (imageUris.size() >= 1) {
	    		getPicturePath(imageUris.get(0));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_1");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);

						// As with a single share, only the first image becomes iv_primary.
						iv_primary = diary_photo_02;
			        	SetLayoutPhoto02(bitmap);

						SetLayoutNote02();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
				} else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(0), "_1");
		            if (bitmap != null) {
						iv_primary = diary_photo_02;
			        	SetLayoutPhoto02(bitmap);
			        	 
						SetLayoutNote02();
		            }
		        }
			}
	    	if (imageUris.size() >= 2) {
	    		// picturePath is overwritten for every image, so each block must resolve it again
	    		// before reading it.
	    		getPicturePath(imageUris.get(1));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_2");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto03(bitmap);
			        	
			        	SetLayoutNote03();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(1), "_2");
		            if (bitmap != null) {
			        	SetLayoutPhoto03(bitmap);
			        	
						SetLayoutNote03();
		            }
		        }
			}
	    	if (imageUris.size() >= 3) {
	    		getPicturePath(imageUris.get(2));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_3");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto04(bitmap);

						SetLayoutNote04();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(2), "_3");
		            if (bitmap != null) {
			        	SetLayoutPhoto04(bitmap);
			        	
						SetLayoutNote04();
		            }
		        }
			}
	    	if (imageUris.size() >= 4) {
	    		getPicturePath(imageUris.get(3));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_4");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto05(bitmap);
			        	
						SetLayoutNote05();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(3), "_4");
		            if (bitmap != null) {
			        	SetLayoutPhoto05(bitmap);
			        	
						SetLayoutNote05();
		            }
		        }
			}
	    	if (imageUris.size() >= 5) {
	    		getPicturePath(imageUris.get(4));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_5");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto06(bitmap);

						SetLayoutNote06();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(4), "_5");
		            if (bitmap != null) {
			        	SetLayoutPhoto06(bitmap);

						SetLayoutNote06();
		            }
		        }
			}
	    	if (imageUris.size() >= 6) {
	    		getPicturePath(imageUris.get(5));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_6");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto07(bitmap);

						SetLayoutNote07();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(5), "_6");
		            if (bitmap != null) {
			        	SetLayoutPhoto07(bitmap);

						SetLayoutNote07();
		            }
		        }
			}
	    	if (imageUris.size() >= 7) {
	    		getPicturePath(imageUris.get(6));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_7");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto08(bitmap);

						SetLayoutNote08();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(6), "_7");
		            if (bitmap != null) {
			        	SetLayoutPhoto08(bitmap);

						SetLayoutNote08();
		            }
		        }
			}
	    	if (imageUris.size() >= 8) {
	    		getPicturePath(imageUris.get(7));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_8");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto09(bitmap);

						SetLayoutNote09();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(7), "_8");
		            if (bitmap != null) {
			        	SetLayoutPhoto09(bitmap);

						SetLayoutNote09();
		            }
		        }
			}
	    	if (imageUris.size() >= 9) {
	    		getPicturePath(imageUris.get(8));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_9");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto10(bitmap);

						SetLayoutNote10();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(8), "_9");
		            if (bitmap != null) {
			        	SetLayoutPhoto10(bitmap);

						SetLayoutNote10();
		            }
		        }
			}
	    	// This is the last slot handled. Uris at index 10 and later are not read.
	    	if (imageUris.size() >= 10) {
	    		getPicturePath(imageUris.get(9));

		        if (!TextUtils.isEmpty(picturePath)) {

		    		NewImageFile("_10");

		        	try {
						Bitmap bitmap = LoadBitmap(PathUtils.DIRECTORY_PHOTO + picturePath);
			        	
			        	SetLayoutPhoto11(bitmap);

						SetLayoutNote11();

					} catch ( OutOfMemoryError e ){
						Utils.ShowToast(this, getString(R.string.file_06));
		        	} catch ( Exception e ) {
						e.printStackTrace();
					}
		        } else {
		            Bitmap bitmap = saveBitmapFromUri(imageUris.get(9), "_10");
		            if (bitmap != null) {
			        	SetLayoutPhoto11(bitmap);

						SetLayoutNote11();
		            }
		        }
			}
	    }
	}
	
	
    /**
     * 이미지를 갤러리에서 직접 Uri 주소로 가져 오기
     */
	public Bitmap saveBitmapFromUri(Uri uri, String img_num) {

		// Returns null when decoding yields nothing or an exception is caught. Callers treat null
		// as no image.
		Bitmap bitmap = null;
		
		try {

			bitmap = LoadBitmap(uri);

			if (bitmap != null) {
				// The name is getTime() plus the suffix, e.g. "_2" gives a name ending in
				// "_2.jpg". picturePath is assigned only after saveBitmap returns without
				// throwing.
				String name = getTime() +img_num+".jpg";
				File dir = new File(PathUtils.DIRECTORY_PHOTO);
	        	// Creates any missing parent folders.
	        	if ( !dir.exists() ) {
	        		dir.mkdirs();
	        	}
				File file = new File(dir, name);
				BitmapUtils.saveBitmap(bitmap, file);
				
				picturePath = name;
			}

		} catch (FileNotFoundException e) {
			// A FileNotFoundException from opening the Uri shows the file_03 toast.
			Utils.ShowToast(this, getString(R.string.file_03));
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Decodes in three passes: bounds only, then EXIF orientation, then a scaled decode. Each pass
	 * opens a fresh stream because decodeStream consumes the one it reads.
	 */
	private Bitmap LoadBitmap(Uri uri) throws Exception, OutOfMemoryError {
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		if ( in != null ) in.close();
 
		// The first stream is already closed, so read the EXIF data from a fresh one
		InputStream exifIn = getContentResolver().openInputStream(uri);
		int orientation = GetExifOrientation(exifIn);
		if ( exifIn != null ) exifIn.close();
		int width;
		int height;
		// For 90 and 270 degrees, width and height are swapped so they match the displayed shape.
		// For example, a 4000x3000 image with rotation 90 becomes width 3000 and height 4000.
		if (orientation == 90 || orientation == 270) {
			width = options.outHeight;
			height = options.outWidth;
		} else {
			width = options.outWidth;
			height = options.outHeight;
		}

		float ratio1 = ( float ) width / ( float ) Utils.SCREEN_WIDTH;
		float ratio2 = ( float ) height / ( float ) Utils.SCREEN_HEIGHT;
		// The larger ratio is used so both sides fit the screen. For example, 4000x3000 on a
		// 1080x1920 screen gives 3.70 and 1.56, so the ratio is 3.70 and inSampleSize becomes 2,
		// decoding about 2000x1500.
		float ratio = ratio1 > ratio2 ? ratio1 : ratio2;

		// Sample sizes are powers of two capped at 8. A ratio below 2 decodes at full size.
		if ( ratio >= 8 ) {
			options.inSampleSize = 8;
		} else if ( ratio >= 4 ) {
			options.inSampleSize = 4;
		} else if ( ratio >= 2 ) {
			options.inSampleSize = 2;
		} else {
			options.inSampleSize = 1;
		}

		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel instead of ARGB_8888's four and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			// decodeStream returns null for undecodable data. The finally block closes the stream
			// even if an OutOfMemoryError is thrown.
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) in.close();
		}

		// Turns the bitmap by the EXIF angle so it displays upright.
		bitmap = BitmapUtils.GetRotatedBitmap(bitmap, orientation);

		return bitmap;
	}
    
    /**
     * Uri의 회전 각을 가져오기
     */
    private int GetExifOrientation(InputStream inputStream) {
		ExifInterface exif = null;
		
		try {
			// On an IOException exif stays null and the method returns 0.
			exif = new ExifInterface(new BufferedInputStream(inputStream));
		} catch ( IOException e ){
			e.printStackTrace();
		}
		
		if (exif != null) {
			// A missing tag defaults to 1, the normal orientation. Normal, flipped and transposed
			// values all fall through to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
			// We only recognize a subset of orientation tag values
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;

			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;

			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		}

		return 0;
	}
    
    /**
     * Uri에서 실제 파일 Path 가져오기
     */
	private void getPicturePath(Uri uri) {
		// API 19 and above use the two-argument getPath with the activity as context. Older
		// releases use the single-argument overload.
		if ( Build.VERSION.SDK_INT >= 19 ) {
			picturePath = getPath(this, uri);
		} else {
			picturePath = getPath(uri);
		}
	}

	@Override
	public void addMask(FrameLayout parent, int maxWidth, int maxHeight) {
    	// The dark overlay is added only when ThemeUtils.isDarkPhoto is set. It fills the parent
    	// and is brought to the front so it covers views added earlier.
    	if ( ThemeUtils.isDarkPhoto ) {
            RelativeLayout mask = new RelativeLayout(this);
    		mask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mask.setBackgroundResource(R.color.dark_photo);
            parent.addView(mask);
            parent.bringChildToFront(mask);
    	}
	}

	@Override
	public void CreateDiaryAction() {
		// The map bitmap is written to a file before the diary record is built.
		saveMapBitmapToFile(map_bitmap);

        // The SHAREDDIARY flag is written only while POPdiary.POPActivity exists and is not
        // finishing. commit() writes it synchronously.
        if( POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing() ){
            Utils.edit.putBoolean("SHAREDDIARY",true);
            Utils.edit.commit();

        }

		Diary diary = new Diary();
		
		SetDiary(diary);
		
		// The record, filled by SetDiary, is inserted with the global category and emotion ids
		// current at save time.
		Utils.db.CreateDiary(diary, Utils.categoryId, Utils.emotionId);
		
		saveDiaryResizeBitmap(diary);
	}

	@Override
	public void saveDiaryResizeBitmap(Diary diary) {
		// isSavedPhoto picks the ending. One path resizes photos on a background task; the other
		// shows the toast, records the time and finishes at once.
		if ( isSavedPhoto ) {
			// THREAD_POOL_EXECUTOR runs the task in parallel rather than on the default serial
			// AsyncTask executor.
			new SaveDiaryResizeBitmap(diary).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Utils.ShowToast(this, getString(R.string.diary_07));
			saveTime();
			finishDiary();
		}
	}

    /**
     * Defers every step to the parent task except onPostExecute, which closes this screen.
     */
    public class SaveDiaryResizeBitmap extends DiaryActivity.SaveDiaryResizeBitmap {

		public SaveDiaryResizeBitmap(Diary diary) {
			super(diary);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs the same way whatever the result: it hides the progress view and then ends
			// exactly like the no-photo path.
			save_progress.setVisibility(View.GONE);
			Utils.ShowToast(SharedDiary.this, getString(R.string.diary_07));
			saveTime();
			finishDiary();
		}
    	
    }
	
}
