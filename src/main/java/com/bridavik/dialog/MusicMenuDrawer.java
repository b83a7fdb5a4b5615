/*
 * A small popup menu, anchored to the top end corner, that shows three stored integer preferences
 * ("musicTitle", "musicSortBy", "musicOrder") as checked buttons in three radio groups. It writes
 * a preference back as soon as the checked button in its group changes. onCreate sizes and places
 * the window, wires the one clickable menu item and then calls initMenuDrawer. initMenuDrawer
 * checks the stored buttons first and attaches the change listeners only afterwards. Clicking the
 * menu item records its view id and dismisses the dialog, and the id stays readable through
 * getNavItemId.
 */
package com.bridavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bridavik.popdiary.R;
import com.bridavik.utils.Utils;

@SuppressWarnings("ALL")
public class MusicMenuDrawer extends Dialog {

    /**
     * Loaded once in initMenuDrawer and used only to set the starting checked buttons; they are
     * not updated when the user picks another button.
     */
    int mTitle;
    int mSortBy;
    int mOrder;

    /**
     * Stays -1 unless the menu item was clicked, so any other kind of dismissal leaves -1 for
     * getNavItemId.
     */
    private int navItemId = -1;

    public MusicMenuDrawer(Context c) {
        super(c, R.style.MenuDrawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_play_menu);
        getWindow().getAttributes().windowAnimations = R.style.GrowFromTop;

        // The width is a fixed 182dp converted to pixels, and the height wraps the content.
        getWindow().setLayout(Utils.dp2px(182), WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        // A transparent window background keeps the default dialog background from drawing behind
        // the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.music_menu_01).setOnClickListener(mClickListener);

        initMenuDrawer();
    }

    private final View.OnClickListener mClickListener = v -> {
        // Clicks that Utils.clickInterval rejects are ignored completely, with no id recorded and
        // no dismissal.
        if (!Utils.clickInterval()) return;

        switch (v.getId()) {
            case R.id.music_menu_01:
                // The id is stored before dismiss() so it is already set when any dismiss handling
                // reads getNavItemId.
                navItemId = v.getId();
                dismiss();
                break;
        }
    };

    private void initMenuDrawer() {
        mTitle = Utils.pref.getInt("musicTitle", 0);
        mSortBy = Utils.pref.getInt("musicSortBy", 0);
        mOrder = Utils.pref.getInt("musicOrder", 0);

        // A stored value outside the handled cases, such as musicSortBy 4 in the next switch,
        // leaves no button checked in that group.
        switch (mTitle) {
            case 0:
                RadioButton radio08 = findViewById(R.id.radio_08);
                radio08.setChecked(true);
                break;
            case 1:
                RadioButton radio07 = findViewById(R.id.radio_07);
                radio07.setChecked(true);
                break;
        }

        switch (mSortBy) {
            case 0:
                RadioButton radio01 = findViewById(R.id.radio_01);
                radio01.setChecked(true);
                break;
            case 1:
                RadioButton radio02 = findViewById(R.id.radio_02);
                radio02.setChecked(true);
                break;
            case 2:
                RadioButton radio03 = findViewById(R.id.radio_03);
                radio03.setChecked(true);
                break;
            case 3:
                RadioButton radio04 = findViewById(R.id.radio_04);
                radio04.setChecked(true);
                break;
        }

        switch (mOrder) {
            case 0:
                RadioButton radio05 = findViewById(R.id.radio_05);
                radio05.setChecked(true);
                break;
            case 1:
                RadioButton radio06 = findViewById(R.id.radio_06);
                radio06.setChecked(true);
                break;
        }

        // The listeners are attached only after the initial setChecked calls; attached earlier,
        // they would fire and save the same values back. Note the reversed mapping here: radio_07
        // stores 1 and radio_08 stores 0.
        RadioGroup radioGroup03 = findViewById(R.id.radioGroup_03);
        radioGroup03.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_07:
                    Utils.savePrefs("musicTitle", 1);
                    break;
                case R.id.radio_08:
                    Utils.savePrefs("musicTitle", 0);
                    break;
            }
        });

        RadioGroup radioGroup01 = findViewById(R.id.radioGroup_01);
        // radio_01 to radio_04 store 0 to 3 in that order, matching the switch on mSortBy above.
        radioGroup01.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_01:
                    Utils.savePrefs("musicSortBy", 0);
                    break;
                case R.id.radio_02:
                    Utils.savePrefs("musicSortBy", 1);
                    break;
                case R.id.radio_03:
                    Utils.savePrefs("musicSortBy", 2);
                    break;
                case R.id.radio_04:
                    Utils.savePrefs("musicSortBy", 3);
                    break;
            }
        });

        RadioGroup radioGroup02 = findViewById(R.id.radioGroup_02);
        radioGroup02.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_05:
                    Utils.savePrefs("musicOrder", 0);
                    break;
                case R.id.radio_06:
                    Utils.savePrefs("musicOrder", 1);
                    break;
            }
        });
    }

    public int getNavItemId() {
        return navItemId;
    }
}
