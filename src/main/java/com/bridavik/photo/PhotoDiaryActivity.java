/*
 * Hosts one photo-diary fragment, tagged "photoDiary", inside the photoDiary_view container, and
 * runs a slide-down menu above it. onCreate applies the theme and layout, records the current year
 * and month, binds the views, hooks the front overlay's touch listener, then shows or resumes the
 * fragment and registers the back handler. Opening the menu pauses the fragment and slides the
 * container down before fading the menu in. Closing reverses this and, when a menu item was
 * tapped, passes its stored code to the fragment once the slide ends. Tapping an entry opens the
 * tag screen, whose update flags are handed back in this activity's result.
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

import androidx.activity.OnBackPressedCallback;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class PhotoDiaryActivity extends BaseActivity {
    private FrameLayout photoDiaryView;
    private View frontView;
    private View menuView;
    /**
     * Becomes true only when the slide-down animation ends and false only when the slide-up ends,
     * so during either slide it still holds the old state.
     */
    private boolean menuOpen = false; //메뉴 상태

    /**
     * Bound crosswise to ids: 01 is menu_item_03, 02 is menu_item_04, 03 is menu_item_11, 04 is
     * menu_item_13.
     */
    private ImageView menuItem_04, menuItem_03, menuItem_02, menuItem_01;

    /**
     * mm is 1-based: Calendar.MONTH counts from 0, so March gives 2 and mm becomes 3.
     */
    private int yy, mm;
    /**
     * Set from request 9001's result and reported to the caller by setIntent when the activity
     * finishes.
     */
    private boolean isUpdateView, isUpdateCategory;
    private int upTopNo = 0; // 21, 22, 23: menu action to run after the menu closes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: setContentView in initView must run before findViews looks up views, and
        // initUI needs frontView already bound.
        initView();
        initDate();
        findViews();
        initUI();
        photoDiaryFragmentReplace();
        backPressedCallback();
    }

    /*초기 블럭*/
    private void initView() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.photodiary_activity);
        ThemeUtils.themeStatusBarColor(this);
    }

    private void initDate() {
        GregorianCalendar today = new GregorianCalendar();
        yy = today.get(Calendar.YEAR);
        mm = today.get(Calendar.MONTH)+1;
    }

    private void findViews() {
        photoDiaryView = findViewById(R.id.photoDiary_view);
        frontView = findViewById(R.id.photoDiary_front);
        menuView = findViewById(R.id.photoDiary_menu);
        menuItem_01 = findViewById(R.id.menu_item_03);
        menuItem_02 = findViewById(R.id.menu_item_04);
        menuItem_03 = findViewById(R.id.menu_item_11);
        menuItem_04 = findViewById(R.id.menu_item_13);
    }

    private void initUI() {
        frontView.setOnTouchListener(outsideListener);
    }

    /*fragment*/
    public void photoDiaryFragmentReplace() {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");

        // A fragment already attached under this tag, for example one restored by the fragment
        // manager, is resumed rather than replaced.
        if(fragment == null) photoDiaryFragmentReplace(yy, mm);
        else fragment.sResume();
    }

    public void photoDiaryFragmentReplace(int yy, int mm) {
        PhotoDiaryFragment photoDiaryFragment = PhotoDiaryFragment.newInstance(yy, mm);
        // The tag "photoDiary" is what every later findFragmentByTag lookup in this activity
        // depends on.
        getSupportFragmentManager().beginTransaction().replace(R.id.photoDiary_view,
                photoDiaryFragment, "photoDiary").commit();
    }

    public void photoDiarySResume() {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");
        if(fragment != null) fragment.sResume();
    }

    public void photoDiarySPause() {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");
        if(fragment != null) fragment.sPause();
    }

    public void photoDiaryPosition(int y) {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");
        if(fragment != null) fragment.SetPositionPhotoByDate(y);
    }

    public void PhotoDiaryItemClick(Diary aDiary) {
        // The shared static list is replaced with a one-element list, so position 0 in the extras
        // points at this entry.
        Utils.aDiaryArray = new ArrayList<>();
        Utils.aDiaryArray.add(aDiary);

        Intent intent = new Intent(this, TagNAddActivity.class);
        intent.putExtra("memo_mode", 1);
        intent.putExtra("position", 0);
        // Request code 9001 is the one onActivityResult checks.
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    /* 사진다이어리 메뉴 */
    public void photoDiaryMenuClick() {
        if (!menuOpen) downTopAnimation();
        else  upTopAnimation();
    }
    
    public void menuItemClick(View view) {
        // When Utils.clickInterval() returns false the tap is dropped and the menu stays open.
        if(!Utils.clickInterval()) return;
        int viewId = view.getId();
        
        // menu_item_11 maps to 22, menu_item_04 to 21 and menu_item_13 to 23; any other id keeps
        // the previous upTopNo, which is 0 after opening, so the menu closes with no action.
        if (viewId == R.id.menu_item_11) {
            upTopNo = 22;
        } else if (viewId == R.id.menu_item_04) {
            upTopNo = 21;
        } else if (viewId == R.id.menu_item_13) {
            upTopNo = 23;
        }
        // The menu closes 400 ms after the tap, and the chosen action runs only after the
        // following 400 ms slide-up.
        alphaUpTopAnimation();
    }

    public void photoDiaryMenuAction(int whichMenu) {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");
        if (fragment != null) fragment.menuItemClick(whichMenu);
    }

    public boolean isMenuOpen() { return menuOpen; }

    private void downTopAnimation() {
        // Cleared on every open so that closing by outside touch or back runs no leftover action.
        upTopNo = 0;
        frontView.setVisibility(View.VISIBLE);
        // The outside-touch and back paths resume the fragment after closing; the menu-item path
        // does not call photoDiarySResume.
        photoDiarySPause();
        // The container slides down by this many pixels, leaving room for the menu bar.
        float toY = getResources().getDimension(R.dimen.dimen_56);
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, toY);
        anim.setDuration(400);
        // fillAfter keeps the container drawn at the shifted position after the slide ends.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // In open mode the first item is hidden and the others get the grid, edit and
                // photo-view icons.
                menuItem_01.setVisibility(View.GONE);
                menuItem_02.setImageResource(R.drawable.ic_menu_grid);
                menuItem_03.setImageResource(R.drawable.ic_menu_edit);

                menuItem_04.setImageResource(R.drawable.ic_menu_photoview);
                menuItem_04.setVisibility(View.VISIBLE);

                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(anim);
                menuOpen = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        photoDiaryView.startAnimation(anim);
    }

    private void alphaUpTopAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(this::upTopAnimation, 400);
    }

    private void upTopAnimation() {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        // The menu is hidden at once and only fades out through the animation attached to it.
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(anim);

        // Starts from the same dimen_56 offset the slide-down left the container at and returns it
        // to 0.
        float fromY = getResources().getDimension(R.dimen.dimen_56);
        float toY = 0;
        TranslateAnimation anim2 = new TranslateAnimation(Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromY,
                Animation.ABSOLUTE, toY);
        anim2.setDuration(400);

        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {  }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim2.setFillAfter(false);
                menuOpen = false;
                frontView.setVisibility(View.GONE);

                // Only codes 21 to 23 reach the fragment; 0 closes the menu without an action.
                switch (upTopNo) {
                    case 21: photoDiaryMenuAction(21); break;
                    case 22: photoDiaryMenuAction(22); break;
                    case 23: photoDiaryMenuAction(23); break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {   }
        });
        photoDiaryView.startAnimation(anim2);
    }

    public void UpdatePhotoDiary() {
        PhotoDiaryFragment fragment = (PhotoDiaryFragment) getSupportFragmentManager().
                findFragmentByTag("photoDiary");
        if (fragment != null) fragment.SetPhotoDiary(1, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getBooleanExtra defaults to true, so a result missing "isUpdateView" is treated as a
        // view update. "isUpdateCategory" is read only when "isUpdateView" is explicitly false.
        if (requestCode == 9001 && resultCode == RESULT_OK) if (data != null) {
            if(data.getBooleanExtra("isUpdateView", true)) {
                isUpdateView = true;
                UpdatePhotoDiary();
            }
            else if(data.getBooleanExtra("isUpdateCategory", true))
                isUpdateCategory = true;
        }
        // Cleared after every result, whatever the request code or result code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    /* closes the menu when the area outside it is touched */
    private View.OnTouchListener outsideListener = (v, ev) -> {
        // When the interval check fails the touch is ignored, and false lets it pass on.
        if(!Utils.clickInterval()) return false;

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only a press while the menu is open closes it; presses on the overlay while it
                // is closed do nothing.
                if(menuOpen) {
                    upTopAnimation();
                    photoDiarySResume();
                }
                break;
        }
        return false; //리턴 false로 해야함
    };

    /* backPressed */
    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backAction();
            }
        });
    }

    public void backAction() {
        // With the menu open, back closes the menu and resumes the fragment, and does not finish.
        if(menuOpen) {
            upTopAnimation();
            photoDiarySResume();
        }
        else {
            // The result must be set before finish() for the caller to receive it.
            setIntent();
            finish();
        }
    }

    private void setIntent() {
        // When neither flag is set, setResult is not called here.
        if(isUpdateView || isUpdateCategory) {
            // The intent that started this activity is reused as the result data, with both flags
            // written onto it.
            Intent intent = getIntent();
            intent.putExtra("isUpdateView", isUpdateView);
            intent.putExtra("isUpdateCategory", isUpdateCategory);
            setResult(RESULT_OK, intent);
        }
    }
}
