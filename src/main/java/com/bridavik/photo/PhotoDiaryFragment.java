/*
 * Shows the photos attached to one month's diary entries as a looping, auto-scrolling pager, with
 * a collapsing header that describes the diary behind the current photo. SetPhotoDiary reads the
 * month's diaries from the database and flattens them into five parallel per-photo lists. It then
 * builds a PhotoPagerAdapter whose page count is maxValue when looping, and picks a start page. A
 * page-change listener maps each raw pager position back to a list index and redraws the header
 * through SetHeaderContent. App bar offset callbacks, the play/pause/transition buttons, dialogs
 * and lifecycle calls all switch auto-scroll through the shared isPagerAutoScroll flag. The fields
 * realPosition, prevRealPosition and the views SparseArray decide which Ken Burns image to pause,
 * resume or restart.
 */
package com.bridavik.photo;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bridavik.dialog.MonthPicker;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.RoundTextView;
import com.bridavik.lib.errorview.ErrorView;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.flaviofaria.kenburnsview.RandomTransitionGenerator;
import com.bridavik.lib.textspan.TextDecorator;
import com.bridavik.popdiary.R;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.sync.GoogleDriveUtils;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.HtmlUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;

/**
 * Implements the app bar offset listener so that collapsing the header drives both the overlay
 * title bar and the pager's auto-scroll.
 */
@SuppressWarnings("NullableProblems")
public class PhotoDiaryFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener {

    private View mask;
    /**
     * Chosen once by initTimeTypeface from the "timestampFont" preference, and used for the
     * rounded time spans drawn in the note text.
     */
    private Typeface timeTypeface;

    private NestedScrollView scroll;

    private CoordinatorLayout coordi;

    private Toolbar space;

    private AppBarLayout appbar;

    /**
     * The two gradients are swapped only when the header is fully collapsed; overlay is the bar
     * shown while collapsed.
     */
    private FrameLayout gradient, gradient2, overlay;

    private RelativeLayout toolbar;

    private ImageView line, nav, prev, next, play, pause, trans, menu, weather;

    private CircleImageView category, overlay_emoji, emoji;

    private ErrorView empty;

    private TextView current, title, note, date, dayCount, dayTotal, overlay_title;

    private RoundTextView time;

    /**
     * Its interval and duration factor are set from the Ken Burns mode, both in SetPhotoDiary and
     * in Trans.
     */
    private AutoScrollViewPager pager;

    private Animation zoomOn, nFadeIn;

    /**
     * Fade length in milliseconds for the overlay and toolbar swaps.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 250;

    /**
     * The overlay appears once the app bar has collapsed by at least this fraction of its scroll
     * range.
     */
    private static final float PERCENTAGE_TO_SHOW_APPBAR = 0.9f;

    /**
     * Auto-scroll stops as soon as the app bar has collapsed by this fraction or more.
     */
    private static final float PERCENTAGE_TO_HIDE_APPBAR = 0.1f;

    /**
     * Month currently shown, with month kept 1-based; both are -1 until onCreate sets them.
     */
    public int nYear = -1;
    public int nMonth = -1;

    /**
     * Page count reported by the adapter when looping; raw pages map to photos by modulo, so the
     * list appears to repeat in both directions.
     */
    int maxValue = 1000;
    /**
     * currentPosition and previousPosition are indexes into the per-photo lists; realPosition is
     * the raw pager position of the selected page; prevRealPosition is the raw position where a
     * Ken Burns image was last paused.
     */
    private int currentPosition, previousPosition, realPosition, prevRealPosition;

    private PhotoPagerAdapter adapter;

    private MonthPicker monthPicker;

    private PhotoDialog photoDialog;

    public static final String ARG_YEAR = "year";

    /**
     * isNoteView is true while the collapsed overlay is shown; isPagerAutoScroll tracks whether
     * the pager is scrolling now; isPlay caches the "isPhotoPlay" preference; is0pos is true after
     * a reload until the first page is instantiated.
     */
    private boolean isNoteView = false, isPagerAutoScroll = true, isPlay = true, isKenBurnsView, is0pos = false;

    public static final String ARG_MONTH = "month";

    /**
     * The five lists hold one entry per photo file that exists, so index i in each of them
     * describes the same photo, and a diary with several photos appears several times.
     */
    private ArrayList<Diary> diaryArray = new ArrayList<>();
    private ArrayList<String> photoArray = new ArrayList<>();
    private ArrayList<String> titleArray = new ArrayList<>();
    private ArrayList<String> dateArray = new ArrayList<>();
    private ArrayList<Integer> countArray = new ArrayList<>();

