package com.bridavik.popdiary;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.audio.AudioListActivity;
import com.bridavik.category.CategoryAdapter;
import com.bridavik.emotion.EmotionActivity;
import com.bridavik.file.FileListActivity;
import com.bridavik.lib.calendarview.CalendarView;
import com.bridavik.list.GroupActivity;
import com.bridavik.list.SearchActivity;
import com.bridavik.map.MapActivity;
import com.bridavik.musicplayer.MediaController;
import com.bridavik.musicplayer.MusicPlaylistAdapter;
import com.bridavik.photo.PhotoDiaryActivity;
import com.bridavik.photo.PhotoRecyclerActivity;
import com.bridavik.sketch.DrawingListActivity;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.sync.SyncActivity;
import com.bridavik.tag.GroupTagActivity;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.bridavik.video.VideoListActivity;
import com.bridavik.youtube.YoutubePlayListActivity;
import com.github.mmin18.widget.RealtimeBlurView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * Main screen activity. It switches between the profile, category, list, calendar and music-play
 * pages, and holds the navigation drawer, the cover header and the launchers for the other
 * screens.
 */
public class POPdiary extends SyncActivity
		implements MediaController.MediaPlayerControl, MusicPlaylistAdapter.OnStartDragListener,
		CategoryAdapter.OnStartDragListener, CalendarView.OnCalendarSelectListener {
	public DrawerLayout activityMain;
	private RelativeLayout navDrawer, main_layout, checked_toolbar;
	private FrameLayout categoryLayout, include_layout;
	private ImageView floating_btn, navBg, tabLeftInd, tabCenterInd, tabRightInd;
	private ImageView menuItem_02, menuItem_03;
	private Animation animNFadeIn, animNFadeOut;
	private RealtimeBlurView blurView;
	private CircleImageView navAvatar;
	private FrameLayout navAvatarFg;
	private EditText navName, navAccount;
	private TextView nav_profile_text, nav_category_text, nav_list_text, nav_calendar_text;
	private View profile_view, category_view, list_view, calendar_view, musicPlay_view;
	private View tab_menuView;
	private View front_layout, previousView;
	private ImageView checked_category;
	private Cover mCover = new Cover();
	private String name, account, photograph_11, photograph_12;
	private int navItemId = -1, modeCategory, upTopNo = 0;
	private boolean menuOpen = false;

	private void initCover() {
		mCover = Utils.db.getCover(1);

		// Cover row 1 is missing on first run, so a default row is written with id 1 and then read
		// back. The field then holds what the database stored.
		if (mCover == null) {
			Cover mCover = new Cover();

			name = getString(R.string.diary_02);
			account = getString(R.string.diary_03);
			photograph_11 = "";
			photograph_12 = "";

			mCover.setId(1);
			mCover.setCoverName(name);
			mCover.setCoverAccount(account);
			mCover.setCoverAvatar(photograph_11);
			mCover.setCoverBackground(photograph_12);
			mCover.setCoverMemo("");
			mCover.setCoverMemo_02("");
			Utils.db.CreateCover(mCover);

			this.mCover = Utils.db.getCover(1);
		}

		// If creating or reading the default row failed, the header is left untouched. The
		// avatar-frame preference below still applies.
		if (mCover != null) {
			// Final local copies so the download callbacks below can capture them.
			final String photograph_11 = mCover.getCoverAvatar();
			final String photograph_12 = mCover.getCoverBackground();

			if (!TextUtils.isEmpty(photograph_11)) {
				File file = new File(PathUtils.DIRECTORY_PHOTO + photograph_11);
				if (file.exists()) {
					setNavPhoto(photograph_11, navAvatar);
				} else {
					// If the file is not on the device, it is fetched from Google Drive. The
					// callback touches the view only if the activity is still valid when the
					// download ends, and falls back to the default avatar on failure.
					new GoogleDriveUtils.GDriveDownload(this, photograph_11) {
						@Override
						protected void onPostExecute(Boolean success) {
							if (Utils.isValidActivity(con)) {
								if (success) {
									setNavPhoto(photograph_11, navAvatar);
								} else {
									// not found
									navAvatar.setImageResource(R.drawable.ic_avatar);
								}
							}
						}
					}.execute();
				}
			} else {
				navAvatar.setImageResource(R.drawable.ic_avatar);
			}

			if (!TextUtils.isEmpty(photograph_12)) {
				File file = new File(PathUtils.DIRECTORY_PHOTO + photograph_12);
				if (file.exists()) {
					setNavPhoto(photograph_12, navBg);
				} else {
					new GoogleDriveUtils.GDriveDownload(this, photograph_12) {
						@Override
						protected void onPostExecute(Boolean success) {
							if (Utils.isValidActivity(con)) {
								if (success) {
									setNavPhoto(photograph_12, navBg);
								} else {
									// not found
									navBg.setImageResource(R.drawable.cover_background);
								}
							}
						}
					}.execute();
				}
			} else {
				navBg.setImageResource(R.drawable.cover_background);
			}

			// Blur radius comes from preferences and defaults to 40 when unset.
			int cover_blur = Utils.pref.getInt("coverBlur", 40);
			updateCoverBlur(cover_blur);
			ThemeUtils.photoMaskVisibility(findViewById(R.id.nav_mask));
			navName.setText(mCover.getCoverName());
			navAccount.setText(mCover.getCoverAccount());
		}

		// The flag defaults to false, so the avatar frame is shown unless the preference is set.
		if (!Utils.pref.getBoolean("coverNonAvata", false)) {
			navAvatarFg.setVisibility(View.VISIBLE);
		} else {
			navAvatarFg.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing once the activity is finishing or destroyed. The load is posted to the view's
	 * queue and uses the application context, so the Glide request follows the application
	 * lifecycle rather than this activity's.
	 */
	public void setNavPhoto(final String photograph, final ImageView imageView) {
		if (!this.isFinishing() && !this.isDestroyed()) {
			imageView.post(() -> {
				Glide.with(getApplicationContext()).asBitmap()
						.load(PathUtils.DIRECTORY_PHOTO + photograph)
						.apply(new RequestOptions().centerCrop())
						.transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
						.into(imageView);
			});
		}
	}

	/**
	 * Removes both the avatar file stored in cover row 1 and any earlier pick held in
	 * photograph_11, then points the field at the new photo. The database row itself is not
	 * changed here.
	 */
	private void SetImage_11(final String photo) {
		mCover = Utils.db.getCover(1);
		if (mCover != null) {
			final String temp_photograph_11 = mCover.getCoverAvatar();
			if (!TextUtils.isEmpty(temp_photograph_11)) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + temp_photograph_11);
			}
		}

		if (!TextUtils.isEmpty(photograph_11)) {
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + photograph_11);
		}

		photograph_11 = photo;
		setNavPhoto(photo, navAvatar);
	}

	/**
	 * Same as SetImage_11, but for the background image.
	 */
	private void SetImage_12(final String photo) {
		mCover = Utils.db.getCover(1);
		if (mCover != null) {
			final String temp_photograph_12 = mCover.getCoverBackground();
			if (!TextUtils.isEmpty(temp_photograph_12)) {
				PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + temp_photograph_12);
			}
		}

		if (!TextUtils.isEmpty(photograph_12)) {
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + photograph_12);
		}

		photograph_12 = photo;
		setNavPhoto(photo, navBg);
	}

	public void saveNavPhoto(final String photograph, final ImageView imageView) {
		if (!this.isFinishing() && !this.isDestroyed()) {
			imageView.post(() -> {
				Glide.with(getApplicationContext()).asBitmap()
						.load(PathUtils.DIRECTORY_PHOTO + photograph)
						.apply(new RequestOptions().centerCrop())
						.transition(GenericTransitionOptions.with(R.anim.photo_fade_in))
						.into(imageView);
			});
		}
	}

	private void updateCoverBlur(int blur) {
		blurView.setBlurRadius(blur);
	}

	/**
	 * The tab menu is hidden at once and fades out over 200 ms. The content starts offset by
	 * dimen_48 on Y and moves back to 0 over 400 ms.
	 */
	private void upTopAnimation() {
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(200);
		tab_menuView.setVisibility(View.GONE);
		tab_menuView.setAnimation(fadeOut);

		float toH = getResources().getDimension(R.dimen.dimen_48);
		final TranslateAnimation anim =
				new TranslateAnimation(0, 0, 0, 0, Animation.ABSOLUTE, toH, Animation.ABSOLUTE, 0);
		anim.setDuration(400);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the animation ends, the menu counts as closed and the front layer is
				// removed before the chosen action runs.
				anim.setFillAfter(false);
				menuOpen = false;

				front_layout.setVisibility(View.GONE);
				main_layout.setBackgroundColor(ContextCompat.getColor(POPdiary.this, R.color.white));

				// run the menu action that was chosen before the slide-down finished
				switch (upTopNo) {
					case 5:
						ViewCalendar();
						break;
					case 6:
						ViewSplit();
						break;
					case 7:
						diaryListMenuAction(7);
						break;
					case 8:
						diaryListMenuAction(8);
						break;
					case 9:
						ListVisiblility();
						break;
					case 17:
					case 18:
					case 19:
						MenuCategory();
						break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		include_layout.startAnimation(anim);
	}

	public void OpenDrawer(View view) {
		activityMain.openDrawer(navDrawer);
	}

	public boolean isOpenDrawer() {
		return activityMain.isDrawerOpen(Gravity.START);
	}

	/**
	 * This method only records the clicked id and closes the drawer. It starts nothing itself.
	 */
	public void navigationItemClick(View view) {
		navItemId = view.getId();

		activityMain.closeDrawer(navDrawer);
	}

	private void closedDrawerCheck() {
		// Only the list page (103) clears its selection when the drawer closes.
		switch (Utils.currentView) {
			case 101:
				break;
			case 103:
				unSelection();
				break;

			default:
				break;
		}
	}

	private void startEmotion() {
		// The launch is posted 50 ms later on the Handler of the calling thread's looper.
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			// Most screens use request code 9001. Settings uses 9005 and dashboardVideoList uses
			// 9000, so results can be told apart by code.
			Utils.callActivityForResult(POPdiary.this, new Intent(POPdiary.this, EmotionActivity.class),
					9001, R.anim.p_fade_in);
		}, 50);
	}

	private void startTagList() {
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			Utils.callActivityForResult(POPdiary.this, new Intent(POPdiary.this, GroupTagActivity.class),
					9001, R.anim.p_fade_in);
		}, 50);
	}

	private void startPhotoDiary() {
		Utils.callActivityForResult(this,
				new Intent(this, PhotoDiaryActivity.class), 9001, R.anim.p_fade_in);
	}

	private void startPhotoRecycler(int mode, String count) {
		Intent intent = new Intent(this, PhotoRecyclerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startAudioList(int mode, String count) {
		Intent intent = new Intent(this, AudioListActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startVideoList(boolean gridVideo) {
		Intent intent = new Intent(this, VideoListActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("isGridVideo", gridVideo);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startYoutubeList() {
		Utils.callActivityForResult(this,
				new Intent(this, YoutubePlayListActivity.class), 9001, R.anim.p_fade_in);
	}

	private void startFileList(int mode, String count) {
		Intent intent = new Intent(this, FileListActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("count", count);
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	private void startDrawingList() {
		Utils.callActivityForResult(this,
				new Intent(this, DrawingListActivity.class), 9001, R.anim.n_fade_in);
	}

	private void startMapActivity() {
		Utils.callActivityForResult(
				this, new Intent(this, MapActivity.class), 9001, R.anim.p_fade_in);
	}

	public void startSearchActivity() {
		Utils.callActivityForResult(this,
				new Intent(this, SearchActivity.class), 9001, R.anim.p_fade_in);
	}

	public void startSettingsActivity() {
		Utils.callActivityForResult(this,
				new Intent(this, SettingsActivity.class), 9005, R.anim.p_fade_in);
	}

	// Profile view
	private void InitProfile() {
		// Page codes set by the Init methods: 101 category, 102 calendar, 103 list, 104 profile,
		// 105 music play. Each Init sets Utils.currentView before ViewVisibility, which reads it
		// to pick the button colour.
		Utils.currentView = 104;

		InitProfileView();

		ViewVisibility(profile_view);

		navigationItemTextColor(nav_profile_text);
	}

	// Category view
	private void InitCategory() {
		Utils.currentView = 101;

		ViewVisibility(category_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_category_text);
	}

	// List view
	private void InitList() {
		Utils.currentView = 103;

		ViewVisibility(list_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_list_text);
	}

	// Calendar view
	private void InitCalendar() {
		Utils.currentView = 102;

		ViewVisibility(calendar_view);

		setToolbarActionItem();

		navigationItemTextColor(nav_calendar_text);
	}

	private void InitMusicPlay() {
		Utils.currentView = 105;

		ViewVisibility(musicPlay_view);

		setToolbarActionItem();

		navigationItemTextColor();
	}

	/**
	 * Shows the given page and hides the others. previousView is updated only when the view is one
	 * of the five pages.
	 */
	private void ViewVisibility(View view) {
		if (view == profile_view) {
			profile_view.setVisibility(View.VISIBLE);
			previousView = view;
		} else {
			profile_view.setVisibility(View.GONE);
			View[] views = {category_view, list_view, calendar_view, musicPlay_view};

			for (View v : views) {
				if (view == v) {
					v.setVisibility(View.VISIBLE);
					previousView = view;
				} else {
					v.setVisibility(View.GONE);
				}
			}
		}

		// The music page has no floating button. On every other page it fades in only if it was
		// hidden, and it is yellow on the calendar page (102) and blue otherwise.
		if (view == musicPlay_view) {
			floating_btn.setVisibility(View.GONE);
			floating_btn.startAnimation(animNFadeOut);
		} else {
			if (floating_btn.getVisibility() != View.VISIBLE) {
				floating_btn.setVisibility(View.VISIBLE);
				floating_btn.startAnimation(animNFadeIn);
			}

			if (Utils.currentView == 102) {
				floating_btn.setBackgroundResource(R.drawable.oval_floating_yellow);
			} else {
				floating_btn.setBackgroundResource(R.drawable.oval_floating_blue);
			}
		}
	}

	/**
	 * Highlights the given item in the theme's primary colour and greys the rest. Passing null
	 * greys all four.
	 */
	private void navigationItemTextColor(TextView textView) {
		TextView[] views =
				new TextView[]{nav_profile_text, nav_category_text, nav_list_text, nav_calendar_text};

		for (TextView v : views) {
			if (textView == v) {
				v.setTextColor(ContextCompat.getColor(this, ThemeUtils.getPrimaryColor(this)));
				setTextViewDrawableColor(v, ContextCompat.getColor(this, ThemeUtils.getPrimaryColor(this)));
			} else {
				v.setTextColor(ContextCompat.getColor(this, R.color.black_01));
				setTextViewDrawableColor(v, ContextCompat.getColor(this, R.color.grey_02));
			}
		}
	}

	/**
	 * Greys every drawer item, including the ones not held as fields. Used for the music page,
	 * which has no drawer entry of its own.
	 */
	private void navigationItemTextColor() {
		TextView nav_emotion_text = findViewById(R.id.nav_emotion_text);
		TextView nav_tag_text = findViewById(R.id.nav_tag_text);
		TextView nav_photoDiary_text = findViewById(R.id.nav_photoDiary_text);
		TextView nav_photo_text = findViewById(R.id.nav_photo_text);
		TextView nav_audio_text = findViewById(R.id.nav_audio_text);
		TextView nav_video_text = findViewById(R.id.nav_video_text);
		TextView nav_map_text = findViewById(R.id.nav_map_text);

		TextView[] views = new TextView[]{nav_profile_text, nav_tag_text, nav_category_text, nav_emotion_text, nav_list_text, nav_calendar_text, nav_photoDiary_text, nav_photo_text, nav_audio_text, nav_video_text, nav_map_text};

		for (TextView v : views) {
			v.setTextColor(ContextCompat.getColor(this, R.color.black_01));
			setTextViewDrawableColor(v, ContextCompat.getColor(this, R.color.grey_02));
		}
	}

	private void setTextViewDrawableColor(TextView textView, int color) {
		// getCompoundDrawables gives four slots (start/left, top, end/right, bottom), and empty
		// slots are null. SRC_IN paints the colour over the icon's shape and keeps its alpha.
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(
						new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
			}
		}
	}

	/**
	 * The third view is optional. Primary gets the full tint and the others the 60% variant.
	 */
	private void setViewTextColor(TextView primary, TextView secondary, TextView third) {
		if (ThemeUtils.isLightTheme(this)) {
			primary.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
			secondary.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));

			if (third != null) {
				third.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
			}
		} else {
			primary.setTextColor(ContextCompat.getColor(this, R.color.white));
			secondary.setTextColor(ContextCompat.getColor(this, R.color.white_t60));

			if (third != null) {
				third.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
			}
		}
	}

	/**
	 * view and view1 must be non-null. view2 may be null.
	 */
	private void setViewVisibility(View view, View view1, View view2) {
		view.setVisibility(View.VISIBLE);

		view1.setVisibility(View.GONE);

		if (view2 != null) {
			view2.setVisibility(View.GONE);
		}
	}

	private void setIndicatorColor() {
		int tintColor;

		if (ThemeUtils.isLightTheme(this)) {
			tintColor = R.color.tintColor;
		} else {
			tintColor = R.color.tint_white;
		}

		tabLeftInd.setBackgroundResource(tintColor);
		tabCenterInd.setBackgroundResource(tintColor);
		tabRightInd.setBackgroundResource(tintColor);
	}

	private void defaultCategoryEditorMode() {
		modeCategory = 0;
		categoryMenuSelector(0);
		categoryLayout.setVisibility(View.GONE);
	}

	/**
	 * Position 0 and any unknown value clear both items. 1 selects menuItem_02 and 2 selects
	 * menuItem_03.
	 */
	private void categoryMenuSelector(int position) {
		switch (position) {
			case 0:
			default:
				menuItem_02.setSelected(false);
				menuItem_03.setSelected(false);
				break;
			case 1:
				menuItem_02.setSelected(true);
				menuItem_03.setSelected(false);
				break;
			case 2:
				menuItem_02.setSelected(false);
				menuItem_03.setSelected(true);
				break;
		}
	}

	/**
	 * 17 shows the teal-bordered layout and 18 the red one. 19 and anything else hide it.
	 */
	private void MenuCategory() {
		switch (upTopNo) {
			case 17:
				categoryLayout.setBackgroundResource(R.drawable.rec_line_color_teal);
				categoryLayout.setVisibility(View.VISIBLE);
				break;
			case 18:
				categoryLayout.setBackgroundResource(R.drawable.rec_line_color_red);
				categoryLayout.setVisibility(View.VISIBLE);
				break;
			default:
				categoryLayout.setVisibility(View.GONE);
				break;
		}
	}

	private void startGroupList(Category category) {
		Intent intent = new Intent(this, GroupActivity.class);
		intent.putExtra("mode", 0);
		intent.putExtra("categoryId", category.getId());

		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	public void dashboardPhotoList(String albumName) {
		startPhotoRecycler(1, albumName);
	}

	public void dashboardAudioList(String albumName) {
		startAudioList(1, albumName);
	}

	/**
	 * The album name travels in the "count" extra with mode 1, as in the other dashboard lists.
	 */
	public void dashboardVideoList(String albumName) {
		Intent intent = new Intent(POPdiary.this, VideoListActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("count", albumName);
		Utils.callActivityForResult(POPdiary.this, intent, 9000, R.anim.p_fade_in);
	}

	public void dashboardMapList(String albumName) {
		// Mode 10 opens the photo list for a map album.
		startPhotoRecycler(10, albumName);
	}

	private void crossfadeAnimation(View showView, View hideView) {
		showView.startAnimation(animNFadeIn);
		hideView.startAnimation(animNFadeOut);
	}

	private void windowVisibleAnimation(View showView, View hideView) {
		crossfadeVisebleAnimation(showView, hideView);
		windowVisibleAnimation2(showView, hideView);
	}

	/**
	 * Either view may be null. Visibility is set before each fade starts.
	 */
	private void crossfadeVisebleAnimation(View showView, View hideView) {
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
			showView.startAnimation(animNFadeIn);

			// reset the selection toolbar icons when it is shown
			if (showView == checked_toolbar) {
				ImageView checked_delete = findViewById(R.id.checked_delete);
				if (Utils.currentView == 105) {
					checked_category.setVisibility(View.GONE);
				} else {
					checked_category.setVisibility(View.VISIBLE);
				}
				checked_delete.setImageResource(R.drawable.ic_action_deleter);
				checked_category.setImageResource(R.drawable.ic_action_category);
				checked_category.setSelected(false);
			}
		}

		if (hideView != null) {
			hideView.setVisibility(View.GONE);
			hideView.startAnimation(animNFadeOut);
		}
	}

	/**
	 * The window background is darkened while the selection toolbar is shown and restored when it
	 * is hidden.
	 */
	private void windowVisibleAnimation2(View showView, View hideView) {
		if (showView == checked_toolbar) {
			ThemeUtils.setWindowCustomColor(this, R.color.window_background_dark);
		}

		if (hideView == checked_toolbar) {
			ThemeUtils.setWindowBgColor(this);
		}
	}

	/**
	 * Moving to or from the profile fades the whole main layout. Between other pages the two views
	 * crossfade, which needs previousView to have been set by ViewVisibility first.
	 */
	private void pageAnimation(View view) {
		if (view == profile_view) {
			main_layout.startAnimation(animNFadeOut);
		} else if (previousView == profile_view) {
			main_layout.startAnimation(animNFadeIn);
		} else {
			view.startAnimation(animNFadeIn);
			previousView.startAnimation(animNFadeOut);
		}
	}
}
