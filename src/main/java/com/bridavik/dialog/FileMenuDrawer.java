/*
 * Shows a narrow, full-height menu panel anchored to the top end of the screen for the file
 * browser screen. Its rows trigger a select-all action on the hosting activity, pick a storage
 * volume and set the sort key and sort direction. Each choice is written straight to preferences
 * through Utils.savePrefs. The chosen volume is also kept in mSdCardName so the caller can read it
 * back with getSdCardName once the panel closes.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.lib.filepicker.SelectFileByBrowserActivity;
import com.bridavik.lib.filepicker.adapter.SelectSdcardAdapter;
import com.bridavik.lib.filepicker.util.FileUtils;
import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

import java.util.List;

/**
 * The context passed in must be a SelectFileByBrowserActivity, because the select-all row casts it
 * to that type.
 */
public class FileMenuDrawer extends Dialog {
    String mSdCardName;
    Context context;
    List<String> mSdCardList;

    public FileMenuDrawer(Context context, List<String> sdCardList, String sdCardName){
        super(context, R.style.MenuDrawer);
        this.context = context;
        this.mSdCardList = sdCardList;
        this.mSdCardName = sdCardName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_menu);

        // The window is set to 182dp wide and full height, pinned top-end, with a transparent
        // background so only the layout's own drawable shows.
        getWindow().getAttributes().windowAnimations = R.style.GrowFromTop;
        getWindow().setLayout(Utils.dp2px(182.0F), ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        initUI();
    }

    private void initUI() {
        // Tapping the outer container closes the panel.
        findViewById(R.id.file_menuDrawer).setOnClickListener(view -> dismiss());

        findViewById(R.id.file_menu_01).setOnClickListener(view -> {
            ((SelectFileByBrowserActivity) context).selectAllFile();
            dismiss();
        });

        // The volume list is built before the radio groups.
        initMenuSdCard();
        initMenuDrawer();
    }

    /**
     * Radio states are restored from preferences before any change listener is attached, so the
     * setChecked calls here do not write the same values back. A stored sort value outside 0–3, or
     * an order value outside 0–1, leaves that group with nothing checked.
     */
    private void initMenuDrawer() {
        int sortBy = Utils.pref.getInt("fileSortBy", 0);
        int orderBy = Utils.pref.getInt("fileOrder", 0);

        switch (sortBy){
            case 0:
                ((RadioButton)findViewById(R.id.radio_01)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.radio_02)).setChecked(true);
                break;
            case 2:
                ((RadioButton)findViewById(R.id.radio_03)).setChecked(true);
                break;
            case 3:
                ((RadioButton)findViewById(R.id.radio_04)).setChecked(true);
                break;
        }

        switch (orderBy){
            case 0:
                ((RadioButton)findViewById(R.id.radio_05)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.radio_06)).setChecked(true);
                break;
        }

        ((RadioGroup)findViewById(R.id.radioGroup_01)).setOnCheckedChangeListener((radioGroup, i) -> {
            switch(i){
                case R.id.radio_01:
                    Utils.savePrefs("fileSortBy", 0);
                    break;
                case R.id.radio_02:
                    Utils.savePrefs("fileSortBy", 1);
                    break;
                case R.id.radio_03:
                    Utils.savePrefs("fileSortBy", 2);
                    break;
                case R.id.radio_04:
                    Utils.savePrefs("fileSortBy", 3);
                    break;
            }
        });

        ((RadioGroup)findViewById(R.id.radioGroup_02)).setOnCheckedChangeListener((radioGroup, i) -> {
            switch(i){
                case R.id.radio_05:
                    Utils.savePrefs("fileOrder", 0);
                    break;
                case R.id.radio_06:
                    Utils.savePrefs("fileOrder", 1);
                    break;
            }
        });
    }

    /**
     * FileUtils.getAllSdCardList combines the context with the caller's list to produce the rows
     * shown. The adapter gets the current name, apparently so it can mark that row.
     */
    private void initMenuSdCard() {
        RecyclerView recyclerView = findViewById(R.id.rcv_pop_select_sdcard);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        List<String> sdCardList = FileUtils.getAllSdCardList(context, mSdCardList);
        SelectSdcardAdapter adapter = new SelectSdcardAdapter(sdCardList, mSdCardName);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((ada, view, position) -> {
            // The tapped name replaces mSdCardName and is saved under fileSdCardName before the
            // panel closes. The caller then sees the new value through getSdCardName.
            String name = (String) adapter.getData().get(position);
            mSdCardName = name;
            Utils.savePrefs("fileSdCardName", name);
            dismiss();
        });
    }

    public String getSdCardName() {
        return mSdCardName;
    }
}
