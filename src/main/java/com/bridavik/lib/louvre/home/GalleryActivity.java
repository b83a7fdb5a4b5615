/*
 * Hosts a GalleryFragment for picking images and returns the chosen URIs to the caller as an
 * activity result. The caller's intent can carry a maximum count, URIs to preselect and a media
 * type filter, and onCreate hands these to the fragment. The fragment shows either an album
 * (bucket) list or the media of one bucket, and reports back through the Callbacks methods, which
 * update the toolbar title and icons. Two popup menus change sort order and column count by
 * writing the activity's shared fields. Each popup saves the current values into the old* fields
 * when it opens, and its dismiss listener compares them to decide what to save to preferences and
 * push to the fragment.
 */
package com.bridavik.lib.louvre.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bridavik.dialog.PopupWindows;
import com.bridavik.lib.indicatorseekbar.IndicatorSeekBar;
import com.bridavik.lib.indicatorseekbar.OnSeekChangeListener;
import com.bridavik.lib.indicatorseekbar.SeekParams;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 앨범 선택 , 갤러리 선택
 */
public class GalleryActivity extends BaseActivity implements GalleryFragment.Callbacks, OnClickListener {
	/**
	 * Intent extra keys shared by the launch intent and the result intent, so getSelection reads
	 * the result with the same key used to preselect.
	 */
	private static final String EXTRA_SELECTION       = "extra.SELECTION";
	private static final String EXTRA_MEDIA_TYPE_FILTER = "extra.MEDIA_TYPE_FILTER";
	private static final String EXTRA_MAX_SELECTION   = "extra.MAX_SELECTION";
	/**
	 * Used when the launch intent has no max extra; buildIntent omits it for zero or negative
	 * values, so those callers also get this default.
	 */
	private static final int    DEFAULT_MAX_SELECTION = 10;
	private GalleryFragment mFragment;
	/**
	 * Set by onBucketClick and passed to the fragment when the media order changes, so the reload
	 * targets the bucket currently open.
	 */
	private long            bucketId     = 0;
	private TextView        title;
	private ImageView       close;
	private ImageView       allPhoto;
	private int             maxSelection = 0;
	/**
	 * Current/previous pairs for order and column settings; the initial values are replaced by
	 * getPreference, and each popup overwrites the old* value with the current one when it opens.
	 */
	int bucketOrderBy    = 1;
	int oldBucketOrderBy = 1;
	int bucketColumns    = 3;
	int oldBuckColumns   = 2;
	int mediaOrderBy     = 1;
	int oldMediaOrderBy  = 1;
	int mediaColumns     = 4;
	int oldMediaColumns  = 3;

	/**
	 * Launches the gallery for a result; the caller later reads the chosen URIs with getSelection
	 * on the returned intent.
	 */
	public static void startActivity(Activity activity, int requestCode, int maxSelection, List<Uri> selection, String... mediaTypeFilter) {
		Intent intent = buildIntent(activity, maxSelection, selection, mediaTypeFilter);
		Utils.callActivityForResult(activity, intent, requestCode, R.anim.slide_up_pager);
	}

	private static Intent buildIntent(Context context, int maxSelection, List<Uri> selection, String[] mediaTypeFilter) {
		Intent intent = new Intent(context, com.bridavik.lib.louvre.home.GalleryActivity.class);
		if (maxSelection > 0)
			intent.putExtra(EXTRA_MAX_SELECTION, maxSelection);
		if (selection != null)
			intent.putParcelableArrayListExtra(EXTRA_SELECTION, new ArrayList<>(selection));
		if (mediaTypeFilter != null && mediaTypeFilter.length > 0)
			intent.putExtra(EXTRA_MEDIA_TYPE_FILTER, mediaTypeFilter);
		return intent;
	}

