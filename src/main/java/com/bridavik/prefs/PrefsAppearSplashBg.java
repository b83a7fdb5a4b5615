/*
 * Lets the user choose an avatar photo, a cover photo, a caption and a filter colour for the
 * splash and login screen. The images and caption are kept in the Cover row with id 2, and the
 * colour in the "splashFilter" preference. On creation the row is loaded, or created empty if it
 * is missing, and a legacy string colour setting is converted once into an int. Image picks go
 * through the POPdiary activity. picturePath_13 and picturePath_14 track the current, possibly
 * unsaved, file names against old_avatar and old_cover. The row is written from SetSplashBgData on
 * back press, while colour changes are saved as soon as the picker dialog is dismissed.
 */
package com.bridavik.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridavik.dialog.ColorPickerDialog;
import com.bridavik.gallery.AlbumActivity;
import com.bridavik.lib.bitmap.BitmapUtils;
import com.bridavik.lib.colorpickerview.AlphaPatternDrawable;
import com.bridavik.lib.colorpickerview.DrawingUtils;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 *  
 *  스플래시, 로그인 화면 설정
 *  
 * */

public class PrefsAppearSplashBg extends BaseActivity {

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetFullscreenTheme(this);
		setContentView(R.layout.prefs_appear_splashbg);
		
		// 상태바 높이만큼 상단의 패딩값을 부여함
		findViewById(R.id.splashBg_layout).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
		
		context = this;
		
		// findViews must run before initSplashbgData, because loading writes into p_text,
		// p_avatar, p_cover, p_hex and p_panel.
		findViews();
		initSplashbgData();	
		
