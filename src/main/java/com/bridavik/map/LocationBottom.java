/*
 * Shows a bottom dialog for the diary's attached location. It renders the address for the current
 * state, forwards action taps to the hosting DiaryActivity, and edits two saved settings: the
 * remembered last location and the map size. State 2 is the state in which the snapshot, name,
 * visibility and last-location actions run; in other states they show a toast instead. Action taps
 * in mClickListener always close the dialog, while the setting rows in checkClickListener keep it
 * open. The setting rows read and write through the static Utils preferences, which onCreate
 * initialises before the checkboxes are filled.
 */
package com.bridavik.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridavik.diary.DiaryActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class LocationBottom extends Dialog {
    /**
     * Value 2 shows the address with its coordinates and enables the gated actions; 1, 0 and -1
     * each select a fixed message in setLocationAddress.
     */
    private int stateLocation;
    private double latitude;
    private double longitude;
    private boolean isMap;
    private String addressStr;
    /**
     * The action handlers cast this context to DiaryActivity, so the dialog must be opened from
     * that activity or those taps throw ClassCastException.
     */
    private Context c;
    private TextView address;
    private CheckBox check_last_location;
    private CheckBox check_map_size_4;
    private CheckBox check_map_size_3;
    private CheckBox check_map_size_2;

    public LocationBottom(Context context, double latitude, double longitude, String address, int stateLocation, boolean isMap) {
        super(context, R.style.MaterialTranslucent);
        this.c = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressStr = address;
        this.stateLocation = stateLocation;
        this.isMap = isMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_bottom);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        RelativeLayout container = findViewById(R.id.location_bottom_container);
        // Tapping the outer container dismisses the dialog.
        container.setOnClickListener(v -> dismiss());

        address = findViewById(R.id.location_bottom_address);
        // The address view has to be found before setLocationAddress runs, because that method
        // writes into it.
        setLocationAddress();

        TextView txtSnapshot = findViewById(R.id.location_bottom_map_title);
        ImageView snapshot = findViewById(R.id.location_bottom_map);
        ImageView edit = findViewById(R.id.location_bottom_edit);
        ImageView name = findViewById(R.id.location_bottom_name);
        ImageView refresh = findViewById(R.id.location_bottom_refresh);
        ImageView visibility = findViewById(R.id.location_bottom_visibility);
        ImageView remove = findViewById(R.id.location_bottom_remove);
        ImageView close = findViewById(R.id.location_bottom_close);

        LinearLayout layoutLastLocation = findViewById(R.id.layout_last_location);
        LinearLayout layoutMapSize4 = findViewById(R.id.layout_map_size_4);
        LinearLayout layoutMapSize3 = findViewById(R.id.layout_map_size_3);
        LinearLayout layoutMapSize2 = findViewById(R.id.layout_map_size_2);

        check_last_location = findViewById(R.id.check_last_location);
        check_map_size_4 = findViewById(R.id.check_map_size_4);
        check_map_size_3 = findViewById(R.id.check_map_size_3);
        check_map_size_2 = findViewById(R.id.check_map_size_2);

        // The snapshot button swaps its icon and label depending on isMap, but both variants go to
        // the same location_bottom_map case.
        if (!this.isMap) {
            snapshot.setImageResource(R.drawable.ic_location_map);
            txtSnapshot.setText(R.string.map_01);
        } else {
            snapshot.setImageResource(R.drawable.ic_location_map_remove);
            txtSnapshot.setText(R.string.map_13);
        }
        snapshot.setOnClickListener(mClickListener);
        edit.setOnClickListener(mClickListener);
        name.setOnClickListener(mClickListener);
        refresh.setOnClickListener(mClickListener);
        visibility.setOnClickListener(mClickListener);
        remove.setOnClickListener(mClickListener);
        // Close has no case in the switch, so it only reaches the dismiss() call at the end of the
        // handler.
        close.setOnClickListener(mClickListener);
        layoutLastLocation.setOnClickListener(checkClickListener);
        layoutMapSize4.setOnClickListener(checkClickListener);
        layoutMapSize3.setOnClickListener(checkClickListener);
        layoutMapSize2.setOnClickListener(checkClickListener);

        // initCheckbox reads Utils.pref, so preferences must be initialised before it runs.
        Utils.initPreferences(c);

        initCheckbox();
    }

    private void initCheckbox() {
        // The saved flag defaults to false when it was never written.
        if (Utils.pref.getBoolean("IS_LAST_LOCATION", false)) {
            check_last_location.setChecked(true);
        } else {
            check_last_location.setChecked(false);
        }
        // Size defaults to 4 when nothing is saved; a stored value outside 2 to 4, such as 5,
        // leaves all three size boxes unchecked.
        int size = Utils.pref.getInt("map_size", 4);

        check_map_size_4.setChecked(size == 4);
        check_map_size_3.setChecked(size == 3);
        check_map_size_2.setChecked(size == 2);
    }

    /**
     * Makes the three size boxes behave like a radio group. For example, passing check_map_size_3
     * leaves 4 off, 3 on and 2 off.
     */
    private void setCheckBoxMapSize(CheckBox checkBox) {
        CheckBox[] arrayCheckBox = {this.check_map_size_4, this.check_map_size_3, this.check_map_size_2};
        for (CheckBox box : arrayCheckBox) {
            box.setChecked(checkBox == box);
        }
    }

    /**
     * Handles the setting rows. Unlike mClickListener it does not dismiss, so several settings can
     * be changed in one visit.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_last_location:
                    // The box is flipped first, so the checks below see the new value and can flip
                    // it back.
                    check_last_location.setChecked(!check_last_location.isChecked());
                    if (check_last_location.isChecked()) {
                        // Saving needs state 2, a non-empty address and real coordinates.
                        // Otherwise the box is reset, a toast explains why, and any previously
                        // saved location is cleared.
                        if (stateLocation == 2) {
                            // -100 / -200 mark coordinates that were never resolved
                            if (!TextUtils.isEmpty(addressStr) && latitude != -100.0 && longitude != -200.0) {
                                savePrefsCheckLocation();
                            } else {
                                check_last_location.setChecked(false);
                                Utils.ShowToast(c, c.getString(R.string.map_08));
                                savePrefsEmptyLocation();
                            }
                        } else {
                            // Outside state 2 the box is reset, but the saved location is left as
                            // it was.
                            check_last_location.setChecked(false);
                            Utils.ShowToast(c, c.getString(R.string.map_10));
                        }
                    } else {
                        // Unchecking clears the saved location.
                        savePrefsEmptyLocation();
                    }
                    break;
                case R.id.layout_map_size_4:
                    // Each size row saves its value immediately and then syncs the three boxes.
                    Utils.savePrefs("map_size", 4);
                    setCheckBoxMapSize(check_map_size_4);
                    break;
                case R.id.layout_map_size_3:
                    Utils.savePrefs("map_size", 3);
                    setCheckBoxMapSize(check_map_size_3);
                    break;
                case R.id.layout_map_size_2:
                    Utils.savePrefs("map_size", 2);
                    setCheckBoxMapSize(check_map_size_2);
                    break;
            }
        }
    };


    /**
     * Handles the action buttons by calling into DiaryActivity or opening LocationNameDialog. The
     * gated cases need stateLocation 2 and show the map_10 toast otherwise.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.location_bottom_edit:
                    ((DiaryActivity) c).PlacePickerIntent();
                    break;
                case R.id.location_bottom_map:
                    if (stateLocation == 2) {
                        ((DiaryActivity) c).LocationBottomSnapshot();
                    } else {
                        Utils.ShowToast(c, c.getString(R.string.map_10));
                    }
                    break;
                case R.id.location_bottom_name:
                    if (stateLocation == 2) {
                        // Opens the naming dialog with the current address string.
                        new LocationNameDialog(c, addressStr, 0).show();
                    } else {
                        Utils.ShowToast(c, c.getString(R.string.map_10));
                    }
                    break;
                case R.id.location_bottom_refresh:
                    ((DiaryActivity) c).LocationBottomRefresh();
                    break;
                case R.id.location_bottom_visibility:
                    if (stateLocation == 2) {
                        ((DiaryActivity) c).LocationBottomVisibility(0);
                    } else {
                        Utils.ShowToast(c, c.getString(R.string.map_10));
                    }
                    break;
                case R.id.location_bottom_remove:
                    ((DiaryActivity) c).LocationBottomRemove();
                    break;
            }
            // Every action tap ends by dismissing, including the close button and gated taps that
            // only showed a toast.
            dismiss();
        }
    };

    /**
     * Writes the address view for the current state; a state with no case leaves the previous text
     * unchanged.
     */
    private void setLocationAddress() {
        switch (stateLocation) {
            case 1:
                address.setText(c.getString(R.string.map_07));
                break;
            case 0:
                address.setText(c.getString(R.string.map_06));
                break;
            case -1:
                address.setText(c.getString(R.string.map_08));
                break;
            case 2:
                // address followed by smaller coordinates
                String l = "(" + latitude + ", " + longitude + ")";
                String msg = addressStr + "\n" + l;
                // For address "Main St" with latitude 37.5 and longitude 127.0, msg is "Main
                // St\n(37.5, 127.0)" and start is 8, so characters 8 to the end are drawn at 0.8
                // size.
                int start = msg.indexOf(l);
                SpannableString ss = new SpannableString(msg);
                ss.setSpan(new RelativeSizeSpan(0.8f), start, ss.length(), 0);
                address.setText(ss);
                break;
        }
    }

    /**
     * Lets the caller push a new location into an open dialog and redraw its text. The address
     * view is only assigned in onCreate, so the dialog must already be created.
     */
    public void setStateLocation(double latitude, double longitude, String address, int state) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressStr = address;
        this.stateLocation = state;
        setLocationAddress();
    }

    /**
     * Stores the current location as the last location. Doubles are stored as raw long bits
     * because SharedPreferences has no double type, so readers must convert back with
     * Double.longBitsToDouble. commit writes synchronously before returning.
     */
    private void savePrefsCheckLocation() {
        Utils.edit.putBoolean("IS_LAST_LOCATION", true);
        Utils.edit.putString("LAST_ADDRESS_STR", addressStr);
        Utils.edit.putLong("LAST_LATITUDE", Double.doubleToRawLongBits(latitude));
        Utils.edit.putLong("LAST_LONGITUDE", Double.doubleToRawLongBits(longitude));
        Utils.edit.commit();
    }

    /**
     * Clears the last-location flag and the address, and writes -1 into both coordinate slots.
     */
    private void savePrefsEmptyLocation() {
        Utils.edit.putBoolean("IS_LAST_LOCATION", false);
        Utils.edit.putString("LAST_ADDRESS_STR", "");
        Utils.edit.putLong("LAST_LATITUDE", -1);
        Utils.edit.putLong("LAST_LONGITUDE", -1);
        Utils.edit.commit();
    }
}
