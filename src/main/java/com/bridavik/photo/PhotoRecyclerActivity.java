/*
 * Hosts one PhotoRecyclerFragment, tagged "photoRecycler", in the photo_view container and routes
 * toolbar clicks, span-menu choices and returned results to it. The "mode" intent extra chooses
 * between the photo toolbar (0) and a dashboard toolbar (any other value). The span menu works in
 * two steps: downTopAnimation slides photoView down and shows the tabs, then a tab choice records
 * a code in upTopNo. After 400 ms, upTopAnimation slides photoView back and passes that code to
 * the fragment. Results from the diary editor set update flags and refresh the fragment, and
 * backAction returns those flags to the caller.
 */
package com.bridavik.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.map.MapDiaryActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PhotoRecyclerActivity extends BaseActivity {
    private FrameLayout photoView;
    private View frontView;
    private View menuView;

    private RelativeLayout photo_toolbar;
    private RelativeLayout dashboard_toolbar;
    private TextView dashboard_title;
    private TextView dashboard_count;
    private ImageView dashboard_sort;
    private ImageView dashboard_checker;

    private RelativeLayout tabCenter;
    private TextView tabLeftTxt;
    private TextView tabRightTxt;
    private TextView tabCenterTxt;
    private ImageView tabLeftInd;
    private ImageView tabRightInd;
    private ImageView tabCenterInd;

    /**
     * Current year and 1-based month, used only as the starting page for the fragment.
     */
    private int yy, mm;
    /**
     * Set true only at the end of the slide-down and false at the end of the slide-up, so it stays
     * false while either animation is running.
     */
    private boolean menuOpen = false;
    /**
     * Pending span code for the fragment: 28, 24 or 25 for spans 1, 2 or 3; 0 means nothing is
     * passed when the menu closes.
     */
    private int upTopNo = 0;
    /**
     * 0 selects the photo toolbar; every other value selects the dashboard toolbar, and 1 also
     * picks the profile_53 title.
     */
    private int mode = 0;
    private int photoSpan = 2;
    /**
     * Starts from the shared Utils.isReverseOrder flag, but later toggles change only this copy.
     */
    private boolean isReverseDashboard = Utils.isReverseOrder;
    private boolean isEditDashboard = false;
    private boolean isUpdateView, isUpdateCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the theme is applied before setContentView, the views must be found
        // before initUI uses them, and initUI must read mode before the fragment is created with
        // it.
        initView();
        initDate();
        findViews();
        initUI();

        photoRecyclerFragmentReplace(yy, mm, mode);
        backPressedCallback();
    }

    private void initView() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.photo_recycler_activity);
        getWindow().setStatusBarColor(ThemeUtils.getThemeDarkenColor(this));
    }

    private void initDate() {
        GregorianCalendar gcNow = new GregorianCalendar();
        yy = gcNow.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March gives 2 + 1 = 3.
        mm = gcNow.get(Calendar.MONTH) + 1;
    }

    private void findViews() {
        photoView = (FrameLayout) this.findViewById(R.id.photo_view);
        frontView = this.findViewById(R.id.photo_front);
        menuView = this.findViewById(R.id.photo_menu);

        photo_toolbar = (RelativeLayout) this.findViewById(R.id.photo_recycler_toolbar);
        dashboard_toolbar = (RelativeLayout) this.findViewById(R.id.dashboard_toolbar);

        dashboard_title = (TextView) this.findViewById(R.id.dashboard_title);
        dashboard_count = (TextView) this.findViewById(R.id.dashboard_count);
        dashboard_sort = (ImageView) this.findViewById(R.id.dashboard_sort);
        dashboard_checker = (ImageView) this.findViewById(R.id.dashboard_jump);

        tabCenter = (RelativeLayout) this.findViewById(R.id.tab_center);
        tabLeftTxt = (TextView) this.findViewById(R.id.tab_left_text);
        tabRightTxt = (TextView) this.findViewById(R.id.tab_right_text);
        tabCenterTxt = (TextView) this.findViewById(R.id.tab_center_text);
        tabLeftInd = (ImageView) this.findViewById(R.id.tab_left_ind);
        tabRightInd = (ImageView) this.findViewById(R.id.tab_right_ind);
        tabCenterInd = (ImageView) this.findViewById(R.id.tab_center_ind);
    }

    private void initUI() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 0);

        // In photo mode the span tab indicators get their theme color; dashboard modes hide
        // action_menu, so the span menu cannot be opened there.
        if (mode == 0) {
            photo_toolbar.setVisibility(View.VISIBLE);
            dashboard_toolbar.setVisibility(View.GONE);
            setIndicatorColor();
        } else {
            photo_toolbar.setVisibility(View.GONE);
            dashboard_toolbar.setVisibility(View.VISIBLE);
            this.findViewById(R.id.action_menu).setVisibility(View.GONE);

            dashboard_title.setText(getString(mode == 1 ? R.string.profile_53 : R.string.profile_62));

            // The count arrives as a ready-made string from the caller and is shown unchanged.
            dashboard_count.setText(intent.getStringExtra("count"));
            dashboard_checker.setImageResource(R.drawable.ic_action_jump_s);
            dashboard_sort.setSelected(isReverseDashboard);

            ThemeUtils.buttonColorFilter(this, dashboard_sort, dashboard_checker);
        }

        // frontView is a touch layer that closes the open menu (see outsideListener).
        frontView.setOnTouchListener(outsideListener);
    }

    private void photoRecyclerFragmentReplace(int y, int m, int mode) {
        PhotoRecyclerFragment photoRecyclerFragment = PhotoRecyclerFragment
                .newInstance(y, m, mode);
        // Replacing under the fixed tag "photoRecycler" lets every other method find this fragment
        // by that tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.photo_view, photoRecyclerFragment, "photoRecycler")
                .commit();
    }

    public TextView getCurrent() {
        return (TextView) findViewById(R.id.photo_current);
    }

    public void actionItemClick(View v) {
        // Clicks arriving too soon after the previous one are dropped, which also stops a second
        // menu animation from starting mid-slide.
        if (!Utils.clickInterval()) {
            return;
        }

        switch (v.getId()) {
            case R.id.action_menu:
                if (!menuOpen) {
                    downTopAnimation();
                } else {
                    upTopAnimation();
                }
                break;
            case R.id.action_nav:
                backAction();
                break;
            case R.id.dashboard_jump:
                // The edit flag flips even when the fragment is not attached; the fragment then
                // gets the new state only if it is added.
                isEditDashboard = !isEditDashboard;
                dashboard_checker.setSelected(isEditDashboard);
                PhotoRecyclerFragment photoRecyclerFragment =
                        (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
                if (photoRecyclerFragment != null && photoRecyclerFragment.isAdded()) {
                    photoRecyclerFragment.setPhotoEdit(isEditDashboard);
                }
                break;
            case R.id.dashboard_sort:
                isReverseDashboard = !isReverseDashboard;
                dashboard_sort.setSelected(isReverseDashboard);
                reverseDashboardRecycler();
                break;
            // The fragment receives 1 for previous, 0 for current and 2 for next.
            case R.id.photo_prev:
                photoRecyclerActionItemClick(1);
                break;
            case R.id.photo_current:
                photoRecyclerActionItemClick(0);
                break;
            case R.id.photo_next:
                photoRecyclerActionItemClick(2);
                break;
        }
    }

    private void photoRecyclerActionItemClick(int i) {
        PhotoRecyclerFragment photoRecyclerFragment =
                (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
        if (photoRecyclerFragment != null) {
            photoRecyclerFragment.actionItemClick(i);
        }
    }

    public void DashboardDiaryItemClick(Diary aDiary) {
        // The diary is passed through the shared static list rather than the intent, so position 0
        // in the extras is its index in that one-element list.
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(aDiary);

        Intent intent = new Intent(PhotoRecyclerActivity.this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        // Request code 9001 is the only one whose result data onActivityResult reads.
        Utils.callActivityForResult(PhotoRecyclerActivity.this, intent, 9001, R.anim.p_fade_in);
    }

    public void menuItemClick(View v) {
        if (!Utils.clickInterval()) {
            return;
        }

        switch (v.getId()) {
            // If the tapped tab already matches photoSpan, upTopNo keeps the 0 set by
            // downTopAnimation. For example, tapping the centre tab while the span is 2 closes the
            // menu without telling the fragment anything.
            case R.id.tab_left:
                if (photoSpan != 1) {
                    photoSpan = 1;
                    upTopNo = 28;
                }
                break;
            case R.id.tab_center:
                if (photoSpan != 2) {
                    photoSpan = 2;
                    upTopNo = 24;
                }
                break;
            case R.id.tab_right:
                if (photoSpan != 3) {
                    photoSpan = 3;
                    upTopNo = 25;
                }
                break;
        }
        // Runs for every tab, changed or not, so any tap closes the menu after the delay.
        alphaUpTopAnimation();
    }

    public void photoRecyclerMenuAction(int upTopNo) {
        PhotoRecyclerFragment photo_fragment =
                (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
        if (photo_fragment != null) {
            photo_fragment.menuItemClick(upTopNo);
        }
    }

    public void mapItemClick(String locationStr) {
        Intent intent = new Intent(PhotoRecyclerActivity.this, MapDiaryActivity.class);
        intent.putExtra("locationStr", locationStr);
        // Request code 9000 has no result handling of its own; onActivityResult only clears the
        // lock state for it.
        Utils.callActivityForResult(PhotoRecyclerActivity.this, intent, 9000, R.anim.n_fade_in);
    }

    private void downTopAnimation() {
        // Clears any earlier choice, so closing the menu without picking a new span does nothing
        // in upTopAnimation.
        upTopNo = 0;
        frontView.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, getResources().getDimension(R.dimen.dimen_48));
        anim.setDuration(400);
        // Fill-after keeps photoView shifted down by dimen_48 until upTopAnimation moves it back.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabLeftTxt.setText(getString(R.string.menu_14));
                tabCenterTxt.setText(getString(R.string.menu_15));
                tabRightTxt.setText(getString(R.string.menu_16));

                // The highlighted tab comes from the stored preference rather than the field, and
                // a stored 4 is shown as the left tab (span 1).
                photoSpan = Utils.pref.getInt("photoSpan", 2);
                if (photoSpan == 4) {
                    photoSpan = 1;
                }

                switch (photoSpan) {
                    case 1:
                        setViewTextColor(tabLeftTxt, tabCenterTxt, tabRightTxt);
                        setViewVisibility(tabLeftInd, tabCenterInd, tabRightInd);
                        break;
                    case 2:
                        setViewTextColor(tabCenterTxt, tabLeftTxt, tabRightTxt);
                        setViewVisibility(tabCenterInd, tabLeftInd, tabRightInd);
                        break;
                    case 3:
                        setViewTextColor(tabRightTxt, tabLeftTxt, tabCenterTxt);
                        setViewVisibility(tabRightInd, tabCenterInd, tabLeftInd);
                        break;
                }

                tabCenter.setVisibility(View.VISIBLE);

                // The menu fades in only after the slide-down has finished.
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(alphaAnimation);

                menuOpen = true;
            }
        });

        photoView.startAnimation(anim);
    }

    private void alphaUpTopAnimation() {
        // Delays the close by 400 ms after a tab tap before sliding back.
        new Handler().postDelayed(this::upTopAnimation, 400);
    }

    private void upTopAnimation() {
        float top = getResources().getDimension(R.dimen.dimen_48);

        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);

        menuView.setVisibility(View.GONE);
        menuView.setAnimation(alphaAnimation);

        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, top, Animation.ABSOLUTE, 0f);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The fragment is told about the new span only after the slide-up finishes. Any
                // upTopNo other than 28, 24 or 25 is ignored.
                anim.setFillAfter(false);
                menuOpen = false;
                frontView.setVisibility(View.GONE);

                switch (upTopNo) {
                    case 28:
                        photoRecyclerMenuAction(28);
                        break;
                    case 24:
                        photoRecyclerMenuAction(24);
                        break;
                    case 25:
                        photoRecyclerMenuAction(25);
                        break;
                }
            }
        });

        photoView.startAnimation(anim);
    }

    private void setIndicatorColor() {
        // Light themes use tintColor for the indicators and dark themes use tint_white.
        int indicatorColor = ThemeUtils.isLightTheme(this) ?
                R.color.tintColor : R.color.tint_white;

        tabLeftInd.setBackgroundResource(indicatorColor);
        tabCenterInd.setBackgroundResource(indicatorColor);
        tabRightInd.setBackgroundResource(indicatorColor);
    }

    /**
     * The first view is the selected tab and gets full color; the other two get the 60% variant.
     * The third may be null.
     */
    private void setViewTextColor(TextView selectedTextView,
                                  TextView otherTextView1, TextView otherTextView2) {
        if (ThemeUtils.isLightTheme(this)) {
            selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.tintColor));
            otherTextView1.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
            if (otherTextView2 != null)
                otherTextView2.setTextColor(ContextCompat.getColor(this, R.color.tintColor_t60));
        } else {
            selectedTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            otherTextView1.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
            if (otherTextView2 != null)
                otherTextView2.setTextColor(ContextCompat.getColor(this, R.color.white_t60));
        }
    }

    /**
     * Shows the first indicator and hides the others; the third may be null.
     */
    private void setViewVisibility(View ind1, View ind2, View ind3) {
        ind1.setVisibility(View.VISIBLE);
        ind2.setVisibility(View.GONE);
        if (ind3 != null)
            ind3.setVisibility(View.GONE);
    }

    private void UpdatePhotoRecycler() {
        final PhotoRecyclerFragment photo_fragment =
                (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
        if (photo_fragment != null && photo_fragment.isAdded()) {
            // Fragments in nMode 0 or 10 reload the month they show, in normal order. Other modes
            // reload with year and month -1 and the dashboard sort order.
            if (photo_fragment.getnMode() == 0 || photo_fragment.getnMode() == 10) {
                photo_fragment.swapData(photo_fragment.getnYear(), photo_fragment.getnMonth(), false);
            } else {
                photo_fragment.swapData(-1, -1, isReverseDashboard);
            }

        }
    }

    private void reversePhotoRecycler() {
        final PhotoRecyclerFragment photo_fragment =
                (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
        if (photo_fragment != null && photo_fragment.isAdded()) {
            // Only fragments in nMode 1 or 10 reverse in place. For other modes the toggle changes
            // only the icon and the flag that the next swapData uses.
            if (photo_fragment.getnMode() == 1 || photo_fragment.getnMode() == 10) {
                photo_fragment.reverseData();
            }
        }
    }

    private void UpdateMapRecycler() {
        final PhotoRecyclerFragment map_fragment
                = (PhotoRecyclerFragment) getSupportFragmentManager().findFragmentByTag("photoRecycler");
        if (map_fragment != null && map_fragment.isAdded()) {
            // Differs from UpdatePhotoRecycler: here nMode 0 or 1 keeps the year and month, and
            // every other nMode (10 included) reloads with -1, -1.
            if (map_fragment.getnMode() == 0 || map_fragment.getnMode() == 1) {
                map_fragment.swapData(map_fragment.getnYear(), map_fragment.getnMonth(), false);
            } else {
                map_fragment.swapData(-1, -1, isReverseDashboard);
            }
        }
    }

    private void UpdateDashboardRecycler() {
        // Mode 1 refreshes through UpdatePhotoRecycler; every other mode, 0 included, goes through
        // UpdateMapRecycler.
        if (mode == 1) {
            UpdatePhotoRecycler();
        } else {
            UpdateMapRecycler();
        }
    }

    private void reverseDashboardRecycler() {
        // Reversal is attempted only when the activity's own mode and the fragment's nMode are
        // both 1 or 10.
        if (mode == 1 || mode == 10) {
            reversePhotoRecycler();
        }
    }

    /**
     * Acts only on ACTION_DOWN while the menu is open. It returns false, so the touch is not
     * consumed.
     */
    private View.OnTouchListener outsideListener = (v, event) -> {
        if (!Utils.clickInterval()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (menuOpen) {
                    upTopAnimation();
                }
                break;
        }
        return false;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing extra counts as true. For example, a RESULT_OK result with no
                    // isUpdateView extra still refreshes. isUpdateCategory is checked only when
                    // isUpdateView is explicitly false.
                    if (data.getBooleanExtra("isUpdateView", true)) {
                        isUpdateView = true;
                        UpdateDashboardRecycler();
                    } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                        isUpdateCategory = true;
                    }
                }
            }
        }

        // Cleared after every result, whatever the request code or result code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the shared lock-state check each time the activity comes back to the foreground.
        Utils.onResumeLockState(this);
    }

    private void backPressedCallback() {
        // The callback is created enabled, so system back takes the same path as the nav button.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        backAction();
                    }
                }
        );
    }

    private void backAction() {
        setIntent();
        // setIntent runs first so the result is set before the activity finishes.
        finish();
    }

    private void setIntent() {
        // The launching intent is returned with both flags added. If neither flag was set, no
        // result is set and the caller gets the default RESULT_CANCELED.
        if (isUpdateView || isUpdateCategory) {
            final Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, intent);
        }
    }
}
