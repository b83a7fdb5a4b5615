/*
 * Runs the emotion list screen: it inflates a themed layout, attaches one EmotionFragment under
 * the tag "emotion", and sends toolbar, checked-toolbar and tab-menu clicks to that fragment. A
 * slide-down menu picks one of three chart modes, saved as the "emotionTab" preference, and the
 * pick is applied only after the closing animation ends. Child screens are started for result with
 * request codes 9001 and 9004, and their outcomes are gathered into three update flags that go
 * back to the caller when the screen finishes. Back presses unwind in order: open menu, editor
 * mode, checked mode, then finish.
 */
package com.bridavik.emotion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.list.GroupActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class EmotionActivity extends BaseActivity {
	private FrameLayout emotionView;
	private View frontView;
	private View menuView;
	private TextView action_title, checked_title;
	private ImageView action_item_01, action_item_02, action_item_03;
	private ImageView checked_all, checked_visible, checked_hide;
	private RelativeLayout checked_toolbar;
	private TextView tabLeftTxt, tabRightTxt, tabCenterTxt;
	private ImageView tabLeftInd, tabRightInd, tabCenterInd;

	/**
	 * Last emotion clicked in the list; emotionItemClick stores even a null argument here, but
	 * only a non-null one opens the group screen.
	 */
	private Emotion eEmotion = new Emotion();
	/**
	 * Current chart mode: 0 is the left tab, 1 the center tab, 2 the right tab. It starts at 1 and
	 * is then overwritten from the saved preference in findViews.
	 */
	private int emotionChartNo = 1;
	/**
	 * Set true only when the opening slide ends and false only when the closing slide ends, so
	 * taps during an animation still see the previous state.
	 */
	private boolean menuOpen = false;
	// 14: left tab, 15: center tab, 16: right tab, 0: none
	private int upTopNo;
	/**
	 * These three flags only ever go from false to true; setIntent copies them into the result
	 * when the screen finishes.
	 */
	private boolean isUpdateEmotion;
	private boolean isUpdateView;
	private boolean isUpdateCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.initView(this, R.layout.emotion_activity);
		// findViews must run before initUI, which dereferences the fields it fills.
		findViews();
		initUI();
		// Adds the fragment only if none is registered under "emotion" yet, so a fragment restored
		// by the fragment manager is reused rather than stacked.
		emotionFragmentReplace();
		backPressedCallback();
	}

	private void findViews() {
		emotionView = findViewById(R.id.emotion_view);
		frontView = findViewById(R.id.emotion_front);
		menuView = findViewById(R.id.emotion_menu);

		// Action Toolbar & checkedToolbar
		action_title = findViewById(R.id.action_title);
		action_item_01 = findViewById(R.id.action_item_01);
		action_item_02 = findViewById(R.id.action_item_02);
		action_item_03 = findViewById(R.id.action_item_03);

		checked_toolbar = findViewById(R.id.checked_toolbar);
		checked_title = findViewById(R.id.checked_title);
		checked_all = findViewById(R.id.checked_all);
		checked_visible = findViewById(R.id.checked_category);
		checked_hide = findViewById(R.id.checked_delete);

		// menu
		tabLeftTxt = findViewById(R.id.tab_left_text);
		tabRightTxt = findViewById(R.id.tab_right_text);
		tabCenterTxt = findViewById(R.id.tab_center_text);

		tabLeftInd = findViewById(R.id.tab_left_ind);
		tabRightInd = findViewById(R.id.tab_right_ind);
		tabCenterInd = findViewById(R.id.tab_center_ind);

		// Restores the last chosen chart tab, defaulting to 1 (center) when nothing is saved.
		emotionChartNo = Utils.pref.getInt("emotionTab", 1);
	}

	private void initUI() {
		action_title.setText(getString(R.string.title_38));
		action_item_01.setImageResource(R.drawable.ic_action_editor_s);
		action_item_02.setImageResource(R.drawable.ic_action_checker_n);
		action_item_03.setImageResource(R.drawable.ic_action_chart);
		action_item_03.setVisibility(View.VISIBLE);

		checked_hide.setImageResource(R.drawable.ic_action_hide);
		checked_visible.setImageResource(R.drawable.ic_action_visible_s);

		// The checked toolbar's tag button is not used on this screen.
		findViewById(R.id.checked_tag).setVisibility(View.GONE);

		tabLeftTxt.setText(getString(R.string.menu_35));
		tabCenterTxt.setText(getString(R.string.menu_36));
		tabRightTxt.setText(getString(R.string.menu_37));

		setIndicatorColor();

		// The front overlay catches touches outside the open menu and closes it.
		frontView.setOnTouchListener(outsideListener);
	}

	// fragment
	private void emotionFragmentReplace() {
		EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentByTag("emotion");

		if (emotionFragment == null) {
			emotionFragment = new EmotionFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.emotion_view, emotionFragment, "emotion")
					.commit();
		}
	}

	// activity response
	// 감정 수정
	public void editEmotionActivity(Emotion mEmotion) {
		// Passes the current name, icon and color so the editor opens prefilled; the reply returns
		// with request code 9004.
		Bundle b = new Bundle();
		b.putString("emotion_name", mEmotion.getEmotionName());
		b.putString("emotion_icon", mEmotion.getEmotionIcon());
		b.putString("emotion_color", mEmotion.getEmotionColor());

		Intent intent = new Intent(this, EditEmotion.class);
		intent.putExtras(b);
		Utils.callActivityForResult(this, intent, 9004, R.anim.slide_up_pager);
		// Keeps the edited object in shared state so onActivityResult can write the new name and
		// color back to it and save it through Utils.db.
		Utils.mEmotion = mEmotion;
	}

	// 감정 선택 토글 및 상태 체크
	public void setCheckedEmotionItemToggle(EmotionAdapter emotionAdapter, int position) {
		emotionAdapter.toggleSelection(position);

		int selectedCount = emotionAdapter.getSelectedCount();
		int itemCount = emotionAdapter.getItemCount();

		checked_title.setText(String.format(getString(R.string.title_59), selectedCount));
		// "All" shows as selected when every item but the default one, which can never be chosen, is selected.
		checked_all.setSelected(itemCount - 1 == selectedCount);
	}

	// 감정 go GroupActivity
	public void emotionItemClick(Emotion emotion) {
		eEmotion = emotion;
		if (eEmotion != null)
			startGroupList(eEmotion);
	}

	private void startGroupList(Emotion mEmotion) {
		Intent intent = new Intent(this, GroupActivity.class);
		// Mode 1 together with the emotion id tells the group screen which list to show; its reply
		// is handled under 9001.
		intent.putExtra("mode", 1);
		intent.putExtra("emotionId", mEmotion.getId());
		Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
	}

	// actionItemOnClick
	public void actionItemClick(View v) {
		// Utils.clickInterval gates every click; when it returns false the click is dropped.
		if (!Utils.clickInterval()) {
			return;
		}

		switch (v.getId()) {
		case R.id.action_nav:
			backAction();
			break;
		case R.id.action_item_01:
			EmotionFragment emotionFragment1 = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			// Flips the fragment's editor mode and mirrors it on the toolbar button. This assumes
			// the fragment is attached.
			emotionFragment1.setEmotionEditorMode(!emotionFragment1.getEmotionEditorMode());
			action_item_01.setSelected(!action_item_01.isSelected());
			break;
		case R.id.action_item_02:
			EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			// Editor mode is switched off before checked mode is toggled, and its button is
			// cleared with it.
			if (emotionFragment.getEmotionEditorMode()) {
				emotionFragment.setEmotionEditorMode(false);
				action_item_01.setSelected(false);
			}
			emotionFragment.setEmotionCheckedMode(!emotionFragment.getEmotionCheckedMode());
			windowVisibleAnimation(checked_toolbar, null);
			// Restarts the selection display at zero with "All" unselected each time this button
			// is pressed.
			checked_all.setSelected(false);
			checked_title.setText(String.format(getString(R.string.title_59), 0));
			break;
		case R.id.action_item_03:
			// chart
			Utils.callActivityForResult(this, new Intent(this, EmotionChartActivity.class), 9001,
					R.anim.p_fade_in);
			break;
		case R.id.action_menu:
			// The same button opens or closes the menu, depending on menuOpen.
			if (!menuOpen) {
				downTopAnimation();
			} else {
				upTopAnimation();
			}
			break;
		case R.id.floating_btn:
			Intent intent = new Intent(this, TagNAddActivity.class);
			intent.putExtra("memo_mode", 0);
			Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
			break;
		}
	}

	// Checked Action Bar
	public void checkedOnClick(View v) {
		if (!Utils.clickInterval()) {
			return;
		}

		switch (v.getId()) {
		case R.id.checked_close:
			OnCheckedListBackAction();
			break;
		case R.id.checked_all:
			EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			if (emotionFragment != null) {
				EmotionAdapter emotionAdapter = emotionFragment.getEmotionAdapter();
				int selectedCount = emotionAdapter.getSelectedCount();
				int itemCount = emotionAdapter.getItemCount();
				// Selects everything unless all selectable items (itemCount - 1) are already
				// selected. For example, with 6 items and 3 selected, 5 != 3 so all are selected;
				// with 5 selected they are all cleared.
				emotionAdapter.allSelection(itemCount - 1 != selectedCount);
				checked_title.setText(String.format(getString(R.string.title_59), emotionAdapter.getSelectedCount()));
				// The "All" state is flipped, not recomputed, so it relies on the previous toggle
				// matching the adapter.
				checked_all.setSelected(!checked_all.isSelected());
			}
			break;
		case R.id.checked_category:
			EmotionFragment emotionFragment2 = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			if (emotionFragment2 != null) {
				EmotionAdapter emotionAdapter = emotionFragment2.getEmotionAdapter();
				// The button state is flipped first and then applied to every icon, so the adapter
				// always receives the new state.
				checked_visible.setSelected(!checked_visible.isSelected());
				emotionAdapter.toggleAllIcons(checked_visible.isSelected());
				checked_title.setText(String.format(getString(R.string.title_59), emotionAdapter.getSelectedCount()));
			}
			break;
		case R.id.checked_delete:
			EmotionFragment emotionFragment3 = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			if (emotionFragment3 != null) {
				// Applies hiding to the current selection and then leaves checked mode.
				emotionFragment3.getEmotionAdapter().setHideIcons();
				OnCheckedListBackAction();
			}
			break;
		}
	}

	// menuitemclick
	public void menuItemClick(View v) {
		if (!Utils.clickInterval()) {
			return;
		}

		switch (v.getId()) {
		case R.id.tab_left:
			// Picking a different tab only records the choice and saves it; the fragment changes
			// later, in tabEmotionChart. Picking the current tab leaves upTopNo at 0.
			if (emotionChartNo != 0) {
				emotionChartNo = 0;
				upTopNo = 14;
				Utils.savePrefs("emotionTab", 0);
			}
			break;
		case R.id.tab_right:
			if (emotionChartNo != 2) {
				emotionChartNo = 2;
				upTopNo = 16;
				Utils.savePrefs("emotionTab", 2);
			}
			break;
		case R.id.tab_center:
			if (emotionChartNo != 1) {
				emotionChartNo = 1;
				upTopNo = 15;
				Utils.savePrefs("emotionTab", 1);
			}
			break;
		}

		// The menu closes 400 ms after any tab press, even when the tab did not change.
		alphaUpTopAnimation();
	}

	// animation
	private void downTopAnimation() {
		upTopNo = 0;

		// The overlay is shown before the slide so touches outside the menu are caught while it is
		// open.
		frontView.setVisibility(View.VISIBLE);
		// Slides the list down by dimen_48 over 400 ms; fill-after keeps it shifted so the menu
		// has room.
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, getResources().getDimension(R.dimen.dimen_48));
		anim.setDuration(400L);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Highlights the tab matching emotionChartNo: its text gets the strong color and
				// its indicator is the only one shown.
				switch (emotionChartNo) {
				case 0:
					setViewTextColor(tabLeftTxt, tabCenterTxt, tabRightTxt);
					setViewVisibility(tabLeftInd, tabCenterInd, tabRightInd);
					break;
				case 2:
					setViewTextColor(tabRightTxt, tabLeftTxt, tabCenterTxt);
					setViewVisibility(tabRightInd, tabCenterInd, tabLeftInd);
					break;
				case 1:
					setViewTextColor(tabCenterTxt, tabLeftTxt, tabRightTxt);
					setViewVisibility(tabCenterInd, tabLeftInd, tabRightInd);
					break;
				default:
					break;
				}

				// Fades the menu in only after the slide finishes, then marks it open.
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300L);
				menuView.setVisibility(View.VISIBLE);
				menuView.setAnimation(anim);
				menuOpen = true;
			}
		});
		emotionView.startAnimation(anim);
	}

	private void alphaUpTopAnimation() {
		// Posts upTopAnimation 400 ms later on the Looper of the calling thread.
		new Handler().postDelayed(this::upTopAnimation, 400L);
	}

	private void upTopAnimation() {
		Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(200L);
		// The menu is hidden at once while a 200 ms fade plays on it.
		menuView.setVisibility(View.GONE);
		menuView.setAnimation(alphaAnim);

		float Yaxis = getResources().getDimension(R.dimen.dimen_48);
		// Slides the list from dimen_48 back to 0 over 400 ms, undoing downTopAnimation.
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, Yaxis, Animation.ABSOLUTE, 0.0f);
		anim.setDuration(400L);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation arg0) {
				anim.setFillAfter(false);
				menuOpen = false;
				frontView.setVisibility(View.GONE);

				// Only codes 14 to 16 switch the chart; 0 means the menu closed without a new
				// choice.
				switch (upTopNo) {
				case 14:
				case 15:
				case 16:
					tabEmotionChart();
					break;
				default:
					break;
				}
			}
		});
		emotionView.startAnimation(anim);
	}

	private void tabEmotionChart() {
		// Maps upTopNo to a chart mode (14 to 0, 15 to 1, 16 to 2), sets that mode before
		// reloading data, and saves the mode again.
		EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentByTag("emotion");

		switch (upTopNo) {
		case 14:
			emotionFragment.setEmotionChartMode(0);
			emotionFragment.setData();
			emotionChartNo = 0;
			Utils.savePrefs("emotionTab", 0);
			break;
		case 15:
			emotionFragment.setEmotionChartMode(1);
			emotionFragment.setData();
			emotionChartNo = 1;
			Utils.savePrefs("emotionTab", 1);
			break;
		case 16:
			emotionFragment.setEmotionChartMode(2);
			emotionFragment.setData();
			emotionChartNo = 2;
			Utils.savePrefs("emotionTab", 2);
			break;
		}
	}

	private void setIndicatorColor() {
		int c;
		// Indicator bars use a tint color on light themes and white on dark ones.
		if (ThemeUtils.isLightTheme(this)) {
			c = R.color.tintColor;
		} else {
			c = R.color.tint_white;
		}

		tabLeftInd.setBackgroundResource(c);
		tabCenterInd.setBackgroundResource(c);
		tabRightInd.setBackgroundResource(c);
	}

	/**
	 * The first view is shown and the other two are removed from layout.
	 */
	private void setViewVisibility(View firstView, View secondView, View thirdView) {
		firstView.setVisibility(View.VISIBLE);
		secondView.setVisibility(View.GONE);
		thirdView.setVisibility(View.GONE);
	}

	/**
	 * The first text gets the full theme color and the others a second color resource; thirdTxt
	 * may be null and is then skipped.
	 */
	private void setViewTextColor(TextView firstTxt, TextView secondTxt, TextView thirdTxt) {
		if (ThemeUtils.isLightTheme(this)) {
			firstTxt.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
			secondTxt.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
			if (thirdTxt != null) {
				thirdTxt.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
			}
		} else {
			firstTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
			secondTxt.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
			if (thirdTxt != null) {
				thirdTxt.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
			}
		}
	}

	/**
	 * Runs the cross-fade and then the status-bar change for the same pair of views; either view
	 * may be null.
	 */
	private void windowVisibleAnimation(View show_view, View hide_view) {
		crossFadeVisibleAnimation(show_view, hide_view);
		windowVisibleAnimation2(show_view, hide_view);
	}

	private void windowVisibleAnimation2(View show_view, View hide_view) {
		// Showing the checked toolbar switches the status bar to a dark background color, and
		// hiding it restores the theme color.
		if (show_view == checked_toolbar) {
			// Status bar color change
			int statusBackColor = R.color.window_background_dark;
			ThemeUtils.customStatusBarColor(this, statusBackColor, false);
		}

		if (hide_view == checked_toolbar) {
			ThemeUtils.themeStatusBarColor(this);
		}
	}

	private void crossFadeVisibleAnimation(View show_view, View hide_view) {
		Animation show = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
		Animation hide = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);

		if (show_view != null) {
			show_view.setVisibility(View.VISIBLE);
			show_view.startAnimation(show);
			// The visibility toggle is reset every time the checked toolbar appears, matching the
			// fresh selection.
			if (show_view == checked_toolbar) {
				checked_visible.setSelected(false);
			}
		}

		if (hide_view != null) {
			hide_view.setVisibility(View.GONE);
			hide_view.startAnimation(hide);
		}
	}

	// update List View
	public void UpdateEmotionList() {
		EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentByTag("emotion");
		// Skips the update when the fragment is missing or not attached.
		if (emotionFragment != null && emotionFragment.isAdded()) {
			emotionFragment.updateEmotionList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 9001:
			if (resultCode == RESULT_OK && data != null) {
				// Both extras default to true when absent. For example, a reply with isUpdateView
				// false and no isUpdateCategory extra sets isUpdateCategory. A reply with no
				// isUpdateView extra refreshes the list.
				if (data.getBooleanExtra("isUpdateView", true)) {
					isUpdateView = true;
					UpdateEmotionList();
				} else {
					if (data.getBooleanExtra("isUpdateCategory", true)) {
						isUpdateCategory = true;
					}
				}
			}
			break;
		case 9004:
			if (resultCode == RESULT_OK && data != null) {
				// The edited name and color are written onto the object saved in
				// editEmotionActivity, stored, and then the shared reference is cleared. This only
				// happens if that object is still set.
				String eName = data.getStringExtra("emotion_name");
				String eColor = data.getStringExtra("emotion_color");

				if (Utils.mEmotion != null) {
					Utils.mEmotion.setEmotionName(eName);
					Utils.mEmotion.setEmotionColor(eColor);
					Utils.db.updateEmotion(Utils.mEmotion);

					EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager()
							.findFragmentByTag("emotion");
					if (emotionFragment != null) {
						// Refreshes the edited item in the list.
						emotionFragment.updateEmotionItem();
					}

					Utils.mEmotion = null;
					Utils.showToast(this, getString(R.string.diary_05));
					isUpdateEmotion = true;
				}
			}
			break;
		}

		// Cleared after every result, whatever the request code or result code.
		Utils.lockState2 = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Utils.onResumeLockState(this);
	}

	// OnBackPressed
	public void OnCheckedListBackAction() {
		EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager().findFragmentByTag("emotion");
		// Acts only while checked mode is on: it turns off check mode in the adapter, resets the
		// selection and fades the checked toolbar out.
		if (emotionFragment != null && emotionFragment.getEmotionCheckedMode()) {
			EmotionAdapter emotionAdapter = emotionFragment.getEmotionAdapter();

			emotionAdapter.setCheckList(false);
			emotionAdapter.defaultSelection();

			windowVisibleAnimation(null, checked_toolbar);
		}
	}

	private void backPressedCallback() {
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				backAction();
			}
		});
	}

	private void backAction() {
		if (menuOpen) {
			upTopAnimation();
		} else {
			EmotionFragment emotionFragment = (EmotionFragment) getSupportFragmentManager()
					.findFragmentByTag("emotion");
			// Editor mode is exited before checked mode, and the screen closes only when neither
			// is active.
			if (emotionFragment.getEmotionEditorMode()) {
				emotionFragment.setEmotionEditorMode(false);
				action_item_01.setSelected(false);
			} else if (emotionFragment.getEmotionCheckedMode()) {
				OnCheckedListBackAction();
			} else {
				setIntent();
				finish();
			}
		}
	}

	private void setIntent() {
		// A result is set only if something changed; otherwise the caller gets the default
		// cancelled result.
		if (isUpdateView || isUpdateCategory || isUpdateEmotion) {
			Intent intent = getIntent();
			intent.putExtra("isUpdateView", isUpdateView);
			intent.putExtra("isUpdateCategory", isUpdateCategory);
			intent.putExtra("isUpdateEmotion", isUpdateEmotion);
			setResult(RESULT_OK, intent);
		}
	}

	/**
	 * Closes the open menu on a touch down. It returns false in every case, so the touch is never
	 * consumed.
	 */
	private View.OnTouchListener outsideListener = (v, event) -> {
		if (!Utils.clickInterval()) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (menuOpen) {
				upTopAnimation();
			}
		}
		return false;
	};
}
