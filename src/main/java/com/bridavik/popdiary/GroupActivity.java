/*
 * Shows the diaries of one category or one emotion in a pinned-header list. The "mode" intent
 * extra picks which; the screen adds a header card, a floating button that opens DiaryActivity to
 * write a new entry, a search toolbar, a selection toolbar for moving or deleting entries, and a
 * drop-down popup menu. onCreate must run theme and layout setup, view lookup, mode resolution and
 * list loading in that order, because initGroupList reads the cCategory or eEmotion that initUI
 * loads. gDiaryArry is the shared list that loading, searching, sorting and the adapter replace or
 * reorder. onBackPressed hands the isUpdateView and isUpdateCategory flags back to the caller.
 */
package com.bridavik.popdiary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bridavik.dialog.CustomDialog;
import com.bridavik.dialog.SDialog;
import com.bridavik.diary.DiaryActivity;
import com.bridavik.lib.CircleImageView;
import com.bridavik.lib.errorview.ErrorView;
import com.bridavik.sqlite.table.Category;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.sqlite.table.Emotion;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class GroupActivity extends BaseActivity {

    /**
     * Loaded only when mode is 0. In emotion mode it stays null, so the code reaches it only
     * behind a mode check.
     */
    private Category cCategory;
    /**
     * Loaded only when mode is not 0. In category mode it stays null.
     */
    private Emotion eEmotion;
    private GroupAdapter groupAdapter;
    /**
     * The list currently on screen. It is handed to the adapter at creation and through swapData,
     * replaced on every reload or search, and reversed in place by the sort button. It is also
     * published to Utils.aDiaryArray when an entry is opened.
     */
    private ArrayList<Diary> gDiaryArry = new ArrayList<>();
    /**
     * menuOpen becomes true only when the slide-down animation ends, and false when the slide-up
     * animation ends. The two update flags are set after a delete, a category move or a changed
     * result from DiaryActivity, and are returned to the caller in onBackPressed.
     */
    private boolean menuOpen = false,
                    isUpdateView, isUpdateCategory;
    /**
     * Action to run once the popup menu has finished closing: 26 toggles row backgrounds, 27
     * toggles selection mode, and 0 (set whenever the menu opens) runs nothing.
     */
    private int upTopNo = 0;
    private boolean isActionSearch   = false;  // 액션서치 모드의 상태 검색창이 활성화 되어 있으면 true
    /**
     * True once a non-empty query has replaced the list. Cancel and close read it to decide
     * whether the full list must be reloaded.
     */
    private boolean isFetch          = false;
    private int mode                 = 0;      //0 category, 1 emotion
    /**
     * When true, lists loaded with getAllDiaryBy... are reversed in memory. The fetch queries
     * receive the flag as a parameter instead.
     */
    private boolean isReverseGroup = Utils.isReverseOrder;    //content 정렬 순서

    private PinnedHeaderGroupView groupList;
    private View groupView, frontView, menuView;
    private RelativeLayout a_search_toolbar, checked_toolbar;
    private TextView action_title, checked_title, group_on_name, group_on_account, group_on_count;
    private ImageView action_item_01, action_item_02, checked_all, checked_category, group_on_no;
    private ImageView floating, floating_bg;
    private CircleImageView group_on_image;
    private EditText a_search_input;
    private FrameLayout floating_btn;
    private ImageView menuItem_01, menuItem_02, menuItem_03, menuItem_04;
    public CustomDialog mCustomDialog;
    private SDialog sDialog;
    private ErrorView group_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and views must be found before initUI and
        // initGroupList touch them.
        initView();
        findViews();
        initUI();
        initGroupList();
    }

    private void initView() {
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.group_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.getThemeDarkenColor(this));
        }
    }

    private void findViews() {
        groupView         = findViewById(R.id.group_view);
        frontView         = findViewById(R.id.group_front);
        menuView            = findViewById(R.id.group_menu);
        checked_toolbar = findViewById(R.id.checked_toolbar);
        a_search_toolbar = findViewById(R.id.a_search_toolbar);
        action_title       = findViewById(R.id.action_title);
        action_item_01     = findViewById(R.id.action_item_01);
        action_item_02     = findViewById(R.id.action_item_02);
        checked_title      = findViewById(R.id.checked_title);
        checked_all        = findViewById(R.id.checked_all);
        checked_category   = findViewById(R.id.checked_category);
        a_search_input     = findViewById(R.id.a_search_input);
        menuItem_01     = findViewById(R.id.menu_item_03);
        menuItem_02     = findViewById(R.id.menu_item_04);
        menuItem_03     = findViewById(R.id.menu_item_08);
        menuItem_04      = findViewById(R.id.menu_item_09);
        floating_btn     = findViewById(R.id.group_floating_btn);
        floating_bg      = findViewById(R.id.group_floating_bg);
        floating      = findViewById(R.id.group_floating);
        group_on_image   = findViewById(R.id.group_on_image);
        group_on_no = findViewById(R.id.group_on_no);
        group_on_name = findViewById(R.id.group_on_name);
        group_on_account = findViewById(R.id.group_on_account);
        group_on_count = findViewById(R.id.group_on_count);
        groupList = findViewById(R.id.group_list);
        group_empty         = findViewById(R.id.group_empty);

    }

    /**
     * Resolves the group from the intent. Category mode loads the category by the "categoryId"
     * extra (default 0) and tints with its stored color string. Emotion mode loads by "emotionId"
     * and uses a fixed color. Color.parseColor throws if the stored string is not a valid color.
     */
    private void initUI() {
        Intent nIntent= getIntent();
        mode = nIntent.getIntExtra("mode", 0);
        int color;
        action_title.setText(getString(R.string.title_05));
        action_item_01.setImageResource(R.drawable.ic_action_sort_s);
        action_item_02.setImageResource(R.drawable.ic_action_search_a);

        action_item_02.setVisibility(View.VISIBLE);
        action_item_01.setSelected(isReverseGroup);
        if (mode == 0) {
            cCategory = Utils.db.getCategory(nIntent.getIntExtra("categoryId", 0));
            color = Color.parseColor(cCategory.getCategoryColor());

        } else {
            eEmotion = Utils.db.getEmotion(nIntent.getIntExtra("emotionId", 0));
            color = Color.parseColor("#CC536DFE");
        }
        floating_bg.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // isActionSearch is always false at this point in onCreate, so the floating button starts
        // visible.
        if (isActionSearch) {
            floating_btn.setVisibility(View.GONE);
        } else {
            floating_btn.setVisibility(View.VISIBLE);
        }
        // New entries open DiaryActivity with diary_mode 2 plus the category id, or diary_mode 3
        // plus the emotion id. Request code 9001 routes the result to onActivityResult, which
        // reloads the list.
        floating.setOnClickListener(view -> {
            if (mode == 0) {
                if (cCategory != null) {
                    Intent noIntent = new Intent(this, DiaryActivity.class);
                    noIntent.putExtra("diary_mode", 2);
                    noIntent.putExtra("categoryId", cCategory.getId());
                    Utils.callActivityForResult(this, noIntent, 9001, R.anim.p_fade_in);
                }
            } else {
                if (eEmotion != null) {
                    Intent noIntent = new Intent(this, DiaryActivity.class);
                    noIntent.putExtra("diary_mode", 3);
                    noIntent.putExtra("emotionId", eEmotion.getId());
                    Utils.callActivityForResult(this, noIntent, 9001, R.anim.p_fade_in);
                }
            }
        });

        // frontView is made visible only while the menu is open. Touching it there closes the
        // menu.
        frontView.setOnTouchListener(outsideListener);
    }

    private void initGroupList() {
        groupList.setHasFixedSize(true);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        // Category branch. getAllDiaryByCategory takes no order argument, so a reverse order is
        // applied here by reversing the returned list.
        if (mode == 0) {
            //카테고리 그룹
            gDiaryArry = Utils.db.getAllDiaryByCategory(cCategory.getId());
            if (isReverseGroup) {
                Collections.reverse(gDiaryArry);
            }
            // The adapter is the pinned-header source as well as the data adapter, so both links
            // are made before the header views are filled.
            groupAdapter = new GroupAdapter(this, Glide.with(this), gDiaryArry, 7, cCategory.getId());
            groupList.setPinnedHeaderInterface(groupAdapter);
            groupList.setAdapter(groupAdapter);
            // Must run after gDiaryArry is assigned, because it reads that list and not the
            // adapter.
            emptyGroupList();
            // 상단 카테고리----------------------------
            int logo_id = getResources().getIdentifier(cCategory.getCategoryImage(), "drawable", getPackageName());
            group_on_image.setImageResource(logo_id);
            // Resource 0 clears any background, so the solid category color set next is what shows
            // behind the white-tinted icon.
            group_on_image.setBackgroundResource(0);
            group_on_image.setSolidColor(cCategory.getCategoryColor());
            group_on_image.setColorFilter(ContextCompat.getColor(this, R.color.white_background), PorterDuff.Mode.SRC_IN);
            // The extra marker is shown only for the category whose id is 1.
            group_on_no.setVisibility(cCategory.getId() == 1 ? View.VISIBLE : View.GONE);
            group_on_name.setText(cCategory.getCategoryName());
            group_on_account.setText(cCategory.getCategoryAccount());
            // Header count equals the number of loaded entries. For example, 12 diaries in the
            // category shows "12".
            group_on_count.setText(String.valueOf(gDiaryArry.size()));
            // 상단 카테고리----------------------------

        } else {
            //감성 그룹
            gDiaryArry = Utils.db.getAllDiaryByEmotion(eEmotion.getId());
            if (isReverseGroup) {
                Collections.reverse(gDiaryArry);
            }
            groupAdapter = new GroupAdapter(this, Glide.with(this), gDiaryArry, 6, eEmotion.getId());
            groupList.setPinnedHeaderInterface(groupAdapter);
            groupList.setAdapter(groupAdapter);
            emptyGroupList();
            // 상단 감성----------------------------
            int logo_id         = getResources().getIdentifier(eEmotion.getEmotionIcon(), "drawable", getPackageName());
            // In emotion mode both the icon and its background are drawables resolved by name from
            // the emotion's fields.
            int background_id = getResources().getIdentifier(eEmotion.getEmotionColor(), "drawable", getPackageName());
            group_on_image.setImageResource(logo_id);
            group_on_image.setBackgroundResource(background_id);
            group_on_no.setVisibility(View.GONE);
            group_on_name.setText(eEmotion.getEmotionName());
            // Emotions have no account text, so any text left in this view is cleared.
            group_on_account.setText("");
            group_on_count.setText(String.valueOf(gDiaryArry.size()));
            // 상단 감성----------------------------
        }
    }

    //그룹 empty
    private void emptyGroupList() {
        // An empty list shows the error view in place of the list, and vice versa. The two
        // visibilities are always opposite.
        boolean isEmpty = gDiaryArry.isEmpty();
        group_empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        groupList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // 액션서치 모드 시작
    private void initActionSearch() {
        a_search_input.setText("");
        a_search_input.setHint(getString(R.string.title_56));
        windowVisibleAnimation(a_search_toolbar, floating_btn);
        isActionSearch = Boolean.valueOf(true);
        isFetch = Boolean.valueOf(false);
        // Only the keyboard's search action is handled, and a trimmed empty query is ignored.
        // Returning true consumes the search action even when nothing was searched; other actions
        // return false and keep their default handling.
        a_search_input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(getInputStr())) {
                    isFetch = Boolean.valueOf(true);
                    goInputSearch();
                }
                return true;
            }
            return false;
        });
    }

    // 액션서치 모드 종료
    private void closeActionSearch() {
        // The search toolbar fades out and the floating button returns. The list is reloaded only
        // if a search had replaced it.
        windowVisibleAnimation(floating_btn, a_search_toolbar);
        isActionSearch = Boolean.valueOf(false);
        if (isFetch) {
            initCurrentList();
        }
        // Hiding the keyboard is posted 100 ms later rather than run at once.
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    /**
     * Public check that is true only when the search bar is open and a query has actually run.
     * UpdateGroup uses it to decide whether to re-run the query.
     */
    public boolean isActionSearch() { return isActionSearch && isFetch; }  // 액션서치 모드가 실행중이고 && 검색으로 전환 되었을 경우 true

    private String getInputStr() {
        // Trimmed, so a query of only spaces counts as empty everywhere this is used.
        return a_search_input.getText().toString().trim();
    }

    /**
     * Runs the query inside the current group. The fetch methods receive isReverseGroup, so no
     * in-memory reversal follows. The header count then shows matches only; for example, 3 hits
     * out of 20 entries shows "3".
     */
    private void goInputSearch() {
        if (mode == 0) {
            gDiaryArry = Utils.db.fetchAllDiaryByCategory(getInputStr(), cCategory.getId(), isReverseGroup);
        } else {
            gDiaryArry = Utils.db.fetchAllDiaryByEmotion(getInputStr(), eEmotion.getId(), isReverseGroup);
        }
        groupAdapter.swapData(gDiaryArry);
        emptyGroupList();
        group_on_count.setText(String.valueOf(gDiaryArry.size()));
        new Handler().postDelayed(() -> showHideKeyboard(false), 100);
    }

    //검색 초기화
    private void initCurrentList() {
        // Restores the unfiltered group after a search and reapplies the reverse order the same
        // way initGroupList does.
        if (mode == 0) {
            gDiaryArry = Utils.db.getAllDiaryByCategory(cCategory.getId());
        } else {
            gDiaryArry = Utils.db.getAllDiaryByEmotion(eEmotion.getId());
        }
        if (isReverseGroup) {
            Collections.reverse(gDiaryArry);
        }
        groupAdapter.swapData(gDiaryArry);
        emptyGroupList();
        group_on_count.setText(String.valueOf(gDiaryArry.size()));
    }

    public void actionSearchItemClick(View v) {
        // Utils.clickInterval throttles taps; when it returns false the tap is dropped.
        if(!Utils.clickInterval()){
            return;
        }
        switch (v.getId()) {
            case R.id.a_search_cancel:
                // Cancel clears any text and keeps focus in the box. If a search had run, it also
                // drops the results and reloads the full group.
                if (!TextUtils.isEmpty(a_search_input.getText().toString())) {
                    a_search_input.setText("");
                    a_search_input.requestFocus();
                }
                // 검색 초기화
                if (isFetch) {
                    isFetch = Boolean.valueOf(false);
                    initCurrentList();
                }
                break;
            case R.id.a_search_close:
                closeActionSearch();
                break;
            // The enter button follows the same rule as the keyboard search action: an empty
            // trimmed query does nothing.
            case R.id.a_search_enter:
                if (!TextUtils.isEmpty(getInputStr())) {
                    isFetch = Boolean.valueOf(true);
                    goInputSearch();
                }
                break;
        }
    }

    /**
     * In selection mode a tap toggles the entry; otherwise it opens the entry. In both cases the
     * keyboard is hidden first while search is open.
     */
    public void GroupItemClick(int position) {
        //액션서치 모드일 경우 키보드 감추기
        if (isActionSearch) {
            showHideKeyboard(false);
        }
        if (!groupAdapter.isCheckList) {
            ListItemClick(position);
        } else {
            //선택 모드
            setCheckedGroupItemToggle(position);
        }
    }

    public void GroupItemLongClick(int position) {
        //액션서치 모드 일경우 진입불가
        if (isActionSearch) {
            return;
        }
        if (!groupAdapter.isCheckList) {
            // The first long press swaps the floating button for the selection toolbar, enables
            // selection and selects the pressed entry. Later long presses only toggle.
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            groupAdapter.setCheckList(true);
            setCheckedGroupItemToggle(position);
        } else {
            setCheckedGroupItemToggle(position);
        }
    }

    /**
     * The on-screen list, including search results and the reversed order, is shared through the
     * static Utils.aDiaryArray. The passed position indexes into that same list, so both must
     * match what the user tapped.
     */
    private void ListItemClick(int position) {
        Utils.aDiaryArray = gDiaryArry;
        Intent intent = new Intent(this, DiaryActivity.class);
        intent.putExtra("diary_mode", 1);
        intent.putExtra("r_type", 0);
        intent.putExtra("position", position);
        Utils.callActivityForResult(this, intent, 9001, R.anim.p_fade_in);
    }

    //선택 모드
    private void setCheckedGroupItemToggle(int position) {
        // After toggling, the title shows the selected count, and the select-all icon is on only
        // when every item is selected. For example, 5 of 5 turns it on, and 4 of 5 turns it off.
        groupAdapter.toggleSelection(position);
        int selectedCount = groupAdapter.getSelectedCount();
        int itemCount     = groupAdapter.getItemCount();
        checked_title.setText(String.format(getString(R.string.title_13), selectedCount));
        checked_all.setSelected(itemCount == selectedCount ? true : false);
    }

    public void actionItemClick(View view) {
        if(!Utils.clickInterval()){
            return;
        }
        switch (view.getId()) {
            case R.id.action_item_01:// 로그 정렬
                // Sorting flips the flag and reverses the current list in place, so it also works
                // on search results without another query.
                isReverseGroup = !isReverseGroup;
                action_item_01.setSelected(isReverseGroup);
                Collections.reverse(gDiaryArry);
                groupAdapter.notifyDataSectionChanged();
                break;
            case R.id.action_item_02:
                initActionSearch();
                break;
            case R.id.action_nav:
                onBackPressed();
                break;
            // The same button opens or closes the popup depending on menuOpen.
            case R.id.action_menu:
                if (!menuOpen) {
                    downTopAnimation();
                } else {
                    upTopAnimation();
                }
                break;
        }
    }

    public void checkedOnClick(final View v) {
        if(!Utils.clickInterval()){
            return;
        }
        switch (v.getId()) {
            case R.id.checked_close:
                OnCheckedListBackAction();
                break;
            case R.id.checked_all:
                // If not everything is selected, this selects all; otherwise it clears all. The
                // icon is then flipped rather than recomputed from the counts.
                int selectedCount = groupAdapter.getSelectedCount();
                int itemCount     = groupAdapter.getItemCount();
                groupAdapter.allSelection(itemCount != selectedCount ? true : false);
                checked_title.setText(String.format(getString(R.string.title_13), groupAdapter.getSelectedCount()));
                checked_all.setSelected(!checked_all.isSelected());
                break;
            case R.id.checked_category:
                // Moving to another category needs at least one selection; otherwise only a toast
                // is shown.
                int size = groupAdapter.getSelectedCount();
                if (size > 0) {
                    sDialog = new SDialog(this, getString(R.string.diary_15), getString(R.string.dialog_01), getString(R.string.dialog_03), dismissSClickListener, CheckedCategoryClickListener);
                    sDialog.show();
                } else {
                    Utils.ShowToast(this, getString(R.string.diary_16));
                }
                break;
            case R.id.checked_delete:
                int size2 = groupAdapter.getSelectedCount();
                if (size2 > 0) {
                    // The confirm text is formatted with Locale.US and the number of selected
                    // entries.
                    mCustomDialog = new CustomDialog(this, getString(R.string.diary_12), String.format(Locale.US, getString(R.string.diary_13), size2), getString(R.string.dialog_05), getString(R.string.dialog_01), CheckedDeleteClickListener, dismissClickListener);
                    mCustomDialog.show();
                } else {
                    Utils.ShowToast(this, getString(R.string.diary_17));
                }
                break;
        }
    }

    /**
     * Confirm handler of the category dialog. Selected keys are walked from highest to lowest, so
     * removing a row cannot shift the positions of keys not yet read. Rows leave the screen only
     * in category mode, because an entry keeps its emotion when its category changes.
     */
    private View.OnClickListener CheckedCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Diary> item = new ArrayList<>();
            int selectedCount = groupAdapter.getSelectedCount();
            //선택한 항목을 지우고 배열에 담기
            SparseBooleanArray sel = groupAdapter.getSelectedIds();
            for (int i = (sel.size() - 1); i >= 0; i--) {
                if (sel.valueAt(i)) {
                    Diary selItem = groupAdapter.getItem(sel.keyAt(i));
                    item.add(selItem);
                    if (mode == 0 && sDialog.getSCategoryPosition() != -1) { groupAdapter.remove(selItem); }
                }
            }
            boolean isUpdate = groupAdapter.isCheckList;
            // A position of -1 means no category was picked: nothing is written, a toast is shown
            // and the dialog stays open.
            if (sDialog.getSCategoryPosition() != -1) {
                for (Diary diary : item) {
                    Utils.db.updateDiaryCategory(diary.getID(), sDialog.getSCategoryId());
                }
                // isUpdate was read after the removals, and selection mode is left only if it is
                // still on.
                if (isUpdate) { OnCheckedListBackAction(); }

                // The header count comes from the adapter's items, because gDiaryArry is not
                // reloaded here.
                group_on_count.setText(String.valueOf(groupAdapter.getItems().size()));
                emptyGroupList();
                sDialog.dismiss();
                Utils.ShowToast(GroupActivity.this, String.format(getString(R.string.category_17), selectedCount));
                isUpdateCategory = Boolean.valueOf(true);
            } else {
                Utils.ShowToast(GroupActivity.this, getString(R.string.category_18));
            }
        }
    };

    /**
     * Confirm handler for delete. Selected rows are removed from highest position down, then each
     * entry's files and database row are deleted. selectedCount is read before any removal so the
     * toast reports the number the user confirmed.
     */
    private View.OnClickListener CheckedDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Diary> item = new ArrayList<>();
            int selectedCount = groupAdapter.getSelectedCount();

            // 선택한 항목을 지우고 배열에 담기
            SparseBooleanArray sel = groupAdapter.getSelectedIds();
            for (int i = (sel.size() - 1); i >= 0; i--) {
                if (sel.valueAt(i)) {
                    Diary selItem = groupAdapter.getItem(sel.keyAt(i));
                    item.add(selItem);
                    groupAdapter.remove(selItem);
                }
            }
            boolean isUpdate = groupAdapter.isCheckList;
            // All eleven photo slots are cleared from both the photo and thumbnail folders. Video
            // and audio files are deleted only when their preferences allow it. The map image is
            // deleted as well, and the database row last.
            for (Diary diary : item) {
                DeletePhotoThumb(diary.getPhotograph_01());
                DeletePhotoThumb(diary.getPhotograph_02());
                DeletePhotoThumb(diary.getPhotograph_03());
                DeletePhotoThumb(diary.getPhotograph_04());
                DeletePhotoThumb(diary.getPhotograph_05());
                DeletePhotoThumb(diary.getPhotograph_06());
                DeletePhotoThumb(diary.getPhotograph_07());
                DeletePhotoThumb(diary.getPhotograph_08());
                DeletePhotoThumb(diary.getPhotograph_09());
                DeletePhotoThumb(diary.getPhotograph_10());
                DeletePhotoThumb(diary.getPhotograph_11());
                DeleteVideoPrefs(diary.getVideoPath());
                DeleteAudioPrefs(diary.getAudioName());
                DeleteMap(diary.getMapPath());
                Utils.db.deleteDiary(diary);
            }
            if (isUpdate) { OnCheckedListBackAction(); }
            group_on_count.setText(String.valueOf(groupAdapter.getItems().size()));
            emptyGroupList();
            mCustomDialog.dismiss();
            Utils.ShowToast(GroupActivity.this, String.format(Locale.US,  getString(R.string.diary_23), selectedCount));
            // Tells the caller, through onBackPressed, that its data changed.
            isUpdateView = Boolean.valueOf(true);
        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCustomDialog.dismiss();
        }
    };

    private View.OnClickListener dismissSClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sDialog.dismiss();
        }
    };

    // 팝업메뉴 바깥 영역 터치 시 메뉴 닫기
    private View.OnTouchListener outsideListener = (view, event) -> {
        if (!Utils.clickInterval()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && menuOpen) {
            upTopAnimation();
        }
        return false;
    };

    /**
     * A null or empty name is skipped. Otherwise the same file name is removed from both the photo
     * folder and the thumbnail folder.
     */
    private void DeletePhotoThumb(String photo) {   // 선택조회 모드에서 미디어 삭제
        if (!TextUtils.isEmpty(photo)) {
            this.DeleteFile(PathUtils.DIRECTORY_PHOTO + photo);
            this.DeleteFile(PathUtils.DIRECTORY_THUMB_2 + photo);
        }
    }

    public void DeleteFile(String photo) {
        // Deletes only if the file exists, and the result of delete is ignored.
        File photoFile = new File(photo);
        if(photoFile.exists()){
            photoFile.delete();
        }
    }

    /**
     * The "VIDEO_DELETE" preference defaults to false, so the video file is kept unless that
     * option was turned on.
     */
    private void DeleteVideoPrefs(String result) {  //비디오 삭제
        if (!TextUtils.isEmpty(result)) {
            if (Utils.pref.getBoolean("VIDEO_DELETE", false)) { this.DeleteFile(PathUtils.DIRECTORY_VIDEO + result); }
        }
    }

    private void DeleteAudioPrefs(String result) {  //오디오 삭제
        if (!TextUtils.isEmpty(result)) {
            // Same rule as video, using the "AUDIO_DELETE" preference.
            if (Utils.pref.getBoolean("AUDIO_DELETE", false)) { this.DeleteFile(PathUtils.DIRECTORY_AUDIO + result); }
        }
    }

    /**
     * The stored map value is split on the "―" character, and only the first piece is treated as
     * an image file in the photo folder. For example, "m.png―a―b" deletes DIRECTORY_PHOTO +
     * "m.png"; a value with no separator is used whole.
     */
    private void DeleteMap(String result) {    // 맵 thumb 삭제
        if (!TextUtils.isEmpty(result)) {
            // Split String..
            String[] splitData = result.split("\\―");
            this.DeleteFile(PathUtils.DIRECTORY_PHOTO + splitData[0]);
        }
    }

    /**
     * Every toolbar switch goes through here: first the crossfade, then focus and status-bar
     * handling.
     */
    private void windowVisibleAnimation(View show, View hide) {
        crossfadeVisibleAnimation(show, hide);
        windowVisibleAnimation2(show, hide);
    }

    // 모드 전환에 따른 뷰 교차 애니메이션
    private void crossfadeVisibleAnimation(View show, View hide) {
        // 뷰 교차 애니메이션
        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.n_fade_in);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.n_fade_out);

        // 애니메이션 시작
        if (show != null) {
            show.setVisibility(View.VISIBLE);
            show.startAnimation(fadein);

            // Each time the selection toolbar appears, its delete and category icons are reset and
            // the category icon is deselected.
            if (show == checked_toolbar) {
                ((ImageView) findViewById(R.id.checked_delete)).setImageResource(R.drawable.ic_action_deleter);
                checked_category.setImageResource(R.drawable.ic_action_category);
                checked_category.setSelected(false);
            }
        }
        if (hide != null) {
            hide.setVisibility(View.GONE);
            hide.startAnimation(fadeOut);
        }
    }

    // 모드 전환에 따른 추가사항 처리
    private void windowVisibleAnimation2(View show, View hide) {
        // 추가 애니메이션 처리
        if (show == a_search_toolbar) {
            // Opening search focuses the box and puts the cursor after any text.
            a_search_input.requestFocus();
            a_search_input.setSelection(a_search_input.length());
        }

        // 상태표시줄 색상변경
        ThemeUtils.customStatusBarColor(this, R.color.window_background_dark, false);
        if (hide == a_search_toolbar || hide == checked_toolbar) {
            ThemeUtils.themeStatusBarColor(this);
        }
    }

    // 키보드 감추기 함수 true show false hide
    public boolean showHideKeyboard(boolean isShow) {
        // 키보드 숨기기
        View view = findViewById(android.R.id.content).getRootView();
        InputMethodManager im = ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE));
        return isShow ? im.showSoftInput(view, 0) : im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //------------------------- 팝업메뉴 -------------------------

    public void menuItemClick(View view) {
        if(!Utils.clickInterval()){
            return;
        }
        switch (view.getId()) {
            // These ids map to menuItem_02 (row background) and menuItem_03 (selection mode). The
            // icon updates first, the action is queued in upTopNo, and the menu closes 400 ms
            // later.
            case R.id.menu_item_04:
                groupMenuSelector(2); upTopNo = 26;
                break;
            case R.id.menu_item_08:
                groupMenuSelector(3); upTopNo = 27;
                break;
        }
        alphaUpTopAnimation();
    }

    //팝업메뉴 아이콘 체크
    private void groupMenuSelector(int position) {
        switch (position) {
            case 1:
                menuItem_02.setSelected(groupAdapter.isRowbg);
                menuItem_03.setSelected(false);
                break;
            case 2:
                menuItem_02.setSelected(!groupAdapter.isRowbg);
                menuItem_03.setSelected(false);
                break;
            case 3:
                menuItem_02.setSelected(false);
                menuItem_03.setSelected(true);
                break;
            default:
                menuItem_02.setSelected(false);
                menuItem_03.setSelected(false);
                break;
        }
    }

    /**
     * upTopNo is reset so a close by an outside tap runs no action. The list slides down by
     * dimen_48 over 400 ms and holds there because of fillAfter. When the slide ends, items 1 and
     * 4 are hidden, icons are set, the menu fades in over 300 ms and menuOpen becomes true.
     */
    private void downTopAnimation() {
        upTopNo = 0;
        frontView.setVisibility(View.VISIBLE);

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, getResources().getDimension(R.dimen.dimen_48));
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                menuItem_01.setVisibility(View.GONE);
                menuItem_02.setImageResource(R.drawable.ic_menu_rowbg_s);
                menuItem_03.setImageResource(R.drawable.ic_menu_check_s);
                menuItem_04.setVisibility(View.GONE);
                groupMenuSelector(1);
                Animation alpha = new AlphaAnimation(0, 1);
                alpha.setDuration(300);
                menuView.setVisibility(View.VISIBLE);
                menuView.setAnimation(alpha);
                menuOpen = true;
            }
        });
        groupView.startAnimation(anim);
    }

    private void alphaUpTopAnimation() {
        // Delays the close by 400 ms after a menu choice.
        new Handler().postDelayed(() -> upTopAnimation(), 400);
    }

    /**
     * Fades the menu out over 200 ms and slides the list from dimen_48 back to 0 over 400 ms. When
     * the slide ends, it clears menuOpen, hides the touch cover and runs the action queued in
     * upTopNo.
     */
    private void upTopAnimation() {
        float distance = getResources().getDimension(R.dimen.dimen_48);

        Animation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(200);
        menuView.setVisibility(View.GONE);
        menuView.setAnimation(alpha);

        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, distance,
                Animation.ABSOLUTE, 0.0f);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                anim.setFillAfter(false);
                menuOpen = false;
                frontView.setVisibility(View.GONE);
                switch (upTopNo) {
                    case 26:
                        GroupRowBg();
                        break;
                    case 27:
                        GroupCheckMode();
                        break;
                }

            }
        });
        groupView.startAnimation(anim);
    }

    private void GroupRowBg() {
        if (groupAdapter != null) {
            // Flips the adapter's row background and saves the new value under "isRowbg".
            groupAdapter.setRowbg(!groupAdapter.isRowbg);
            Utils.savePrefs("isRowbg", groupAdapter.isRowbg);
        }
    }

    private void GroupCheckMode() {
        // Enters selection mode with a count of 0 shown, or leaves it if it was already on.
        if (!groupAdapter.isCheckList) {
            windowVisibleAnimation(checked_toolbar, floating_btn);
            checked_all.setSelected(false);
            checked_title.setText(String.format(getString(R.string.title_13), 0));
            checked_all.setSelected(false);
            groupAdapter.setCheckList(true);
        } else {
            OnCheckedListBackAction();
        }
    }

    /**
     * Refreshes after DiaryActivity returns. If a search is active and the box is not empty, the
     * query is run again with the current order; otherwise the full group is reloaded and reversed
     * when needed.
     */
    private void UpdateGroup() {
        if (isActionSearch() && !TextUtils.isEmpty(getInputStr())) {
            if (mode == 0) {  gDiaryArry = Utils.db.fetchAllDiaryByCategory(getInputStr(), cCategory.getId(), isReverseGroup); }
            else {  gDiaryArry = Utils.db.fetchAllDiaryByEmotion(getInputStr(), eEmotion.getId(), isReverseGroup); }
        } else {
            if (mode == 0) {  gDiaryArry = Utils.db.getAllDiaryByCategory(cCategory.getId()); }
            else {  gDiaryArry = Utils.db.getAllDiaryByEmotion(eEmotion.getId()); }
            if (isReverseGroup) { Collections.reverse(gDiaryArry); }
        }
        groupAdapter.swapData(gDiaryArry);
        emptyGroupList();
        group_on_count.setText(String.valueOf(gDiaryArry.size()));
    }

    //------------------------- 팝업메뉴 -------------------------


    /*****************************************************
     * 기본 호출 함수
     ****************************************************/
    // check list 모드 종료
    public void OnCheckedListBackAction() {
        // Does nothing outside selection mode. Otherwise it clears all selections and swaps the
        // selection toolbar back for the floating button.
        if (groupAdapter.isCheckList) {
            groupAdapter.setCheckList(false);
            groupAdapter.initSelection();
            windowVisibleAnimation(floating_btn, checked_toolbar);
        }
    }

    //액티비티 체크
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 9001 with RESULT_OK and data are read. A missing "isUpdateView"
        // extra counts as true. "isUpdateCategory" is checked only when "isUpdateView" is
        // explicitly false.
        if (requestCode == 9001 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("isUpdateView", true)) {
                    isUpdateView = Boolean.valueOf(true);
                    UpdateGroup();//그룹 업데이트
                } else if (data.getBooleanExtra("isUpdateCategory", true)) {
                    isUpdateCategory = Boolean.valueOf(true);
                }
            }
        }
        // Utils.lockState2 is reset after every result, whatever the request or result code.
        Utils.lockState2 = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Utils.onResumeLockState runs on every resume, including returns from DiaryActivity.
        Utils.onResumeLockState(this);
    }

    // 뒤로가기 함수
    public void OnBackAction() {
        if (menuOpen) {
            upTopAnimation();
        } else if (isActionSearch) {
            closeActionSearch();
        } else {
            if (groupAdapter.isCheckList) {
                OnCheckedListBackAction();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, carrying both update flags so the caller
        // can tell what changed.
        Intent callIntent = getIntent();
        callIntent.putExtra("isUpdateView",isUpdateView);
        callIntent.putExtra("isUpdateCategory",isUpdateCategory);
        setResult(RESULT_OK, callIntent);

        // 종료
        finish();
        // The custom exit animation is set right after finish and replaces the default transition.
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to OnBackAction on key-down and returns false without calling
        // super; all other keys go to the default handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    OnBackAction();
                    return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