    /**
     * Stores year and month as arguments, which onCreate reads back.
     */
    public static PhotoDiaryFragment newInstance(int year, int month) {

        PhotoDiaryFragment fragment = new PhotoDiaryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fragment opens on the current month.
        if (getArguments() != null) {
            nYear = getArguments().getInt(ARG_YEAR);
            nMonth = getArguments().getInt(ARG_MONTH);
        } else {
            Calendar calendar = Calendar.getInstance();
            nYear = calendar.get(Calendar.YEAR);
            // months are kept 1-based here, Calendar.MONTH is 0-based
            nMonth = calendar.get(Calendar.MONTH) + 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photodiary_view, container, false);

        initUtils();

        nav = view.findViewById(R.id.pd_nav);
        menu = view.findViewById(R.id.pd_menu);
        current = view.findViewById(R.id.pd_current);
        prev = view.findViewById(R.id.pd_prev);
        next = view.findViewById(R.id.pd_next);

        play = view.findViewById(R.id.pd_play);
        pause = view.findViewById(R.id.pd_pause);
        trans = view.findViewById(R.id.pd_trans);

        emoji = view.findViewById(R.id.pd_emoji);
        title = view.findViewById(R.id.pd_title);
        note = view.findViewById(R.id.pd_note);
        date = view.findViewById(R.id.pd_date);
        dayCount = view.findViewById(R.id.pd_day_count);
        dayTotal = view.findViewById(R.id.pd_day_tcount);
        time =view.findViewById(R.id.pd_time);
        weather =view.findViewById(R.id.pd_weather);
        category = view.findViewById(R.id.pd_category);

        overlay_emoji = view.findViewById(R.id.pd_overlay_emoji);
        overlay_title = view.findViewById(R.id.pd_overlay_title);
        coordi = view.findViewById(R.id.pd_coordi);
        empty = view.findViewById(R.id.pd_empty);
        overlay = view.findViewById(R.id.pd_overlay);
        gradient = view.findViewById(R.id.pd_gradient);
        gradient2 = view.findViewById(R.id.pd_gradient2);
        space = view.findViewById(R.id.pd_space);
        scroll = view.findViewById(R.id.pd_scrollView);
        toolbar = view.findViewById(R.id.pd_toolbar);
        line = view.findViewById(R.id.pd_line);

        pager = view.findViewById(R.id.pd_pager);
        mask = view.findViewById(R.id.pd_mask);

        zoomOn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_on_popup);
        nFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.n_fade_in);

        appbar = view.findViewById(R.id.pd_appbar);
        // The app bar is as wide as the screen and 9/10 of that plus dimen_100 high; on a 1080 px
        // wide screen that is 972 px plus the dimension, matching the adapter's 9/10 image height.
        float apCoverWidth = getResources().getDisplayMetrics().widthPixels;
        float apCoverHeight = 9.0f * apCoverWidth / 10.0f + getResources().getDimensionPixelSize(R.dimen.dimen_100);
        CoordinatorLayout.LayoutParams apParams = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        apParams.width = (int) apCoverWidth;
        apParams.height = (int) apCoverHeight;

        // SetPhotoDiary does nothing until this is set, so it cannot run before the views above
        // are found.
        isOnCreateView = true;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the first load so the time spans in the first header's note already use it.
        initTimeTypeface();

        // Action 0 is the initial load, which also applies the saved play or pause state.
        SetPhotoDiary(0, 0);

        play.setOnClickListener(pClickListener);
        pause.setOnClickListener(pClickListener);
        trans.setOnClickListener(pClickListener);

        // Restores the saved transition mode and shows the matching icon.
        isKenBurnsView = Utils.pref.getBoolean("isKenBurnsView", false);
        if (isKenBurnsView) {
            trans.setImageResource(R.drawable.ic_trans_on);
        } else {
            trans.setImageResource(R.drawable.ic_trans_off);
        }

        initToolbarMonth();

        // From here on every collapse change reaches onOffsetChanged.
        appbar.addOnOffsetChangedListener(this);

        space.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(space);

        // A zero duration hides the overlay at once, since the header starts expanded.
        startAlphaAnimation(overlay, 0, View.GONE);

    }

    /**
     * Handles play, pause and transition buttons; all three are ignored while the month has one
     * photo or none.
     */
    View.OnClickListener pClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click is dropped whenever Utils.clickInterval() returns false.
            if (!Utils.clickInterval())
                return;
            if (photoArray.size() > 1) {
                // Re-reads the saved play state so play and pause act only when the choice really
                // changes, and the new choice is saved before the pager is switched.
                isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
                switch (view.getId()) {
                    case R.id.pd_play:
                        if (!isPlay) {
                            Utils.savePrefs("isPhotoPlay", true);
                            Play();
                        }
                        break;
                    case R.id.pd_pause:
                        if (isPlay) {
                            Utils.savePrefs("isPhotoPlay", false);
                            Pause();
                        }
                        break;
                    case R.id.pd_trans:
                        // The flipped mode is saved first, and Trans then applies it to the icon,
                        // timing and current image.
                        isKenBurnsView = !isKenBurnsView;
                        Utils.savePrefs("isKenBurnsView", isKenBurnsView);
                        Trans();
                        break;
                }
            }
        }
    };

    private boolean isOnCreateView = false;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // percentage runs from 0 when fully expanded to 1 when fully collapsed; an offset of -450
        // over a 500 px range gives 0.9, which shows the overlay.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        handleOverlayVisibility(percentage);
        handleAutoScroll(percentage);
    }

    /**
     * The isNoteView flag makes each direction act once per crossing of the 0.9 mark, rather than
     * on every offset callback.
     */
    private void handleOverlayVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_APPBAR) {
            if (!isNoteView) {
                // The overlay shows the emotion, or the category when emotions are disabled,
                // together with the title of the diary behind the current photo.
                Diary diary = diaryArray.get(currentPosition);

                if (Utils.isDisableEmotion) {
                    SetCategory(diary, overlay_emoji);
                } else {
                    SetEmotion(diary, overlay_emoji);
                }

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(getContext(), diary.getTitle())));
                stringBuilder.append(" ");
                // The white span covers the whole title plus its trailing space.
                stringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, stringBuilder.length(), 0);
                overlay_title.setText(stringBuilder);

                startAlphaAnimation(overlay, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(toolbar, ALPHA_ANIMATIONS_DURATION, View.GONE);
                isNoteView = true;
            }

            // Only a collapse of 99% or more shows the second gradient; between 90% and 99% the
            // first gradient stays.
            if (percentage >= 0.99){
                gradient.setVisibility(View.GONE);
                gradient2.setVisibility(View.VISIBLE);
            } else {
                gradient.setVisibility(View.VISIBLE);
                gradient2.setVisibility(View.GONE);
            }
        } else {
            // Dropping below 0.9 reverses the overlay and toolbar fades once and restores the
            // first gradient.
            if (isNoteView) {
                startAlphaAnimation(overlay, ALPHA_ANIMATIONS_DURATION, View.GONE);
                startAlphaAnimation(toolbar, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                isNoteView = false;

                gradient.setVisibility(View.VISIBLE);
                gradient2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops auto-scroll once the header is 10% collapsed, and restarts it when the header is
     * expanded again and the saved play choice is on; isPagerAutoScroll keeps each switch from
     * repeating.
     */
    private void handleAutoScroll(float percentage) {
        isPlay = Utils.pref.getBoolean("isPhotoPlay", true);

        if (percentage >= PERCENTAGE_TO_HIDE_APPBAR) {
            if (isPagerAutoScroll) {
                stopTransitionAutoScroll();
                // While collapsed the pager no longer stops auto-scroll when touched.
                pager.setStopScrollWhenTouch(false);
            }
        } else if (!isPagerAutoScroll && isPlay) {
            startTransitionAutoScroll();
            pager.setStopScrollWhenTouch(true);
        }
    }

    /**
     * Fades from 0 to 1 for VISIBLE and from 1 to 0 for any other visibility, which is applied to
     * the view before the animation starts; a duration of 0 just switches it.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);

        v.setVisibility(visibility);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Shows the month label and connects the month and navigation buttons.
     */
    private void initToolbarMonth() {
        current.setText(DateUtils.format(nYear, nMonth));
        current.setOnClickListener(mClickListener);
        prev.setOnClickListener(mClickListener);
        next.setOnClickListener(mClickListener);
        nav.setOnClickListener(tClickListener);
        menu.setOnClickListener(tClickListener);
    }

    /**
     * prev and next step one month and wrap the year: month 1 goes to month 12 of the year before,
     * and month 12 goes to month 1 of the next year.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Utils.clickInterval()) return;

            if (view == prev) {

                if (nMonth <= 1) {
                    nMonth = 12;
                    nYear -= 1;
                } else
                    nMonth -= 1;

                updatePhotoByDate(nYear, nMonth);
            } else if (view == next) {

                if (nMonth > 11) {
                    nMonth = 1;
                    nYear += 1;
                } else
                    nMonth += 1;

                updatePhotoByDate(nYear, nMonth);
            } else if (view == current) {
                // Auto-scroll is paused while the picker is open, and cancelling it resumes it.
                monthPicker = new MonthPicker(getActivity(), nYear, nMonth, cancelDateClickListener, setDateClickListener, 4);
                monthPicker.setOnCancelListener(dialog -> sResume());
                monthPicker.show();
                sPause();
            }
        }
    };

    /**
     * Both buttons delegate to the host, which this cast requires to be a PhotoDiaryActivity.
     */
    View.OnClickListener tClickListener = view -> {
        if (!Utils.clickInterval()) return;

        switch (view.getId()) {
            case R.id.pd_nav:
                ((PhotoDiaryActivity) getActivity()).backAction();
                break;
            case R.id.pd_menu:
                ((PhotoDiaryActivity) getActivity()).photoDiaryMenuClick();
                break;
        }
    };

    /**
     * Auto-scroll resumes only if the header is not collapsed, since the collapsed state keeps it
     * stopped.
     */
    private View.OnClickListener cancelDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isNoteView) {
                sResume();
            }
            monthPicker.dismiss();
        }
    };

    /**
     * The picker's selectedMonth is 0-based, so 2 becomes nMonth 3; the month is reloaded only
     * when year or month differs, otherwise auto-scroll just resumes as on cancel.
     */
    private View.OnClickListener setDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nMonth != (monthPicker.selectedMonth + 1) || nYear != monthPicker.selectedYear) {
                nYear = monthPicker.selectedYear;
                nMonth = monthPicker.selectedMonth + 1;

                updatePhotoByDate(nYear, nMonth);
            } else if (!isNoteView) {
                sResume();
            }
            monthPicker.dismiss();
        }
    };

    /**
     * Applies one color resource to the four toolbar icons and the month label; a
     * NullPointerException is swallowed and can leave the tints partly applied.
     */
    private void setToolbarIconTint(final int color) {
        try {
            ImageView[] imageViews = new ImageView[]{
                    prev, next, nav, menu
            };
            for (ImageView imageView : imageViews) {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), color), PorterDuff.Mode.SRC_IN);
            }
            current.setTextColor(ContextCompat.getColor(getActivity(), color));
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * With photos, the pager layout shows under a transparent toolbar with white icons; when
     * empty, the error view shows under a theme-colored toolbar tinted for a light or dark theme.
     */
    private void setEmptyView(boolean empty) {
        if (!empty) {
            coordi.setVisibility(View.VISIBLE);
            this.empty.setVisibility(View.GONE);
            gradient.setVisibility(View.VISIBLE);
            toolbar.setBackgroundResource(0);
            setToolbarIconTint(R.color.white);
        } else {
            coordi.setVisibility(View.GONE);
            this.empty.setVisibility(View.VISIBLE);
            gradient.setVisibility(View.GONE);
            toolbar.setBackgroundResource(ThemeUtils.getThemeColor(getContext()));
            setToolbarIconTint(ThemeUtils.isLightTheme(getContext()) ? R.color.tintColor : R.color.tint_white);
        }
    }

    /**
     * Preference value 1 picks Roboto and 2 picks serif; 0 and any other value use the app
     * typeface.
     */
    private void initTimeTypeface() {
        switch (Utils.pref.getInt("timestampFont", 0)) {
            case 1:
                timeTypeface = ResourcesCompat.getFont(getActivity(), R.font.roboto);
                break;
            case 2:
                timeTypeface = Typeface.SERIF;
                break;
            default:
                timeTypeface = Utils.appTypeface;
                break;
        }
    }

    /**
     * action selects the start behavior: 0 is the first load and applies the saved play state; 1
     * keeps the icons but leaves auto-scroll stopped; 2 follows a month change; 3 jumps to
     * position. It does nothing until the fragment is attached and its view is built.
     */
    public void SetPhotoDiary(int action, int position) {

        if (isAdded() && isOnCreateView) {

            ArrayList<Diary> dl = Utils.db.getAllDiaryPhotoList(nYear, nMonth);
            // With reverse order on, the photo lists are built from the reversed diary list.
            if (Utils.isReverseOrder) Collections.reverse(dl);

            getDiaryPhotoList(dl);

            if (!photoArray.isEmpty()) {

                setEmptyView(false);

                // Makes the first instantiated page redraw the header, because previousPosition
                // may still refer to the old lists.
                is0pos = true;
                // A new adapter is made for every load, and its constructor resets all four
                // position fields.
                adapter = new PhotoPagerAdapter(getActivity(), Glide.with(getActivity()));

                int acnt = photoArray.size();
                // One photo gets a plain one-page pager, because looping uses position % count.
                if (acnt > 1)
                    adapter.setInfiniteLoop(true);
                else
                    adapter.setInfiniteLoop(false);

                pager.setAdapter(adapter);

                ThemeUtils.photoMaskVisibility(mask);

                if (acnt > 1) {

                    if (isKenBurnsView) {
                        pager.setInterval(3900);
                        pager.setAutoScrollDurationFactor(12d);
                    } else {
                        pager.setInterval(2900);
                        pager.setAutoScrollDurationFactor(9d);
                    }

                    // Keeps up to two pages on each side instantiated, so their images stay
                    // registered in views.
                    pager.setOffscreenPageLimit(2);

                    // start near the middle of the looping range, on the first photo
                    switch (action) {
                        case 0:
                            // The start page is the multiple of the photo count nearest below the
                            // middle; with 3 photos, 500 - 500 % 3 = 498, and 498 % 3 = 0, the
                            // first photo.
                            pager.setCurrentItem(maxValue / 2 - (maxValue / 2) % acnt);
                            isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
                            if (isPlay) {
                                Play();
                            } else {
                                Pause();
                            }
                            break;

                        case 1:
                            pager.setCurrentItem(maxValue / 2 - (maxValue / 2) % acnt);
                            isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
                            if (isPlay) {
                                play.setImageResource(R.drawable.ic_play_on);
                                pause.setImageResource(R.drawable.ic_pause_off);
                                pager.setStopScrollWhenTouch(true);
                            } else {
                                play.setImageResource(R.drawable.ic_play_off);
                                pause.setImageResource(R.drawable.ic_pause_on);
                                pager.setStopScrollWhenTouch(false);
                            }
                            // Here auto-scroll is stopped whatever the icons show; only a later
                            // sResume or app bar offset callback starts it again.
                            stopTransitionAutoScroll();
                            break;

                        case 2:
                            pager.setCurrentItem(maxValue / 2 - (maxValue / 2) % acnt);
                            // While collapsed, the play state is left alone so scrolling stays
                            // stopped.
                            if (!isNoteView) {
                                isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
                                if (isPlay) Play();
                                else Pause();
                            }
                            break;

                        case 3:
                            // Adds the chosen index to the aligned start; with 3 photos and
                            // position 2, page 500 maps to index 2.
                            pager.setCurrentItem(maxValue / 2 - (maxValue / 2) % acnt + position);
                            if (!isNoteView) {
                                isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
                                if (isPlay) Play();
                                else Pause();
                            }
                            break;
                    }
                } else {
                    // A single photo cannot scroll, so both icons show as off.
                    play.setImageResource(R.drawable.ic_play_off);
                    pause.setImageResource(R.drawable.ic_pause_off);
                }

            } else {
                // An empty month stops scrolling and turns off looping on the previous adapter.
                setEmptyView(true);
                if (isPagerAutoScroll) {
                    stopTransitionAutoScroll();
                    if (adapter != null) {
                        adapter.setInfiniteLoop(false);
                    }
                }
            }

            // Removes the previous load's listener so only one listener reacts to page changes.
            if (pageChangeListener != null) {
                pager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the raw page to a list index; with 3 photos, raw page 499 gives index
                    // 1.
                    int itemPosition = adapter.getPosition(position);

                    currentPosition = itemPosition;

                    SetHeaderContent(currentPosition);

                    previousPosition = currentPosition;

                    // The page being left has its Ken Burns motion paused only while
                    // auto-scrolling.
                    KenBurnsView imageView = views.get(realPosition);
                    if (imageView != null) {
                        if (isPagerAutoScroll) {
                            imageView.pause();
                        }
                    }

                    // The new page animates only while auto-scrolling in Ken Burns mode; otherwise
                    // it is paused.
                    imageView = views.get(position);
                    if (imageView != null) {
                        if (isPagerAutoScroll && isKenBurnsView) {
                            imageView.resume();
                        } else {
                            imageView.pause();
                        }
                    }
                    // A jump of two or more pages from the last paused page resets
                    // prevRealPosition, so a later resume restarts the new page's motion instead
                    // of continuing it.
                    if (position <= prevRealPosition - 2 || position >= prevRealPosition + 2) {
                        prevRealPosition = 0;
                    }
                    realPosition = position;
                }

            };
            pager.addOnPageChangeListener(pageChangeListener);

        }
    }

    /**
     * Updates the month label and reloads with action 2.
     */
    private void updatePhotoByDate(int d, int m) {
        current.setText(DateUtils.format(d, m));
        SetPhotoDiary(2, 0);
    }

    /**
     * Redraws the month label and reloads with action 1.
     */
    public void updateDateFormat() {
        current.setText(DateUtils.format(nYear, nMonth));
        SetPhotoDiary(1, 0);
    }

    /**
     * Expects photoDialog to have been created by menuGrid; it closes the grid, takes its year and
     * month, and opens that month at the given index.
     */
    public void SetPositionPhotoByDate(int position) {

        if (photoDialog != null) {
            if (photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
        }

        nYear = photoDialog.getYear();
        nMonth = photoDialog.getMonth();

        current.setText(DateUtils.format(nYear, nMonth));

        SetPhotoDiary(3, position);
    }


    /**
     * Compares the Diary objects by reference; consecutive photos of one diary share the same
     * instance, so moving between them skips the redraw and only updates the counter.
     */
    private void SetHeaderContent(int position) {
        Diary od = null;

        if (!is0pos) {
            od = diaryArray.get(previousPosition);
        }
        Diary nd = diaryArray.get(position);

        String content = HtmlUtils.getDiaryHtml(nd);

        if (is0pos || nd != od) {

            // The diary's own color sets the header backgrounds.
            changeBackgroundColor(nd);

            // One typeface, from the diary's font setting, is used for title, note, date and time.
            Typeface t = getNoteTypeface(nd.getFont());
            title.setTypeface(t);
            note.setTypeface(t);
            date.setTypeface(t);

            time.setTitleTypeface(t);
            time.setTitleMargin(Utils.dp2px(12.0f), Utils.dp2px(4.0f), Utils.dp2px(12.0f), Utils.dp2px(4.0f));

            HtmlUtils.setHtmlTrim(title, nd.getTitle());
            title.startAnimation(nFadeIn);

            // The note is drawn with its time strings marked, colored by the diary's timestamp
            // color.
            setRDecoTimes(note, HtmlUtils.getNoteHtml(content, 1), nd.getTimestampColor());
            note.startAnimation(nFadeIn);

            date.setText(DateUtils.format(nd.getYear(), nd.getMonth(), nd.getDay(), false, true));

            time.setTitle(DateUtils.timeFormat(nd.getTime()));

            if (isAdded()) {
                // The weather drawable is looked up by the name stored on the diary.
                int resID = getResources().getIdentifier(nd.getWeather(), "drawable", getActivity().getPackageName());
                weather.setImageResource(resID);

                // With emotions disabled, the emoji slot shows the category and the category slot
                // shows the star.
                if (Utils.isDisableEmotion) {
                    SetCategory(nd, emoji);
                    SetStar(nd, category);
                } else {
                    SetEmotion(nd, emoji);
                    SetCategory(nd, category);
                }

            }
            emoji.startAnimation(zoomOn);

            // While collapsed, the overlay follows the new diary too.
            if (isNoteView) {
                if (Utils.isDisableEmotion) {
                    SetCategory(nd, overlay_emoji);
                } else {
                    SetEmotion(nd, overlay_emoji);
                }

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(HtmlUtils.trim(HtmlUtils.fromHtmls(getContext(), nd.getTitle())));
                stringBuilder.append(" ");
                overlay_title.setText(stringBuilder);
            }

        }

        // Shows "n / total": n is the photo's 1-based order within its diary, and total counts
        // that diary's existing files; a diary with three photos, one missing, shows 1 / 2 and
        // then 2 / 2.
        int totalCount = SetPhotoDayCount(nd);
        dayTotal.setText(" / " + (totalCount));
        int diaryCount = countArray.get(position);
        dayCount.setText(String.valueOf(diaryCount));

    }

    /**
     * Looks up the "_10" and "_30" color resources for the diary's color name; an empty name uses
     * Utils.COLOR_00C.
     */
    private void changeBackgroundColor(Diary nd) {
        String ccc = nd.getBgColor();
        if (TextUtils.isEmpty(ccc)) {
            ccc = Utils.COLOR_00C;
        }

        int resID_10 = getResources().getIdentifier(ccc + "_10", "color", getActivity().getPackageName());
        int resID_30 = getResources().getIdentifier(ccc + "_30", "color", getActivity().getPackageName());

        // The "_10" color fills the app bar and scroll background, and the "_30" color goes to the
        // divider line and the time stroke.
        int bgc = ContextCompat.getColor(getActivity(), resID_10);
        int dvc = ContextCompat.getColor(getActivity(), resID_30);

        appbar.setBackgroundColor(bgc);
        scroll.setBackgroundColor(bgc);
        line.setBackgroundColor(dvc);
        time.setStrokeColor(dvc);
    }

    private void transitionAnimation(View aView, View bView, int fromRGB, int toRGB) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromRGB, toRGB);
        colorAnimation.setDuration(350);
        colorAnimation.addUpdateListener(animator -> {
            aView.setBackgroundColor((int) animator.getAnimatedValue());
            bView.setBackgroundColor((int) animator.getAnimatedValue());
        });
        colorAnimation.start();
    }

    private String getTitleStr(Diary od) {
        String title;

        if (!TextUtils.isEmpty(od.getNotes())) {
            String[] notes = od.getNotes().split("\u3014\u2235\u3015");
            title = notes[0].trim();
        } else {
            title = od.getTitle().trim();
        }

        return title;
    }

    /**
     * An empty font or "Default" uses the app typeface; a named font is loaded from the font
     * directory and falls back to the app typeface when loading throws, while a missing file
     * leaves Typeface.DEFAULT.
     */
    private Typeface getNoteTypeface(String font) {

        Typeface t = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(font) && !font.equals("Default")) {
            File file = new File(PathUtils.DIRECTORY_FONT + font);
            if (file.exists()) {
                try {
                    t = Typeface.createFromFile(PathUtils.DIRECTORY_FONT + font);
                } catch (Exception e) {
                    t = Utils.appTypeface;
                }
            }
        } else {
            t = Utils.appTypeface;
        }
        return t;
    }

    private void setRDecoTimes(TextView view, String content, String color) {

        // An empty timestamp color uses the "timestamp_01" background. The outline color is looked
        // up as the chosen color name plus "b".
        String bgColor = TextUtils.isEmpty(color) ? "timestamp_01" : color;

        int resID_BG = getResources().getIdentifier(bgColor, "drawable", getActivity().getPackageName());

        int resID_ST = getResources().getIdentifier(bgColor + "b", "color", getActivity().getPackageName());

        goDecoTimes(view, content, resID_BG, resID_ST);
    }

    /**
     * Null content becomes empty, and time spans are built only when at least one time string
     * matches.
     */
    private void goDecoTimes(TextView view, String content, int bg, int st) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }

        ArrayList<String> pattern = getTimePattern(content);

        if (TextUtils.isEmpty(content) || pattern.isEmpty()) {
            setDecoSpannableString(view, content);
        } else {
            buildDecoTimes(view, content, pattern, bg, st);
        }
    }

    /**
     * Content that starts with "<html><body>" is parsed as HTML and trimmed before decorating;
     * anything else is set as plain text.
     */
    private void setDecoSpannableString(TextView view, String content) {
        if (content.startsWith("<html><body>")) {
            Spanned spanned = HtmlUtils.trim(HtmlUtils.fromHtml(getContext(), content));
            TextDecorator.decorate(view, new SpannableString(spanned)).build();
        } else {
            view.setText(content);
        }
    }

    /**
     * Each matched time string gets a rounded background span with the bg drawable, the st stroke
     * color and timeTypeface, in the HTML or plain text form.
     */
    private void buildDecoTimes(TextView view, String content, ArrayList<String> pattern, int bg, int st) {
        if (!pattern.isEmpty()) {
            if (content.startsWith("<html><body>")) {
                Spanned spanned = HtmlUtils.trim(HtmlUtils.fromHtml(getContext(), content));
                TextDecorator.decorate(view, new SpannableString(spanned))
                        .setSSRoundedTimeBackgroundSpan(pattern, bg, st, 15, timeTypeface).build();
            } else {
                TextDecorator.decorate(view, content)
                        .setRoundedTimeBackgroundSpan(pattern, bg, st, 15, timeTypeface).build();
            }

        } else {
            setDecoSpannableString(view, content);
        }

    }

    /**
     * Collects every full match of Utils.getTimePattern() in order, keeping duplicates; empty
     * content gives an empty list.
     */
    private ArrayList<String> getTimePattern(String content) {
        ArrayList<String> matches = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            Matcher mProcess = Utils.getTimePattern().matcher(content);

            while (mProcess.find()) {
                String key = mProcess.group(0);
                matches.add(key);
            }
        }
        return matches;
    }

    /**
     * Clears and rebuilds the five parallel lists, skipping empty photo names and files that do
     * not exist, so a diary with no existing photo adds nothing.
     */
    private void getDiaryPhotoList(ArrayList<Diary> dl) {

        diaryArray.clear();
        photoArray.clear();
        titleArray.clear();
        dateArray.clear();
        countArray.clear();

        if (!dl.isEmpty()) {

            int count;
            for (Diary nd : dl) {

                String[] photos = PathUtils.getDiaryPhotos(nd);
                // count numbers each diary's existing photos from 1, and restarts at 1 for the
                // next diary.
                count = 1;
                for (String photo : photos) {
                    if (!TextUtils.isEmpty(photo)) {
                        if (new File(PathUtils.DIRECTORY_PHOTO, photo).exists()) {
                            diaryArray.add(nd);
                            photoArray.add(photo);
                            titleArray.add(HtmlUtils.getTitleStr(getContext(), nd.getTitle()));
                            dateArray.add(DateUtils.format2(nd.getYear(), nd.getMonth(), nd.getDay()));
                            countArray.add(count);
                            count += 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * The category image is found by drawable name, drawn white over the category's solid color.
     */
    private void SetCategory(Diary nd, CircleImageView view) {
        Category c = Utils.db.getDiaryCategory(nd.getID());
        view.setImageResource(getResources().getIdentifier(c.getCategoryImage(), "drawable", getActivity().getPackageName()));
        view.setSolidColor(c.getCategoryColor());
        view.setColorFilter(ContextCompat.getColor(getContext(), R.color.white_background), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Both the icon and its background drawable are looked up by the names the emotion stores.
     */
    private void SetEmotion(Diary nd, ImageView view) {
        Emotion e = Utils.db.getDiaryEmotion(nd.getID());
        view.setImageResource(getResources().getIdentifier(e.getEmotionIcon(), "drawable", getActivity().getPackageName()));
        view.setBackgroundResource(getResources().getIdentifier(e.getEmotionColor(), "drawable", getActivity().getPackageName()));
    }

    /**
     * Resizes the view to 30 dp; a star value of "1" shows the yellow star, "2" the red one, and
     * any other value hides the view.
     */
    private void SetStar(Diary nd, CircleImageView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = Utils.dp2px(30.0f);
        params.height = Utils.dp2px(30.0f);
        view.setLayoutParams(params);

        switch (nd.getStar()) {
            case "1":
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.ic_list_star_y);
                break;
            case "2":
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.ic_list_star_r);
                break;
            default:
                view.setVisibility(View.GONE);
                break;
        }
    }

    // number of photos of the diary that exist on disk
    private int SetPhotoDayCount(Diary nd) {
        // Uses the same checks as getDiaryPhotoList, so the total equals the last count that diary
        // got in countArray.
        String[] photos = PathUtils.getDiaryPhotos(nd);
        int count = 0;
        for (String photo : photos) {
            if (!TextUtils.isEmpty(photo) && new File(PathUtils.DIRECTORY_PHOTO, photo).exists()) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Loads at the pager's size and center-cropped, with no disk or memory caching, so every load
     * decodes the file again; failures show the empty photo drawable.
     */
    @SuppressLint("CheckResult")
    private void setImageGlide(RequestManager glide, ImageView imageView, String imagePath, int width, int height) {

        glide.load(imagePath).apply(new RequestOptions()
                .override(width, height)
                .error(R.drawable.empty_photo_glide)
                .centerCrop())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);

    }

    /**
     * An inner class, so it reads photoArray, views and the fragment's flags directly; its
     * constructor resets the fragment's position fields for the new list.
     */
    public class PhotoPagerAdapter extends PagerAdapter {

        Context context;
        int width, height;
        RequestManager glide;
        boolean isInfiniteLoop;

        public PhotoPagerAdapter(Context context, RequestManager glide) {
            this.context = context;
            this.glide = glide;
            currentPosition = 0;
            previousPosition = 0;
            realPosition = 0;
            prevRealPosition = 0;
            width = getResources().getDisplayMetrics().widthPixels;
            // Images are requested at screen width and 9/10 of it, the photo area the app bar
            // reserves.
            height = width * 9 / 10;
            isInfiniteLoop = false;
        }

        // maps a pager position of the looping range to an index in photoArray
        private int getPosition(int position) {
            // Looping is turned on only for more than one photo, so the modulo never divides by
            // zero.
            return isInfiniteLoop ? position % getRealCount() : position;
        }

        public int getRealCount() {
            return photoArray.size();
        }

        @Override
        public int getCount() {
            // Looping pages number maxValue; otherwise one page per photo.
            return isInfiniteLoop ? maxValue : getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list index this raw page shows.
            final int p = getPosition(position);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.photo_pager_item, container, false);

            final KenBurnsView imv = view.findViewById(R.id.photopager_image);
            // Only the first page instantiated after a reload can start animated, and only in Ken
            // Burns mode while auto-scrolling.
            if (isPagerAutoScroll && isKenBurnsView && is0pos) {
                imv.resume();
            } else {
                imv.pause();
            }
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            // Each Ken Burns transition lasts 15000 ms with ease-in-out motion.
            RandomTransitionGenerator generator = new RandomTransitionGenerator(15000, interpolator);
            imv.setTransitionGenerator(generator);

            final String ph = photoArray.get(p);
            final String imagePath = PathUtils.DIRECTORY_PHOTO + ph;

            // A file missing on disk is downloaded from Google Drive first and loaded into this
            // page only if the download succeeds and the activity is still valid.
            if (PathUtils.fileExists(imagePath)) {
                setImageGlide(glide, imv, imagePath, width, height);
            } else {

                GoogleDriveUtils.GDriveDownload gDriveDownload = new GoogleDriveUtils.GDriveDownload(getContext(), ph) {
                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            if (Utils.isValidActivity(con)) {
                                setImageGlide(PhotoPagerAdapter.this.glide, imv, imagePath,
                                        PhotoPagerAdapter.this.width, PhotoPagerAdapter.this.height);
                            }
                        }
                    }
                };
                gDriveDownload.execute();
            }

            // The first page made after a reload draws the header for index 0 and records its raw
            // position; later changes come through onPageSelected.
            if (is0pos) {
                currentPosition = 0;
                SetHeaderContent(currentPosition);
                is0pos = false;
                realPosition = position;
            }

            container.addView(view);
            // Images are keyed by raw pager position, the same key destroyItem removes and the
            // listeners read.
            views.put(position, imv);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's root view is expected to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
            views.remove(position);
        }

        public boolean isInfiniteLoop() {
            return this.isInfiniteLoop;
        }

        public PhotoPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
            this.isInfiniteLoop = isInfiniteLoop;
            return this;
        }

        /**
         * Runs before isPagerAutoScroll is set back to true; it restarts the current image if the
         * page changed since the last pause, otherwise it continues it.
         */
        private void onTransitionResume() {
            if (!isPagerAutoScroll && isKenBurnsView) {
                KenBurnsView imageView = views.get(realPosition);
                if (imageView != null) {
                    if (realPosition != prevRealPosition) {
                        imageView.restart();
                    } else {
                        imageView.resume();
                    }
                }
            }
        }

        /**
         * Runs while isPagerAutoScroll is still true, and records where the motion stopped for
         * onTransitionResume.
         */
        private void onTransitionPause() {
            if (isPagerAutoScroll && isKenBurnsView) {
                KenBurnsView imageView = views.get(realPosition);
                if (imageView != null) {
                    imageView.pause();
                    prevRealPosition = realPosition;
                }
            }
        }
    }

    private SparseArray<KenBurnsView> views = new SparseArray<>();

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * When not auto-scrolling or not in Ken Burns mode, pages keep their default transform and
     * only fully off-screen ones are hidden. Otherwise pages crossfade in place: at position 0.3
     * the page is shifted back by 0.3 of its width and shown at alpha 0.7.
     */
    class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
        @SuppressLint("NewApi")
        @Override
        public void transformPage(View page, float position) {

            if (!isPagerAutoScroll || !isKenBurnsView) {
                page.setRotationX(0);
                page.setRotationY(0);
                page.setRotation(0);
                page.setScaleX(1);
                page.setScaleY(1);
                page.setPivotX(0);
                page.setPivotY(0);
                page.setTranslationY(0);
                page.setTranslationX(0);
                if (position <= -1 || position >= 1) {
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1);
                }
            } else {
                if (position <= -1 || position >= 1) {
                    page.setTranslationX(page.getWidth() * position);
                    page.setAlpha(0);
                } else {
                    if (position == 0) {
                        page.setTranslationX(page.getWidth() * position);
                        page.setAlpha(1);
                    } else {
                        page.setTranslationX(page.getWidth() * -position);
                        page.setAlpha(1 - Math.abs(position));
                    }
                }
            }
        }
    }

    /**
     * Menu ids 21, 22 and 23 open the grid, edit the current diary or show the photo full screen;
     * with no photos a toast is shown instead.
     */
    public void menuItemClick(int id) {

        if (photoArray.isEmpty()) {
            Utils.showToast(getActivity(), getString(R.string.comment_06));
            return;
        }

        switch (id) {
            case 21:
                menuGrid();
                break;
            case 22:
                menuEdit();
                break;
            case 23:
                menuPhotoView();
                break;
        }
    }

    /**
     * The grid dialog resumes auto-scroll when dismissed.
     */
    private void menuGrid() {

        photoDialog = new PhotoDialog(getActivity(), nYear, nMonth);
        photoDialog.setOnDismissListener(dialog -> sResume());

        photoDialog.show();
    }

    /**
     * Hands the diary behind the current photo to the host activity.
     */
    private void menuEdit() {
        ((PhotoDiaryActivity) getActivity()).PhotoDiaryItemClick(diaryArray.get(currentPosition));
    }

    private void menuPhotoView() {
        FullscreenPagerPhoto(currentPosition);
    }

    /**
     * Passes the start index and the photo, title and date lists to the full-screen viewer, with
     * request code 9000.
     */
    public void FullscreenPagerPhoto(int position) {

        Intent intent = new Intent(getActivity(), PhotoFullScreenActivity.class);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("photoArray", photoArray);
        intent.putStringArrayListExtra("titleArray", titleArray);
        intent.putStringArrayListExtra("dateArray", dateArray);

        Utils.callActivityForResult(getActivity(), intent, 9000, R.anim.n_fade_in);
    }

    /**
     * The adapter is paused before the flag goes false, because onTransitionPause acts only while
     * it is true.
     */
    private void stopTransitionAutoScroll() {
        if (adapter != null) {
            adapter.onTransitionPause();
        }
        pager.stopAutoScroll();
        isPagerAutoScroll = false;
    }

    /**
     * The adapter resumes before the flag goes true, because onTransitionResume acts only while it
     * is false.
     */
    private void startTransitionAutoScroll() {
        if (adapter != null) {
            adapter.onTransitionResume();
        }
        pager.startAutoScroll();
        isPagerAutoScroll = true;
    }

    /**
     * Both methods do nothing when auto-scroll is already in the requested state, and sResume also
     * requires the saved play choice.
     */
    public void sPause() {
        if (isPagerAutoScroll) {
            stopTransitionAutoScroll();
        }
    }

    public void sResume() {
        if (!isPagerAutoScroll) {
            isPlay = Utils.pref.getBoolean("isPhotoPlay", true);
            if (isPlay) startTransitionAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll stays stopped while the host's menu is open or the header is collapsed.
        if (!((PhotoDiaryActivity) getActivity()).isMenuOpen() && !isNoteView) {
            sResume();
        }
    }

    /**
     * Play and Pause switch scrolling, the button icons and touch stopping, and install a fresh
     * transformer that reads the new state.
     */
    private void Play() {
        startTransitionAutoScroll();
        play.setImageResource(R.drawable.ic_play_on);
        pause.setImageResource(R.drawable.ic_pause_off);
        pager.setStopScrollWhenTouch(true);
        pager.setPageTransformer(true, new ReaderViewPagerTransformer());
    }

    private void Pause() {
        stopTransitionAutoScroll();
        play.setImageResource(R.drawable.ic_play_off);
        pause.setImageResource(R.drawable.ic_pause_on);
        pager.setStopScrollWhenTouch(false);
        pager.setPageTransformer(true, new ReaderViewPagerTransformer());
    }

    /**
     * Ken Burns mode scrolls every 3900 ms with factor 12, the plain mode every 2900 ms with
     * factor 9. While playing, the pager is stopped, the current image is restarted, resumed or
     * paused, and scrolling starts again.
     */
    private void Trans() {

        if (isKenBurnsView) {
            trans.setImageResource(R.drawable.ic_trans_on);
            pager.setInterval(3900);
            pager.setAutoScrollDurationFactor(12d);
            if (isPagerAutoScroll) {
                pager.stopAutoScroll();
                if (adapter != null) {
                    KenBurnsView imageView = views.get(realPosition);
                    if (imageView != null) {
                        if (realPosition != prevRealPosition) {
                            imageView.restart();
                        } else {
                            imageView.resume();
                        }
                    }
                }
                pager.startAutoScroll();
            }
        } else {
            trans.setImageResource(R.drawable.ic_trans_off);
            pager.setInterval(2900);
            pager.setAutoScrollDurationFactor(9d);
            if (isPagerAutoScroll) {
                pager.stopAutoScroll();
                if (adapter != null) {
                    KenBurnsView imageView = views.get(realPosition);
                    if (imageView != null) {
                        imageView.pause();
                        prevRealPosition = realPosition;
                    }
                }
                pager.startAutoScroll();
            }
        }
        pager.setPageTransformer(true, new ReaderViewPagerTransformer());
    }

    /**
     * Sets up the database, preferences and language before the view reads any of them.
     */
    private void initUtils() {
        Utils.initDbInstance(getActivity());
        Utils.initPreferences(getActivity());
        Utils.getLanguage(getActivity());
    }

}