		// The watcher is attached only after the saved caption has been set, so that initial
		// setText is not checked against the line limit.
		p_text.addTextChangedListener(new AutoTextChangedListener());
		
	}
	
	
	private CircleImageView p_avatar;
	private ImageView p_cover, p_panel;
	private TextView p_hex;
	private EditText p_text;
	
	/**
	 * Filled from the Cover row in initSplashbgData; SetSplashBgData compares them with the
	 * current values to decide whether to write and which replaced photos to delete.
	 */
	private String old_avatar, old_cover, old_text;
	
	// 아바타, 커버 이미지 이름값을 담아두는 저장소
	private Cover pCover = new Cover();
	
	
	/**
	 * All five buttons share splashbgListener, which branches on view id: the plus buttons ask
	 * POPdiary for an image, the minus buttons drop the current pick and the picker opens the
	 * colour dialog.
	 */
	private void findViews() {
		
		p_avatar = (CircleImageView)findViewById(R.id.splashBg_avatar);		// 아바타
		p_cover = (ImageView)findViewById(R.id.splashbg_cover);				// 커버
		
		p_text = (EditText)findViewById(R.id.splashbg_text);
		p_hex = (TextView)findViewById(R.id.splashbg_hex);
		p_panel = (ImageView)findViewById(R.id.splashbg_panel);
		
		ImageView p_avatar_plus = (ImageView)findViewById(R.id.splashbg_avatar_plus);
		ImageView p_cover_plus = (ImageView)findViewById(R.id.splashbg_cover_plus);
		
		ImageView p_avatar_minus = (ImageView)findViewById(R.id.splashbg_avatar_minus);
		ImageView p_cover_minus = (ImageView)findViewById(R.id.splashbg_cover_minus);
		RelativeLayout p_picker = (RelativeLayout)findViewById(R.id.splashbg_picker);
		
		
		p_cover_plus.setOnClickListener(splashbgListener);
		p_avatar_plus.setOnClickListener(splashbgListener);
		p_cover_minus.setOnClickListener(splashbgListener);
		p_avatar_minus.setOnClickListener(splashbgListener);
		p_picker.setOnClickListener(splashbgListener);
		
		
	}


	private void initSplashbgData() {

		// 아바타, 커버 이미지 불러오기

		pCover = Utils.db.getCover(2);
		// A missing row is inserted with every text column set to "" and read back, so the old_*
		// values below come from a stored row and later equals() checks compare against "" rather
		// than nothing.
		if (pCover == null) {		// 테이블값이 없다면 새로 만들어서 등록

			Cover cover = new Cover();
			cover.setId(2);

			cover.setCoverName("");
			cover.setCoverAvatar("");
			cover.setCoverBackground("");
			cover.setCoverMemo("");
			cover.setCoverMemo_02("");

			Utils.db.CreateCover(cover);

			pCover = Utils.db.getCover(2);
		}

		if (pCover != null) {

			old_avatar = pCover.getCoverAvatar();
			old_cover = pCover.getCoverBackground();
			old_text = pCover.getCoverName();
			

			if (!TextUtils.isEmpty(old_avatar)) {
				setImageAvatar(old_avatar);
				// Starting picturePath_13 equal to old_avatar makes an unchanged avatar compare
				// equal on exit, so it is neither deleted nor rewritten.
				picturePath_13 = old_avatar; 			// 기존의 아바타 파일명 임시 저장
			}
			
			if (!TextUtils.isEmpty(old_cover)) {
				setImageCover(old_cover);
				picturePath_14 = old_cover; 			// 기존의 커버 파일명 임시 저장		
			}
			
			
			// This must run before initPicker so that a legacy setting is already stored under
			// "splashFilter" when initPicker reads that key.
			preferenceFilterColor();
			
			initPicker();		// 컬러픽커 설정
			
			
			if (!TextUtils.isEmpty(old_text)) {
				p_text.setText(old_text);
			} else {
				// SetSplashBgData turns this exact default string back into "", so the placeholder
				// is never stored as a caption.
				p_text.setText(getString(R.string.login_01));
			}
			
			p_text.setSelection(p_text.length());
			
		}

	}


	// 아바타 이미지 표시
	private void setImageAvatar(String FileName) {
		
		// A name with no file in the photo directory leaves the view unchanged; the 3dp border is
		// added only for a real photo, and the avatar minus button resets it to 0.
		File img = new File(PathUtils.DIRECTORY_PHOTO + FileName);
		if (img.exists()) {
			Glide.with(this)
					.asBitmap()
					.load(PathUtils.DIRECTORY_PHOTO + FileName)
					.apply(new RequestOptions().centerCrop()
					.error(R.drawable.cover_background))
					.transition(
							GenericTransitionOptions
									.with(R.anim.photo_fade_in))
					.into(p_avatar);

			p_avatar.setBorderWidth(Utils.dp2px(3.0f));				
		}
		
	}


	// 커버(배경 이미지) 이미지 표시
	private void setImageCover(final String FileName) {

		// The cached thumbnail is tried first; on a miss the full photo is loaded at screen size,
		// shown, and saved as the thumbnail. For example, the first call for "a.jpg" decodes the
		// photo and writes the thumbnail, and later calls decode that thumbnail directly.
		File thumb_bg = new File(PathUtils.DIRECTORY_THUMB_1 + FileName);

		if (thumb_bg.exists()) { // 썸네일 백그라운드가 있다면 불러와서 이미지 표시

			Bitmap bm;
			bm = BitmapFactory.decodeFile(thumb_bg.getAbsolutePath());
			p_cover.setImageBitmap(bm);

		} else { // 썸네일이 없으면 원본 사진에서 불러와 썸네일로 저장

			File img = new File(PathUtils.DIRECTORY_PHOTO + FileName);
			if (img.exists()) {

				Glide.with(this)
						.asBitmap()
						.load(PathUtils.DIRECTORY_PHOTO + FileName)
						.apply(new RequestOptions()
										.override(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT)		// 이미지를 가져올 때 해상도를 스크린 크기로 가져옴
										.centerCrop()	
										.error(R.drawable.cover_background))
						.transition(
								GenericTransitionOptions
										.with(R.anim.photo_fade_in))
						.into(new CustomTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource,
									Transition<? super Bitmap> transition) {
								p_cover.setImageBitmap(resource);

								// The thumbnail directory is created on demand because saveBitmap
								// writes a file into it.
								File thumb_bg = new File(PathUtils.DIRECTORY_THUMB_1);
								if (!thumb_bg.exists()) {
									thumb_bg.mkdirs();
								}

								// 불러온 비트맵을 썸네일 저장소에 저장
								BitmapUtils
										.saveBitmap(resource, PathUtils.DIRECTORY_THUMB_1 + FileName);

							}

							@Override
							public void onLoadCleared(Drawable placeholder) {
							}
						});

			}

		} // else 부분의 끝

	}

    

	// 이전 버전의 모듈과 연동하여 필터 색상을 추출해냄
	private void preferenceFilterColor() {

		String SplashbgFilter = null;

		// This runs only while "splashFilter" is absent. It maps the old string key, defaulting to
		// "splash_filter_blue", to an int colour, saves it, and removes the old key, so later
		// launches skip the block. An unrecognised string keeps the initial value, which equals
		// the blue case.
		if (!Utils.pref.contains("splashFilter")) {

			SplashbgFilter = Utils.pref.getString("SplashbgFilter", "splash_filter_blue");
			int color = 1712944850;
			
			switch (SplashbgFilter) {

			case "splash_filter_red":
				color = 1725116207;
				break;

			case "splash_filter_orange":
				color = 1728026624;
				break;
				
			case "splash_filter_green":	
				color = 1714982460;
				break;

			case "splash_filter_blue":
				color = 1712944850;
				break;
			
			case "splash_filter_violet":
				color = 1719345058;		
				break;
				
			case "splash_filter_black":
				color = 1713447201;
				break;
				
			}			

	        // 이전 버전에서 선택된 색상 설정을 1회에 한해 추출해내며, 해당 설정값은 삭제함
			Utils.savePrefs("splashFilter", color);
			Utils.edit.remove("SplashbgFilter");
			Utils.edit.commit();
		}		
	}

	
	// 컬러픽커 초기화
	private void initPicker() {	
		
		// This default is the same value as the blue case in preferenceFilterColor and applies
		// when no colour has been stored.
		filterColor = Utils.pref.getInt("splashFilter", 1712944850);

		ImageView panelbg = (ImageView) findViewById(R.id.splashbg_panel_bg);
		panelbg.setBackground(new AlphaPatternDrawable(DrawingUtils.dpToPx(
				this, 5)));

		p_hex.setText(getHex(filterColor));
		
		// SRC_IN paints the panel's shape in the colour, and SRC_OVER draws the colour over the
		// cover photo, so its alpha decides how much of the photo shows through.
		p_panel.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		p_cover.setColorFilter(filterColor, PorterDuff.Mode.SRC_OVER);

	}
	
	
	private int filterColor;

	/**
	 * Formats all 32 bits, alpha included, as eight uppercase hex digits; for example 0xFF112233
	 * gives "#FF112233".
	 */
	private String getHex(int color) {
		int intColor = color;
		return "#" + String.format("%08X", intColor);
	}



	/**
	 * 갤러리 또는 앨범 화면을 실행하는 함수
	 */
	public void photoIntent(int requestCode, int LIMIT) {

		// When USINGGALLERY is true the system picker is launched with code 2001; otherwise
		// AlbumActivity receives "limit" and code 2000. The caller's requestCode is not sent to
		// either activity; it is kept in Utils.request and handed on in onActivityResult.
		boolean USINGGALLERY = Utils.pref.getBoolean("USINGGALLERY", false);
		Intent intent;

		if (USINGGALLERY) {
			
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			Utils.callActivityForResult(this, intent, 2001, R.anim.slide_up_pager);
							
		} else {
			
			intent = new Intent(this, AlbumActivity.class);
			intent.putExtra("limit", LIMIT);
			Utils.callActivityForResult(this, intent, 2000, R.anim.slide_up_pager);
		}
		
		Utils.request = requestCode;

	}
	
	
	/**
	 * 선택된 이미지를 POPdiary 에 전달하여 설정하는 함수
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Only an OK result with data is forwarded to POPdiary, but every result, including a
		// cancel, clears Utils.lockState2.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// 아바타, 커버 사진을 불러와서 설정함
				if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
					((POPdiary) POPdiary.POPActivity).SetImage_splashBg(requestCode, data, Utils.request);
				}				
				
			}
		}

		Utils.lockState2 = false;

	}

		
	

	public void SetImage_13(String picturePath) {

		// picturePath_13 starts as the saved avatar. That stored photo is deleted on exit, so
		// only an unsaved earlier pick is deleted here.
		if (!TextUtils.isEmpty(picturePath_13) && !picturePath_13.equals(old_avatar)) {
			DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_13); 		// 사진 삭제
		}
		
		setImageAvatar(picturePath);
		picturePath_13 = picturePath;
		
	}

	
	public void SetImage_14(String picturePath) {

		// The previous pick's photo and thumbnail are removed before the new cover is shown, and
		// setImageCover builds a fresh thumbnail if none exists yet.
		if (!TextUtils.isEmpty(picturePath_14)) {
			DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_14);	 	// 사진 삭제
			DeleteFile(PathUtils.DIRECTORY_THUMB_1 + picturePath_14); 	// 썸네일 삭제
		}
		
		setImageCover(picturePath);
		picturePath_14 = picturePath;
		
	}
	

	/**
	 * A path that does not exist is skipped without error.
	 */
	private static void DeleteFile(String src) {

		File DelFile = new File(src);

		if (DelFile.exists()) {
			DelFile.delete();
		}

	}
	
	
	/**
	 * 사진 삭제
	 * */
	
	private void photoThumbDelete(String OldFileName) {
		
		final File ToRemoved = new File(PathUtils.DIRECTORY_PHOTO + OldFileName);
		if (ToRemoved.exists()) {

			// 사진 삭제
			DeleteFile(PathUtils.DIRECTORY_PHOTO + OldFileName);
		}
		
	}
	
	

	/**
	 * 화면이 종료되면 실행되는 함수
	 */

	public void SetSplashBgData() {
		
		// The row is written only if the avatar, the cover or the trimmed caption differs from the
		// loaded values. For example, with old_avatar "a.jpg" and picturePath_13 "b.jpg", a.jpg is
		// deleted and the row stores "b.jpg"; an empty old name deletes nothing.
		String mText = p_text.getText().toString().trim();
		if (mText.equals(getString(R.string.login_01))){
			mText = "";
		}
		
		// 테이블이 존재하는지 여부 확인용도
		if (Utils.db.getCover(2) != null) {
			
			if (!old_avatar.equals(picturePath_13) || !old_cover.equals(picturePath_14) || !old_text.equals(mText)) {

				if (!old_avatar.equals(picturePath_13) && !TextUtils.isEmpty(old_avatar)) {
					photoThumbDelete(old_avatar); // 기존 아바타 이미지 삭제
				}
				
				if (!old_cover.equals(picturePath_14) && !TextUtils.isEmpty(old_cover)) {		
					photoThumbDelete(old_cover); 	// 기존 커버 이미지 삭제
				}
				
				updateSplashbgData(picturePath_13, picturePath_14, mText);

			}

		}

	}

	
	public void updateSplashbgData(String avatar, String bg, String text) {

		// The row is re-read so columns not edited here, such as the memo fields, keep their
		// stored values; after the update pCover is reloaded to match the database.
		pCover = Utils.db.getCover(2);

		pCover.setCoverAvatar(avatar);
		pCover.setCoverBackground(bg);
		pCover.setCoverName(text);

		Utils.db.updateCover(pCover);
		pCover = Utils.db.getCover(2);
	}
	
	

	@Override
	public void onBackPressed() {

		// The data is saved before finish(), so the fade-out runs after the write.
		SetSplashBgData();

		finish();
		overridePendingTransition(0, R.anim.fade_zoom_out); // 페이드 아웃 되면서 액티비티 종료

	}
	
	

	public static Context context;
	/**
	 * The current picks; "" means no image, and that empty value is stored when the row is saved.
	 */
	private String picturePath_13 = "";
	private String picturePath_14 = "";
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}

	

    // 텍스트필드 줄 변화 감지용
	private class AutoTextChangedListener implements TextWatcher {

        /**
         * Holds the text as it was before the latest edit; afterTextChanged restores it when the
         * field reaches three lines, which limits the caption to two lines.
         */
        String previousString = "";

        public void afterTextChanged(Editable s) {

       	 if (p_text.getLineCount() >= 3) {
           	 
       		 p_text.setText(previousString);
       		 p_text.setSelection(p_text.length());
       		 
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        	  previousString = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

	 }
	
	

	private View.OnClickListener splashbgListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// 이미지 추가 버튼 클릭
			case R.id.splashbg_avatar_plus:

				// Picking is handed to POPdiary with slot 13 for the avatar and 14 for the cover;
				// nothing happens if that activity is gone or finishing.
				if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
					((POPdiary) POPdiary.POPActivity).selectedSplashBgImage(13);
				}
				
				break;

			case R.id.splashbg_cover_plus:	
			
				if (POPdiary.POPActivity != null && !POPdiary.POPActivity.isFinishing()) {
					((POPdiary) POPdiary.POPActivity).selectedSplashBgImage(14);
				}				

				break;

			// 이미지 파일 삭제 x 버튼 클릭
			case R.id.splashbg_avatar_minus:	
			
				// The file is deleted at once. If it was the saved avatar, old_avatar then differs
				// from "", so on exit SetSplashBgData clears the column, and photoThumbDelete
				// finds no file left.
				if (!TextUtils.isEmpty(picturePath_13)) {
					DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_13); // 사진 삭제
					picturePath_13 = "";
					p_avatar.setImageResource(R.drawable.login_lock_grey);
					p_avatar.setBorderWidth(0);
					
				}
				break;
				
			case R.id.splashbg_cover_minus:	

				if (!TextUtils.isEmpty(picturePath_14)) {
					DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_14); // 사진 삭제
					DeleteFile(PathUtils.DIRECTORY_THUMB_1 + picturePath_14); // 썸네일 삭제
					picturePath_14 = "";
					p_cover.setImageResource(R.color.gum_t75);
				}
				
				break;

			case R.id.splashbg_picker:			
						
			// The dialog gets the current colour and the hex, panel and cover views. Closing it by
			// any route copies getSColor into filterColor and saves it immediately, independent of
			// the back-press save.
			ColorPickerDialog colorPickerDialog = new ColorPickerDialog(PrefsAppearSplashBg.this, filterColor, p_hex, p_panel, p_cover);

            colorPickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            	
                @Override
                public void onDismiss(DialogInterface dialog) {    
                    
                	filterColor = colorPickerDialog.getSColor();	
                	Utils.savePrefs("splashFilter", filterColor);
                	
                }
                
                
            }); 

           colorPickerDialog.show();
	         
				break;

			}

		}

	};
	
}
