/*
 * A full-screen dialog for editing the profile: avatar and cover pictures, four text fields, a
 * cover tint color, a chart color choice and six checkbox toggles. onCreate copies the stored
 * values from the Cover record and from preferences into old_* baseline fields and into the
 * widgets. Edits change only working state: picturePath_15/16, filterColor, chartColorStr and the
 * checkbox states. SetProfileData compares that state with the baselines and writes back only the
 * groups that changed, through preferences and calls on the host POPdiary activity. Scrolling past
 * 100 dp fades a toolbar in, and scrolling back fades it out.
 */
package com.bridavik.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.ColorPickerDialog;
import com.bridavik.helper.SoftKeyboardDetector;
import com.bridavik.lib.colorpickerview.AlphaPatternDrawable;
import com.bridavik.lib.colorpickerview.DrawingUtils;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class ProfileAvatarDialog extends Dialog implements NestedScrollView.OnScrollChangeListener {
	/**
	 * Baselines captured when the dialog opens. SetProfileData compares the current widgets
	 * against them to decide what to write and which stored picture files to delete.
	 */
	private String old_avatar,old_cover,old_name,old_account,old_note,old_memo2,old_chart;
	/**
	 * File names relative to PathUtils.DIRECTORY_PHOTO for the avatar (15) and cover (16) now
	 * chosen. Empty means no picture, and each starts as the stored name when one exists.
	 */
	private String picturePath_15 = "";
	private String picturePath_16 = "";
	private int old_filterColor;
	private boolean oldCheckAvatar;
	private boolean oldCheckAccount;
	private boolean oldCheckToday;
	private boolean oldCheckMoto;
	private boolean oldCheckMemo;
	private boolean oldCheckMonth;
	private Context context;
	private Cover pCover;
	private ImageView p_save,p_close;
	private ImageView p_cover,p_panel;
	private TextView p_title,p_hex;
	private CircleImageView p_avatar;
	private EditText p_name,p_account,p_note,p_memo2;
	private TableLayout p_chart;
	private CheckBox p_check_avatar,p_check_account,p_check_today;
	private CheckBox p_check_moto,p_check_memo,p_check_month;
	private LinearLayout editLayout;
	private View toolbar;
	private String chartColorStr;
	/**
	 * screenDpWidth is the screen width in dp, used as the cover load width. scrollyToShow is the
	 * scroll offset in pixels, equal to 100 dp, at which the toolbar appears.
	 */
	private int screenDpWidth,filterColor,scrollyToShow;
	private boolean mIsToolbarVisible = false;
	/**
	 * Gates SetProfileData: the save button sets it and the close button clears it before
	 * dismissing.
	 */
	private boolean isOK = true;
	
	/**
	 * The context must be a POPdiary, because the listeners and SetProfileData cast it.
	 * Preferences are initialised here so that every later Utils.pref read finds them ready.
	 */
	public ProfileAvatarDialog(Context context, Cover pCover) {
		super(context, R.style.MaterialTranslucent);
		this.context = context;
		this.pCover = pCover;
		Utils.initPreferences(context);
		//螢幕寬度
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		// The pixel width is divided by density and truncated. For example, 1080 px at density
		// 2.75 gives 392.7, stored as 392.
		screenDpWidth = (int) (dm.widthPixels / dm.density);
		scrollyToShow = Utils.dp2px(100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		ThemeUtils.transparentStatusBar(POPdiary.POPActivity);
		setContentView(R.layout.profile_avatar_dialog);
		getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// findViews must come first, because the two init methods write into the views it looks
		// up.
		findViews();
		initCheckData();
		initProfileData();
		setupSoftKeyboardDetector();
	}
	private void findViews() {
		p_title = this.findViewById(R.id.profile_title);
		p_save = this.findViewById(R.id.profile_edit_save);
		p_close = this.findViewById(R.id.profile_edit_close);
		p_avatar = this.findViewById(R.id.profile_edit_avatar);
		p_cover = this.findViewById(R.id.profile_edit_cover);
		p_name = this.findViewById(R.id.profile_edit_name);
		p_account = this.findViewById(R.id.profile_edit_account);
		p_note = this.findViewById(R.id.profile_edit_note);
		p_memo2 = this.findViewById(R.id.profile_edit_memo2);
		p_hex = this.findViewById(R.id.profile_coverfilter_hex);
		p_panel = this.findViewById(R.id.profile_coverfilter_panel);
		p_chart = this.findViewById(R.id.profile_chartColor_table);
		p_check_avatar = this.findViewById(R.id.p_check_avatar);
		p_check_account = this.findViewById(R.id.p_check_account);
		p_check_today = this.findViewById(R.id.p_check_today);
		p_check_moto = this.findViewById(R.id.p_check_moto);
		p_check_memo = this.findViewById(R.id.p_check_memo);
		p_check_month = this.findViewById(R.id.p_check_month);
		editLayout = this.findViewById(R.id.profile_edit_ll);
		toolbar = this.findViewById(R.id.profile_edit_toolbar);
		NestedScrollView nsv = this.findViewById(R.id.profile_edit_scroll);

		ImageView btn_add_avatar = this.findViewById(R.id.profile_edit_avatar_btn);
		ImageView btn_add_cover = this.findViewById(R.id.profile_edit_cover_btn);
		RelativeLayout btn_filter_color = this.findViewById(R.id.profile_coverfilter_picker);
		RelativeLayout btn_check_avatar = this.findViewById(R.id.profile_check_avatar);
		RelativeLayout btn_check_account = this.findViewById(R.id.profile_check_account);
		RelativeLayout btn_check_today = this.findViewById(R.id.profile_check_today);
		RelativeLayout btn_check_moto = this.findViewById(R.id.profile_check_moto);
		RelativeLayout btn_check_memo = this.findViewById(R.id.profile_check_memo);
		RelativeLayout btn_check_month = this.findViewById(R.id.profile_check_month);

		p_save.setOnClickListener(mPagerListener);
		p_close.setOnClickListener(mPagerListener);
		btn_add_cover.setOnClickListener(profileListener);
		btn_add_avatar.setOnClickListener(profileListener);
		btn_filter_color.setOnClickListener(mPagerListener);
		btn_check_avatar.setOnClickListener(mPagerListener);
		btn_check_account.setOnClickListener(mPagerListener);
		btn_check_today.setOnClickListener(mPagerListener);
		btn_check_moto.setOnClickListener(mPagerListener);
		btn_check_memo.setOnClickListener(mPagerListener);
		btn_check_month.setOnClickListener(mPagerListener);

		nsv.setOnScrollChangeListener(this);
	}

    /**
     * A missing key reads as false for five toggles and true for the month toggle. These values
     * become the baselines for the change test in SetProfileData.
     */
    private void initCheckData() {
		oldCheckAvatar = Utils.pref.getBoolean("pCheckAvatar", false);
		oldCheckAccount = Utils.pref.getBoolean("pCheckAccount", false);
		oldCheckToday = Utils.pref.getBoolean("pCheckToday", false);
		oldCheckMoto = Utils.pref.getBoolean("pCheckMoto", false);
		oldCheckMemo = Utils.pref.getBoolean("pCheckMemo", false);
		oldCheckMonth = Utils.pref.getBoolean("pCheckMonth", true);

		p_check_avatar.setChecked(oldCheckAvatar);
		p_check_account.setChecked(oldCheckAccount);
		p_check_today.setChecked(oldCheckToday);
		p_check_moto.setChecked(oldCheckMoto);
		p_check_memo.setChecked(oldCheckMemo);
		p_check_month.setChecked(oldCheckMonth);
	}

	private void initProfileData() {
		old_avatar = pCover.getCoverAvatar();
		old_cover = pCover.getCoverBackground();
		old_name = pCover.getCoverName();
		old_account = pCover.getCoverAccount();
		old_note = pCover.getCoverMemo();
		old_memo2 = pCover.getCoverMemo_02();
		// A null memo2 is normalised to "" so that an unchanged empty field compares equal to the
		// trimmed text in SetProfileData.
		if (TextUtils.isEmpty(old_memo2)) {
			old_memo2 = "";
		}

		if (!TextUtils.isEmpty(old_avatar)) {
			setImageAvatar(old_avatar);
			picturePath_15 = old_avatar;
		} else {
			p_avatar.setImageResource(R.drawable.ic_avatar);
		}

		if (!TextUtils.isEmpty(old_cover)) {
			setImageCover(old_cover);
			picturePath_16 = old_cover;
		} else {
			p_cover.setImageResource(R.drawable.cover_background);
		}

		// The migration must run before initPicker, so initPicker reads the converted
		// profileFilter value.
		preferenceFilterColor();
		initPicker();
		initChartColor();


		p_name.setText(old_name);
		p_account.setText(old_account);
		p_note.setText(old_note);
		p_memo2.setText(old_memo2);
	}

	private void setImageAvatar(String img){
		// A picture loads only if its file exists. Otherwise the view keeps whatever it showed
		// before, either the default drawable or an earlier picture.
		File file = new File(PathUtils.DIRECTORY_PHOTO + img);
		if (file.exists()) {
			Utils.setImageGlide(Glide.with(context), p_avatar,
					PathUtils.DIRECTORY_PHOTO + img, R.drawable.ic_avatar);
		}
	}
	private void setImageCover(String img){
		File file = new File(PathUtils.DIRECTORY_PHOTO + img);
		if (file.exists()) {
			Utils.setImageGlide(Glide.with(context), p_cover,
					PathUtils.DIRECTORY_PHOTO + img,
					screenDpWidth, 200, R.drawable.cover_background);
		}
	}
	
	/**
	 * One-time conversion of the old named filter preference. It runs only while profileFilter is
	 * absent, maps the stored name to an ARGB int and saves it, then removes CoverFilter. An
	 * unknown name keeps the default set before the switch.
	 */
	private void preferenceFilterColor() {
		//轉換之前的data
        if(!Utils.pref.contains("profileFilter")){
			String str = Utils.pref.getString("CoverFilter", "cover_filter_blue");
			int color2int = 0x4D1976D2;
			switch(str){
				case "cover_filter_blue" :
					color2int = 0x4D1976D2;
					break;
				case "cover_filter_brown":
					color2int = 0x594C3855;
					break;
				case "cover_filter_green":
					color2int = 0x4D388E3C;
					break;
				case "cover_filter_orange":
					color2int = 0x4DFF9800;
					break;
				case "cover_filter_red":
					color2int = 0x4DD32F2F;
					break;
				case "cover_filter_violet":
					color2int = 0x4D7B1FA2;
					break;
			}
			Utils.savePrefs("profileFilter", color2int);
			Utils.edit.remove("CoverFilter");
			Utils.edit.commit();
		}
	}


	private void initPicker(){
		// filterColor is the working value changed by the picker, and old_filterColor is the
		// baseline for the save test.
		filterColor = old_filterColor = Utils.pref.getInt("profileFilter", 0x4D1976D2);
		ImageView mAlphaPatternView = this.findViewById(R.id.profile_coverfilter_bg);
		// A checkerboard background behind the colour panel, with 5 dp squares, shows through the
		// translucent alpha of the filter colour.
		mAlphaPatternView.setBackground(new AlphaPatternDrawable(DrawingUtils.dpToPx(getContext(), 5)));
		p_hex.setText(getHex(filterColor));
		p_panel.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);
		// SRC_IN paints the panel in the solid shape of its image, while SRC_OVER lays the
		// translucent colour on top of the cover picture.
		p_cover.setColorFilter(filterColor, PorterDuff.Mode.SRC_OVER);
	}
	private String getHex(int color) {
		// %08X always prints eight upper-case digits, alpha included. For example, 0x0000FF00
		// gives "#0000FF00", and a negative int such as 0xFF000000 prints as "#FF000000".
		return "#" + String.format("%08X", color);
	}
	
	private void initChartColor() {
		// The first pass marks as selected the first swatch whose tag equals the stored name. The
		// labelled break leaves both loops after that match.
		old_chart = chartColorStr = Utils.pref.getString("ChartColor", "chart_color_cyan");
		int i = p_chart.getChildCount();
		outer:
		for (int a = 0; a < i; a++) {
			View view = p_chart.getChildAt(a);
			if (view instanceof TableRow) {
				TableRow r = (TableRow) view;
				int c = r.getChildCount();
				for (int b = 0; b < c; b++) {
					View v = r.getChildAt(b);
					if (v instanceof ImageView) {
						ImageView iv = (ImageView) v;
						if (iv.getTag().toString().equals(chartColorStr)) {
							iv.setSelected(true);
							break outer;
						}
					}
				}
			}
		}
		// The second pass gives every swatch the same handler. A click clears the selection across
		// all rows, selects the clicked swatch and keeps its tag in chartColorStr. Nothing is
		// stored until SetProfileData runs.
		int ii = p_chart.getChildCount();
		for (int a = 0; a < ii; a++) {
			View view = p_chart.getChildAt(a);
			if (view instanceof TableRow) {
				TableRow r = (TableRow) view;
				int c = r.getChildCount();
				for (int b = 0; b < c; b++) {
					View v = r.getChildAt(b);
					if (v instanceof ImageView) {
						((ImageView) v).setOnClickListener(v1 -> {
							int i13 = p_chart.getChildCount();
							for (int a13 = 0; a13 < i13; a13++) {
								View i_view = p_chart.getChildAt(a13);
								if (i_view instanceof TableRow) {
									TableRow i_r = (TableRow) i_view;
									int rowCount = i_r.getChildCount();
									for (int ii3 = 0; ii3 < rowCount; ii3++) {
										View v2 = i_r.getChildAt(ii3);
										if (v2 instanceof ImageView) {
											ImageView iv2 = (ImageView) v2;
											if (iv2.isSelected()) {
												iv2.setSelected(false);
											}
										}
									}
								}
							}
							ImageView iv3 = (ImageView) v1;
							iv3.setSelected(true);
							chartColorStr = iv3.getTag().toString();
						});
					}
				}
			}
		}
	}
	/**
	 * The path held here is deleted before the new picture is shown, unless it is the stored
	 * avatar, which initProfileData seeds into picturePath_15; SetProfileData removes that one on save.
	 */
	public void SetImage_15(String pic15){
		if (!TextUtils.isEmpty(picturePath_15) && !picturePath_15.equals(old_avatar)){
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_15);
		}
		setImageAvatar(pic15);
		picturePath_15 = pic15;
	}
	/**
	 * Same rule as SetImage_15, applied to the cover: an earlier pick in this session is deleted,
	 * and the stored cover is kept until a save replaces it.
	 */
	public void SetImage_16(String pic16){
		if (!TextUtils.isEmpty(picturePath_16) && !picturePath_16.equals(old_cover)){
			PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + picturePath_16);
		}
		setImageCover(pic16);
		picturePath_16 = pic16;
	}
	
	/**
	 * Does nothing after the close button. Text is trimmed before comparing, so a trailing space
	 * added to an unchanged name still compares equal and is not written.
	 */
	public void SetProfileData() {
		if(isOK){
			String nameStr = p_name.getText().toString().trim();
			String accountStr = p_account.getText().toString().trim();
			String noteStr = p_note.getText().toString().trim();
			String memo2Str = p_memo2.getText().toString().trim();
			// Profile fields are written only when cover 3 exists and at least one of the six
			// values differs. The replaced stored files are deleted first, and then the host
			// receives all six new values.
			if(Utils.db.getCover(3) != null &&
					(!picturePath_15.equals(old_avatar)
							|| !picturePath_16.equals(old_cover)
							|| !nameStr.equals(old_name)
							|| !accountStr.equals(old_account)
							|| !noteStr.equals(old_note)
							|| !memo2Str.equals(old_memo2))
			){
				//---------------新照片_15 和 舊照片相異-----------------
				if (!picturePath_15.equals(old_avatar)
						&& !TextUtils.isEmpty(old_avatar)) {
					PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + old_avatar);
				}
				//---------------新照片_16 和 舊照片相異-----------------
				if (!picturePath_16.equals(old_cover)
						&& !TextUtils.isEmpty(old_cover)) {
					PathUtils.DeleteFile(PathUtils.DIRECTORY_PHOTO + old_cover);
				}
				((POPdiary) this.context).SetProfileData(picturePath_15,picturePath_16,nameStr,accountStr,noteStr,memo2Str);
			}

			// The filter colour, chart colour and toggles are each saved on their own test,
			// independent of the text gate and of each other, and each change triggers its own
			// host refresh.
			if(old_filterColor != filterColor){
				Utils.savePrefs("profileFilter", filterColor);
				((POPdiary) this.context).SetColorFilter();
			}

			if (!old_chart.equals(chartColorStr)) {
				Utils.savePrefs("ChartColor", chartColorStr);
				((POPdiary) this.context).SetChartColor();
			}

			boolean change_01 = oldCheckAvatar != p_check_avatar.isChecked();
			boolean change_02 = oldCheckAccount != p_check_account.isChecked();
			boolean change_03 = oldCheckToday != p_check_today.isChecked();
			boolean change_04 = oldCheckMoto != p_check_moto.isChecked();
			boolean change_05 = oldCheckMemo != p_check_memo.isChecked();
			boolean change_06 = oldCheckMonth != p_check_month.isChecked();

			// If any toggle flipped, all six are rewritten. pChangeMonth records whether the month
			// toggle flipped in this save.
			if (change_01 || change_02 || change_03 || change_04 || change_05 || change_06) {
				Utils.savePrefs("pCheckAvatar", p_check_avatar.isChecked());
				Utils.savePrefs("pCheckAccount", p_check_account.isChecked());
				Utils.savePrefs("pCheckToday", p_check_today.isChecked());
				Utils.savePrefs("pCheckMoto", p_check_moto.isChecked());
				Utils.savePrefs("pCheckMemo", p_check_memo.isChecked());
				Utils.savePrefs("pCheckMonth", p_check_month.isChecked());
				Utils.savePrefs("pChangeMonth", change_06);
				((POPdiary) this.context).SetItemVisibility();
			}
		}
	}

	/**
	 * Image picking is handed to the host, where 15 means avatar and 16 means cover. The window
	 * animation then switches to DialogAnimationHold.
	 */
	private final View.OnClickListener profileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.profile_edit_avatar_btn:
					((POPdiary) context).selectedProfileImage(15);
					break;
				case R.id.profile_edit_cover_btn:
					((POPdiary) context).selectedProfileImage(16);
					break;
			}
			getWindow().setWindowAnimations(R.style.DialogAnimationHold);
		}
	};

	private final View.OnClickListener mPagerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.profile_coverfilter_picker:
					// Only filterColor is updated here, from getSColor when the picker is
					// dismissed. The hex label, panel and cover views are passed to the picker
					// itself.
					ColorPickerDialog colorPicker = new ColorPickerDialog(context, filterColor, p_hex, p_panel, p_cover);
					colorPicker.setOnDismissListener(dialogInterface -> filterColor = colorPicker.getSColor());
					colorPicker.show();
					break;
				// Save and close both dismiss the dialog and differ only in the isOK value that
				// SetProfileData will see.
				case R.id.profile_edit_save:
					isOK = true;
					dismiss();
					break;
				case R.id.profile_edit_close:
					isOK = false;
					dismiss();
					break;
				// Each row's container toggles its checkbox, so a tap anywhere on the row flips
				// it.
				case R.id.profile_check_avatar:
					p_check_avatar.setChecked(!p_check_avatar.isChecked());
					break;
				case R.id.profile_check_account:
					p_check_account.setChecked(!p_check_account.isChecked());
					break;
				case R.id.profile_check_today:
					p_check_today.setChecked(!p_check_today.isChecked());
					break;
				case R.id.profile_check_moto:
					p_check_moto.setChecked(!p_check_moto.isChecked());
					break;
				case R.id.profile_check_memo:
					p_check_memo.setChecked(!p_check_memo.isChecked());
					break;
				case R.id.profile_check_month:
					p_check_month.setChecked(!p_check_month.isChecked());
					break;
			}
		}
	};

	@Override
	public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		if(scrollY >= scrollyToShow){
			if (!mIsToolbarVisible) {
				startAlphaAnimation(toolbar, 400, View.VISIBLE);
				mIsToolbarVisible = true;
			}

		}else{
			if (mIsToolbarVisible) {
				startAlphaAnimation(toolbar, 400, View.INVISIBLE);
				mIsToolbarVisible = false;
			}
		}
	}

	private void startAlphaAnimation(View v, long duration, int visibility) {
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		// The view's visibility is never changed. Fill-after keeps the final alpha, and the
		// visibility argument only picks the fade direction and the tint.
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
		// Only in the light theme, the save, close and title tint switches to tintColor when the
		// toolbar shows and to white_t90 when it hides.
		if (ThemeUtils.isLightTheme(getContext())) {
			if(visibility == View.VISIBLE){
				//回復文字顏色
				setToolbarTintColor(R.color.tintColor);
			}else{
				setToolbarTintColor(R.color.white_t90);
			}
		}
	}

	private void setToolbarTintColor(int resId) {
		p_save.setColorFilter(ContextCompat.getColor(context, resId), PorterDuff.Mode.SRC_IN);
		p_close.setColorFilter(ContextCompat.getColor(context, resId), PorterDuff.Mode.SRC_IN);
		p_title.setTextColor(ContextCompat.getColor(context, resId));
	}

	/**
	 * A full-size detector view is added over the content. When the keyboard hides, focus moves to
	 * editLayout, so it leaves the text field being edited.
	 */
	private void setupSoftKeyboardDetector() {
		SoftKeyboardDetector softKeyboardDetector = new SoftKeyboardDetector(context);
		addContentView(
				softKeyboardDetector,
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		// 键盘显示/隐藏监听
		softKeyboardDetector.setOnShownKeyboard(() -> {
			//键盘显示
		});
		softKeyboardDetector.setOnHiddenKeyboard(() -> editLayout.requestFocus());
	}
	
}