	public static List<Uri> getSelection(Intent intent) {
		// Returns null when the intent has no selection extra.
		return intent.getParcelableArrayListExtra(EXTRA_SELECTION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.initView(this, R.layout.gallery_activity);

		setupToolbar();
		setupHeader();
		// Must run before initOrderBy and initColumns below, which pass the fields it loads to the
		// fragment.
		getPreference();

		// The fragment is declared in the layout set by ThemeUtils.initView, so this lookup
		// depends on that call having run first.
		mFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		maxSelection = getIntent().getIntExtra(EXTRA_MAX_SELECTION, DEFAULT_MAX_SELECTION);
		mFragment.setMaxSelection(maxSelection);
		//Selection
		if (getIntent().hasExtra(EXTRA_SELECTION))
			mFragment.setSelection(getIntent().<Uri>getParcelableArrayListExtra(EXTRA_SELECTION));

		//MediaTypeFilter
		if (getIntent().hasExtra(EXTRA_MEDIA_TYPE_FILTER))
			mFragment.setMediaTypeFilter(getIntent().getStringArrayExtra(EXTRA_MEDIA_TYPE_FILTER));
		mFragment.initOrderBy(bucketOrderBy, mediaOrderBy);
		mFragment.initColumns(bucketColumns, mediaColumns);
		// With the imageGallery preference set, the album list is skipped and bucket 0 opens
		// directly, the same bucket the all-photos button opens.
		if (Utils.pref.getBoolean("imageGallery", false)) {
			mFragment.onBucketClick(0);
		} else {
			mFragment.loadBuckets();
		}
		backPressedCallback();
	}

	private void setupToolbar() {
		title = findViewById(R.id.g_album_title);
		close = findViewById(R.id.g_album_close);
		allPhoto = findViewById(R.id.g_album_all);
		close.setOnClickListener(this);
		allPhoto.setOnClickListener(this);
		findViewById(R.id.g_album_menu).setOnClickListener(this);
		findViewById(R.id.g_album_save).setOnClickListener(this);
	}

	private void setupHeader() {
		RelativeLayout header = findViewById(R.id.gallery_header);
		// The header with settings and re-request buttons is shown only on Android 14 or later,
		// and only when PermissionUtils.checkSelectedPermission returns true for
		// READ_MEDIA_IMAGES.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionUtils.checkSelectedPermission(this, Manifest.permission.READ_MEDIA_IMAGES)) {
			header.setVisibility(View.VISIBLE);
			findViewById(R.id.header_manage).setOnClickListener(v -> {
				try {
					// Request code 9224 is matched in onActivityResult, which restarts the
					// activity if image permission was granted while the user was away. If no
					// activity handles the app details screen, the general applications settings
					// screen opens instead.
					Utils.callActivityForResult(this, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName())), 9224, 0);
				} catch (ActivityNotFoundException e) {
					Utils.callActivityForResult(this, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), 9224, 0);
				}
			});
			// Request code 9204 makes onRequestPermissionsResult restart the activity whatever the
			// user answered.
			findViewById(R.id.header_appInfo).setOnClickListener(v -> requestPermissions(PermissionUtils.imagePermissionStr(), 9204));
		}
	}

	private void getPreference() {
		bucketOrderBy = Utils.pref.getInt("bucketOrderBy", 1);
		bucketColumns = Utils.pref.getInt("bucketColumns", 3);
		mediaOrderBy = Utils.pref.getInt("mediaOrderBy", 1);
		mediaColumns = Utils.pref.getInt("mediaColumns", 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.g_album_menu :
				// view type 1: media list, otherwise bucket list
				if (mFragment.getViewType() == 1) {
					final MediaMenuPopupWindow popup = new MediaMenuPopupWindow(v);
					// A negative offset shifts the popup slightly relative to the menu anchor.
					int offset = -getResources().getDimensionPixelSize(R.dimen.dimen_2);
					popup.showMenuQuickAction(offset, 0);
					popup.setOnDismissListener(() -> {
						// When both changed, the column count is set on the fragment field without
						// its own refresh, and the reorder call then reloads once with both.
						// Example: columns 4→5 with order unchanged takes the colsCheck branch
						// only, saving 5 and calling mediaColumns(5).
						boolean orderCheck = oldMediaOrderBy != mediaOrderBy;
						boolean colsCheck = oldMediaColumns != mediaColumns;
						if (orderCheck && colsCheck) {
							Utils.savePrefs("mediaColumns", mediaColumns);
							mFragment.mediaColumns = mediaColumns;
							Utils.savePrefs("mediaOrderBy", mediaOrderBy);
							mFragment.mediaOrderBy(bucketId, mediaOrderBy);
						} else if (orderCheck) {
							Utils.savePrefs("mediaOrderBy", mediaOrderBy);
							mFragment.mediaOrderBy(bucketId, mediaOrderBy);
						} else if (colsCheck) {
							Utils.savePrefs("mediaColumns", mediaColumns);
							mFragment.mediaColumns(mediaColumns);
						}
					});
				} else {
					final BucketMenuPopupWindow popup = new BucketMenuPopupWindow(v);
					int offset = -getResources().getDimensionPixelSize(R.dimen.dimen_2);
					popup.showMenuQuickAction(offset, 0);
					popup.setOnDismissListener(() -> {
						// Same pattern as the media menu; for example, closing the popup with
						// nothing changed makes both checks false, so nothing is saved or
						// reloaded.
						boolean orderCheck = oldBucketOrderBy != bucketOrderBy;
						boolean colsCheck = oldBuckColumns != bucketColumns;
						if (orderCheck && colsCheck) {
							Utils.savePrefs("bucketColumns", bucketColumns);
							mFragment.bucketColumns = bucketColumns;
							Utils.savePrefs("bucketOrderBy", bucketOrderBy);
							mFragment.bucketOrderBy(bucketOrderBy);
						} else if (orderCheck) {
							Utils.savePrefs("bucketOrderBy", bucketOrderBy);
							mFragment.bucketOrderBy(bucketOrderBy);
						} else if (colsCheck) {
							Utils.savePrefs("bucketColumns", bucketColumns);
							mFragment.bucketColumns(bucketColumns);
						}
					});
				}
				break;
			case R.id.g_album_save :
				backAction();
				break;
			case R.id.g_album_close :
				// Close first lets the fragment handle a step back, such as leaving a bucket's
				// media list, and only cancels with no result when the fragment does not consume
				// it.
				if (mFragment.onBackPressed()) resetToolbarUi();
				else {
					setResult(RESULT_CANCELED);
					finishActivity();
				}
				break;
			// In the media list this button behaves like save; in the album list it opens bucket
			// 0.
			case R.id.g_album_all :
				if (mFragment.getViewType() == 1) {
					backAction();
				} else {
					mFragment.onBucketClick(0);
				}
				break;
		}
	}

	@Override
	public void onBucketClick(long bucketId, int type) {
		this.bucketId = bucketId;
		setToolbarUi(type);
	}

	@Override
	public void onSelectionUpdated(int count) {
		setTitleCount(count);
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onMaxSelectionReached() {
		// The same over-limit toast is shown here and in onWillExceedMaxSelection, formatted with
		// the current maximum.
		Utils.showToast(this, String.format(getString(R.string.file_19), maxSelection));
	}

	@SuppressLint("RestrictedApi")
	@Override
	public void onWillExceedMaxSelection() {
		Utils.showToast(this, String.format(getString(R.string.file_19), maxSelection));
	}

	private void setToolbarUi(int type) {
		// Type 1 is the media list: the title shows the selection count and the icons become back
		// and folder. Any other type restores the album title and the close and all-photos icons.
		if (type == 1) {
			setTitleCount(mFragment.getSelection().size());
			close.setImageResource(R.drawable.ic_action_back);
			allPhoto.setImageResource(R.drawable.ic_action_folder);
		} else {
			title.setText(getString(R.string.title_64));
			close.setImageResource(R.drawable.ic_action_close);
			allPhoto.setImageResource(R.drawable.ic_action_allphoto);
		}
	}

	private void setTitleCount(int count) {
		// Formats with Locale.US so the two numbers, selected count then maximum, use ASCII digits
		// whatever the device locale.
		title.setText(String.format(Locale.US, getString(R.string.title_51), count, maxSelection));
	}

	private void resetToolbarUi() {
		setToolbarUi(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the external picker started from the album menu. Google Photos and Picasa URIs
		// are first passed through PathUtils.GoogleImageFile, and other URIs are added as they
		// are.
		if (requestCode == 9226 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (PathUtils.isGooglePhotosUri(uri) || PathUtils.isNewGooglePhotosUri(uri) || PathUtils.isPicasaPhotosUri(uri)) {
				mFragment.addSelection(PathUtils.GoogleImageFile(this, uri));
			} else {
				mFragment.addSelection(uri);
			}
		} else if (requestCode == 9224) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
				restart();
		}
		// Cleared after every result, whatever the request code.
		Utils.lockState2 = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 9204) {
			restart();
		}
	}

	private void restart() { //재시작
		// Relaunches with this activity's own intent, so the original extras such as max and
		// filter apply again. FLAG_ACTIVITY_FORWARD_RESULT passes the new instance's result on to
		// the original caller, since this one finishes right away.
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from settings or the picker.
		Utils.onResumeLockState(this);
	}

	private void backPressedCallback() { //OnBackPressedCallback
		// Created enabled, so every system back press goes to backAction instead of the default
		// finish.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		};
		getOnBackPressedDispatcher().addCallback(callback);
	}

	private void backAction() {
		// The fragment gets the back press first. Only when it does not consume it does the
		// activity finish, and then it returns the selection with RESULT_OK rather than
		// cancelling, unlike the close button.
		if (mFragment.onBackPressed()) {
			resetToolbarUi();
		} else {
			intentResult();
			finishActivity();
		}
	}

	private void intentResult() {
		Intent data = new Intent();
		// The cast requires getSelection to return an ArrayList, because the extra is written as a
		// parcelable ArrayList.
		data.putParcelableArrayListExtra(EXTRA_SELECTION, (ArrayList<? extends Parcelable>) mFragment.getSelection());
		setResult(RESULT_OK, data);
	}

	private void finishActivity() {
		finish();
		// Overrides the exit transition with a fade-out after finish.
		overridePendingTransition(0, R.anim.n_fade_out);
	}

	/**
	 * Media-list menu: sort by date added or modified, plus a column slider. It edits mediaOrderBy
	 * and mediaColumns directly, and the activity's dismiss listener applies them.
	 */
	class MediaMenuPopupWindow extends PopupWindows implements OnClickListener {
		ImageView                   added_order;
		ImageView                   modified_order;
		IndicatorSeekBar            columnsSeekBar;

		public MediaMenuPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			// Edits the activity window's attributes object: dim amount, top-end gravity and a
			// grow-from-top animation.
			WindowManager.LayoutParams lp = GalleryActivity.this.getWindow().getAttributes();
			lp.dimAmount = 0.5f;
			lp.gravity = Gravity.TOP | Gravity.END;
			lp.windowAnimations = R.style.GrowFromTop;
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.gallery_image_menu, null);
			added_order = root.findViewById(R.id.date_added_order);
			modified_order = root.findViewById(R.id.date_modified_order);
			columnsSeekBar = root.findViewById(R.id.columns_seekBar);
			// Snapshots taken here are what the dismiss listener compares against to detect a
			// change.
			oldMediaOrderBy = mediaOrderBy;
			selectedSortByDrawable(mediaOrderBy);
			root.findViewById(R.id.date_added).setOnClickListener(this);
			root.findViewById(R.id.date_modified).setOnClickListener(this);
			oldMediaColumns = mediaColumns;
			columnsSeekBar.setProgress(mediaColumns);
			setColumnsSeekBarListener();
			setContentView(root);
		}

		private void setColumnsSeekBarListener() {
			columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onSeeking(SeekParams seekParams) {
					// Only user drags change the count, so the setProgress call in onCreate does
					// not alter it. The thumb position is offset by 3: position 0 gives 3 columns,
					// and position 1 gives 4.
					if (seekParams.fromUser)
						mediaColumns = seekParams.thumbPosition + 3;
				}
				@Override
				public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.date_added :
					// Tapping the active key flips its direction (1↔2 for added, 3↔4 for
					// modified). Tapping the other key switches to it in its first direction, 1 or
					// 3.
					if (mediaOrderBy == 1)
						mediaOrderBy = 2;
					else
						mediaOrderBy = 1;
					break;
				case R.id.date_modified :
					if (mediaOrderBy == 3)
						mediaOrderBy = 4;
					else
						mediaOrderBy = 3;
					break;
			}
			selectedSortByDrawable(mediaOrderBy);
		}

		private void selectedSortByDrawable(int orderBy) {
			// Only the active key shows an arrow; orders 1 and 3 show the down arrow and 2 and 4
			// the up arrow. Any other value leaves both views unchanged.
			switch (orderBy) {
				case 1 :
				case 2 :
					added_order.setImageResource(orderBy == 1 ? R.drawable.ic_arrow_sort_by_down : R.drawable.ic_arrow_sort_by_up);
					added_order.setVisibility(View.VISIBLE);
					modified_order.setVisibility(View.GONE);
					break;
				case 3 :
				case 4 :
					modified_order.setImageResource(orderBy == 3 ? R.drawable.ic_arrow_sort_by_down : R.drawable.ic_arrow_sort_by_up);
					modified_order.setVisibility(View.VISIBLE);
					added_order.setVisibility(View.GONE);
					break;
			}
		}
	}

	/**
	 * Album-list menu: name order, a column slider and a button that opens an external image
	 * picker.
	 */
	class BucketMenuPopupWindow extends PopupWindows implements OnClickListener {
		ImageView        name_order;
		IndicatorSeekBar columnsSeekBar;

		public BucketMenuPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			WindowManager.LayoutParams lp = GalleryActivity.this.getWindow().getAttributes();
			lp.dimAmount = 0.5f;
			lp.gravity = Gravity.TOP | Gravity.END;
			lp.windowAnimations = R.style.GrowFromTop;
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.gallery_album_menu, null);
			name_order = root.findViewById(R.id.name_order);
			columnsSeekBar = root.findViewById(R.id.columns_seekBar);
			oldBucketOrderBy = bucketOrderBy;
			// For buckets, order 1 shows the up arrow and 2 the down arrow, the reverse of the
			// media menu's mapping.
			name_order.setImageResource(bucketOrderBy == 1 ? R.drawable.ic_arrow_sort_by_up : R.drawable.ic_arrow_sort_by_down);
			root.findViewById(R.id.bucket_name).setOnClickListener(this);
			root.findViewById(R.id.other_app).setOnClickListener(this);
			oldBuckColumns = bucketColumns;
			columnsSeekBar.setProgress(bucketColumns);
			setColumnsSeekBarListener();
			setContentView(root);
		}

		private void setColumnsSeekBarListener() {
			columnsSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onSeeking(SeekParams seekParams) {
					// Offset by 2 here: thumb position 0 gives 2 columns, and position 1 gives 3.
					if (seekParams.fromUser)
						bucketColumns = seekParams.thumbPosition + 2;
				}
				@Override
				public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
			});
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.bucket_name :
					bucketOrderBy = bucketOrderBy == 1 ? 2 : 1;
					name_order.setImageResource(bucketOrderBy == 1 ? R.drawable.ic_arrow_sort_by_up : R.drawable.ic_arrow_sort_by_down);
					break;
				case R.id.other_app :
					// The picker adds one image on return, so it is refused once the selection
					// already holds maxSelection items. Otherwise it starts with request code 9226
					// and dismisses the popup, which also runs the dismiss listener.
					if (mFragment.getSelection().size() >= maxSelection) {
						Utils.showToast(GalleryActivity.this, String.format(GalleryActivity.this.getString(R.string.file_19), maxSelection));
					} else {
						@SuppressLint("IntentReset") Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						Utils.callActivityForResult(com.bridavik.lib.louvre.home.GalleryActivity.this, intent, 9226, 0);
						dismiss();
					}
					break;
			}
		}
	}
}
