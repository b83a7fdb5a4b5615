/*
 * Shows one diary entry's location: the address and its coordinates in a header, with a
 * MapDiaryFragment placed at that spot below. All of the input comes from the "locationStr" intent
 * extra. initUI must parse that extra before mapFragmentReplace, because the fragment is built
 * from the fields it fills. The close button and the back key both simply finish the activity.
 */
package com.bridavik.map;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;

public class MapDiaryActivity extends BaseActivity {

    private String addressStr;
    private String latitude = "";
    private String longitude = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initUI();
        mapFragmentReplace();

        backPressedCallback();
    }

    private void initView() {
        // The theme must be applied before setContentView so the inflated layout picks it up.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.map_diary_activity);
        ThemeUtils.themeStatusBarColor(this);
    }

    private void initUI() {
        findViewById(R.id.map_close).setOnClickListener(v -> finish());

        TextView tv = findViewById(R.id.map_address);
        // Format: address―latitude―longitude
        String locationStr = getIntent().getStringExtra("locationStr");
        // Exactly three parts separated by U+2015 are expected; any extra parts are ignored.
        String[] location = locationStr.split("\u2015");
        addressStr = location[0];
        latitude = location[1];
        longitude = location[2];

        // Example: "Park―37.5―127.0" shows "Park" on the first line and "(37.5, 127.0)" on the
        // second.
        String location2 = "(" + latitude + ", " + longitude + ")";
        String content = addressStr + "\n" + location2;
        int start = content.indexOf(location2);

        SpannableString sbLabel = new SpannableString(content);

        // Only the coordinate line, from its start to the end of the text, is drawn at 80 percent
        // size.
        sbLabel.setSpan(new RelativeSizeSpan(0.8f), start, sbLabel.length(), 0);

        tv.setText(sbLabel);
    }

    private void mapFragmentReplace() {
        MapDiaryFragment mapDiaryFragment = MapDiaryFragment.newInstance(addressStr, latitude, longitude);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A plain commit is enough here because it runs inside onCreate, before any state has been
        // saved.
        ft.replace(R.id.map_view, mapDiaryFragment, "map").commit();
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
