/*
 * Shows a dialog listing four permissions, each with a label and a check icon. onCreate inflates
 * the layout and swaps the spaces in each label for no-break spaces. CheckPermission then queries
 * the current grant state once and shows an icon only when that permission is granted. The state
 * is read only when the dialog is created, so a grant made while it stays open is not shown until
 * it is opened again.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class PrefsInfoPermissionDialog extends Dialog {

    Context context;

    public PrefsInfoPermissionDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context; //<<String 불러오는용도
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prefs_info_permission_dialog);

        //다이얼로그 애니메이션 설정
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);

        initToolbar();

        // Each label is paired by view id with the icon of the same permission passed to
        // CheckPermission below.
        TextView storage_text = findViewById(R.id.perm_storage_text);
        TextView contact_text = findViewById(R.id.perm_contacts_text);
        TextView location_text = findViewById(R.id.perm_location_text);
        TextView mic_text = findViewById(R.id.perm_mic_text);

        storage_text.setText(context.getString(R.string.permission_04).replace(" ", "\u00A0")); //공백을 NO-BREAK SPACE 로 변경해서 자동줄바꿈시 단어 중간에서 줄이 나뉘지 않게 합니다.
        contact_text.setText(context.getString(R.string.permission_06).replace(" ", "\u00A0"));
        location_text.setText(context.getString(R.string.permission_24).replace(" ", "\u00A0"));
        mic_text.setText(context.getString(R.string.permission_001).replace(" ", "\u00A0"));

        //퍼미션 체크
        CheckPermission(
                (ImageView) findViewById(R.id.perm_storage_check),
                (ImageView) findViewById(R.id.perm_contacts_check),
                (ImageView) findViewById(R.id.perm_location_check),
                (ImageView) findViewById(R.id.perm_mic_check)
        );

    }

    private void initToolbar() {
        //툴바 설정(앱바)
        ThemeUtils.initPrefsToolbar(this, R.string.info_08);
    }

    /**
     * The four ImageView parameters must come in the same order as the four checks: storage write,
     * accounts (shown in the contacts row), fine location, and audio recording. Each icon becomes
     * VISIBLE when checkSelfPermission returns PERMISSION_GRANTED and GONE for any other result.
     */
    private void CheckPermission(ImageView storageView, ImageView contactsView, ImageView locationView, ImageView micView) {
        int permissionCheck1 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS);
        int permissionCheck3 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck4 = ContextCompat.checkSelfPermission(context, android.Manifest.permission.RECORD_AUDIO);

        //PackageManager.PERMISSION_GRANTED = 0
        //PackageManager.PERMISSION_DENIED = -1

        boolean storage = permissionCheck1 == PackageManager.PERMISSION_GRANTED;
        boolean contacts = permissionCheck2 == PackageManager.PERMISSION_GRANTED;
        boolean location = permissionCheck3 == PackageManager.PERMISSION_GRANTED;
        boolean mic = permissionCheck4 == PackageManager.PERMISSION_GRANTED;

        // GONE rather than INVISIBLE, so a row without a grant takes no space where the check
        // would be.
        storageView.setVisibility(storage ? View.VISIBLE : View.GONE);
        contactsView.setVisibility(contacts ? View.VISIBLE : View.GONE);
        locationView.setVisibility(location ? View.VISIBLE : View.GONE);
        micView.setVisibility(mic ? View.VISIBLE : View.GONE);
    }
}
