/*
 * Bottom-sheet dialog that lets the user attach, refresh, rename or remove a location for a diary
 * entry, and choose whether a map preview is shown and at which of four sizes. On open it shows
 * the location passed in, restores the remembered last location from preferences, or requests a
 * fresh fix from GPS and network and reverse-geocodes it. Location changes are drawn through
 * SetStateLocation, and its stateLocation code decides what the positive button and the other
 * buttons may do. The location reaches the host TagNAddActivity only through the positive button,
 * while map options and the last-location setting go straight to shared preferences.
 */
package com.bridavik.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bridavik.diary.TagNAddActivity;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PermissionUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class BottomLocation extends Dialog {
    private Activity activity;
    /**
     * Location status code: 1 while a fix is being fetched, 0 after the user removed the location,
     * -1 after a failed fetch or geocode, 2 for a fresh fix or a place picked by the user, 3 for a
     * location loaded from the entry or from the remembered last location.
     */
    private int stateLocation;
    private String addressStr = "";
    /**
     * -100 and -200 lie outside the valid latitude and longitude ranges and mark "no location";
     * several methods test for exactly these values, and errorLocation resets to them.
     */
    private double latitude = -100.0;
    private double longitude = -200.0;
    public LocationManager lm;
    private Switch switch_is_map, switch_last_location;
    private CheckBox check_map_size_4, check_map_size_3, check_map_size_2, check_map_size_1;
    private TextView address;
    /**
     * The old* fields are filled only by the editing constructor and let the positive button tell
     * whether anything changed.
     */
    private int oldMapSize;
    private boolean oldIsMap;
    private boolean isUpdate;
    private String oldLocation;
    private String oldAddress;

    //생성자 main ---------------------------------------------
    public BottomLocation(Activity activity) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;
    }

    public BottomLocation(Activity activity, String location) {
        super(activity, R.style.BottomDialog);
        this.activity = activity;
        // Expected layout is location〔%〕map flag〔%〕map size; for "Seoul―37.5―127.0〔%〕〔%〕3" this
        // gives the location, an empty flag meaning map off, and size 3. An empty first part
        // leaves the no-location sentinels in place.
        String[] loArray = location.split("〔%〕", -1);
        if (!TextUtils.isEmpty(loArray[0])) {
            // The location part is address―latitude―longitude, the same format saveLocation
            // builds.
            String[] _loArray = loArray[0].split("―", -1);
            addressStr = _loArray[0];
            latitude = Double.parseDouble(_loArray[1]);
            longitude = Double.parseDouble(_loArray[2]);
            oldAddress = _loArray[0];
            // Kept as the stored text of the two numbers; the positive button compares it with
            // latitude + "―" + longitude, which uses Double's own string form, so they match only
            // when the stored text is in that form (37.5 matches, 37.50 would not).
            oldLocation = _loArray[1] + "―" + _loArray[2];
        }
        oldIsMap = !TextUtils.isEmpty(loArray[1]) ? true : false;
        oldMapSize = Integer.parseInt(loArray[2]);
        isUpdate = true;
    }

    //BottomDialog 기본설정 ---------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);  //네비게이션바 컬러 다크테마용
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bottom_location);
        getWindow().getAttributes().windowAnimations = R.style.BgColorDialogAnimation;

        initUI();
        // lm must exist before stateLocation runs, because it may start location updates through
        // setLocationUpdate.
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        stateLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any pending location request and the blinking text, so the listener stops
        // receiving fixes once the dialog is hidden.
        lm.removeUpdates(mLocationListener);
        address.clearAnimation();
    }

    //BottomDialog UI설정 ---------------------------------------------
    private void initUI() {
        ImageView edit_btn = (ImageView) findViewById(R.id.location_bottom_edit);
        ImageView name_btn = (ImageView) findViewById(R.id.location_bottom_name);
        ImageView refresh_btn = (ImageView) findViewById(R.id.location_bottom_refresh);
        ImageView remove_btn = (ImageView) findViewById(R.id.location_bottom_remove);
        ImageView close_btn = (ImageView) findViewById(R.id.location_bottom_close);
        LinearLayout map_size_4_btn = (LinearLayout) findViewById(R.id.layout_map_size_4);
        LinearLayout map_size_3_btn = (LinearLayout) findViewById(R.id.layout_map_size_3);
        LinearLayout map_size_2_btn = (LinearLayout) findViewById(R.id.layout_map_size_2);
        LinearLayout map_size_1_btn = (LinearLayout) findViewById(R.id.layout_map_size_1);
        switch_is_map = (Switch) findViewById(R.id.switch_is_map);
        switch_last_location = (Switch) findViewById(R.id.switch_last_location);
        check_map_size_4 = (CheckBox) findViewById(R.id.check_map_size_4);
        check_map_size_3 = (CheckBox) findViewById(R.id.check_map_size_3);
        check_map_size_2 = (CheckBox) findViewById(R.id.check_map_size_2);
        check_map_size_1 = (CheckBox) findViewById(R.id.check_map_size_1);
        address = (TextView) findViewById(R.id.location_bottom_address);

        edit_btn.setOnClickListener(mClickListener);
        name_btn.setOnClickListener(mClickListener);
        refresh_btn.setOnClickListener(mClickListener);
        remove_btn.setOnClickListener(mClickListener);
        close_btn.setOnClickListener(mClickListener);
        map_size_4_btn.setOnClickListener(checkClickListener);
        map_size_3_btn.setOnClickListener(checkClickListener);
        map_size_2_btn.setOnClickListener(checkClickListener);
        map_size_1_btn.setOnClickListener(checkClickListener);

        // defaultData runs before setupSwitchButton, so setting the initial checked states does
        // not fire the switch listeners and write preferences.
        defaultData();
        setupSwitchButton();

        // While a fix is still being fetched (state 1) the click is ignored and the dialog stays
        // open. In edit mode, state 0 removes the location; states 2 and 3 call saveLocation when
        // coordinates, map size or map flag differ from the old values, otherwise only a renamed
        // address goes through updateAddress. For a new entry only states 2 and 3 are saved; in
        // either mode state -1 saves nothing and just closes.
        findViewById(R.id.positive).setOnClickListener(v -> {
            if (stateLocation == 1) return;

            if (isUpdate) {  //위치정보 수정일때
                if (stateLocation == 0) {
                    removeLocation();
                } else if (stateLocation == 2 || stateLocation == 3) {
                    if ((latitude + "―" + longitude).equals(oldLocation)
                            && oldMapSize == isCheckBoxMapSize() && oldIsMap == switch_is_map.isChecked()) {
                        if (!oldAddress.equals(addressStr)) {
                            updateAddress();
                        }
                    } else
                        saveLocation();
                }
            } else {  //신규 위치정보 저장일때
                if (stateLocation == 2 || stateLocation == 3) { //새로운 위치정보 입력
                    saveLocation();
                }
            }
            dismiss();
        });
        TextView negative = ((TextView) findViewById(R.id.negative));  //취소
        // Cancelling discards the location, but map options changed in the sheet are already in
        // preferences.
        negative.setOnClickListener(v -> dismiss());
    }

    //기본 데이터. 맵 크기
    private void defaultData() {
        boolean last_location = Utils.pref.getBoolean("IS_LAST_LOCATION", false);
        switch_last_location.setChecked(last_location);
        // For a new entry the global IS_MAP preference decides; when editing, oldIsMap decides,
        // since it is always false for a new entry and the first term is false when editing.
        boolean is_map = (!isUpdate && Utils.pref.getBoolean("IS_MAP", false)) || oldIsMap;
        switch_is_map.setChecked(is_map);
        setCheckboxEnable(is_map);
        // A size outside 1..4 leaves every box unchecked, and isCheckBoxMapSize then falls back to
        // the preference.
        int size = isUpdate ? oldMapSize : Utils.pref.getInt("map_size", 4);
        check_map_size_1.setChecked(size == 1);
        check_map_size_2.setChecked(size == 2);
        check_map_size_3.setChecked(size == 3);
        check_map_size_4.setChecked(size == 4);
    }

    //체크박스 활성화
    private void setCheckboxEnable(boolean is_map) {
        CheckBox[] chkbox = {check_map_size_4, check_map_size_3, check_map_size_2, check_map_size_1};
        for (int i = 0; i < 4; i++) {
            chkbox[i].setEnabled(is_map);
        }
    }

    /**
     * A size row click writes the chosen size to preferences at once, before and regardless of the
     * positive button, and then makes that row's box the only checked one.
     */
    private View.OnClickListener checkClickListener = v -> {
        switch (v.getId()) {
            case R.id.layout_map_size_4:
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
            case R.id.layout_map_size_1:
                Utils.savePrefs("map_size", 1);
                setCheckBoxMapSize(check_map_size_1);
                break;
        }
    };

    //체크박스를 한개만 체크 가능하게
    private void setCheckBoxMapSize(CheckBox chb) {
        // Comparing by reference leaves exactly one box checked, as radio buttons would.
        CheckBox[] chkbox = {check_map_size_4, check_map_size_3, check_map_size_2, check_map_size_1};
        for (int i = 0; i < 4; i++) {
            chkbox[i].setChecked(chb == chkbox[i]);
        }
    }

    //현재 체크된 맵사이즈
    private int isCheckBoxMapSize() {
        CheckBox[] chkbox = {check_map_size_4, check_map_size_3, check_map_size_2, check_map_size_1};
        for (CheckBox chb : chkbox) {
            // Each box's tag must hold its size as a String such as "3"; the first checked box in
            // the order 4, 3, 2, 1 wins. With none checked the stored preference, default 4, is
            // returned.
            if (chb.isChecked()) return Integer.parseInt((String) chb.getTag());
        }
        return Utils.pref.getInt("map_size", 4);
    }

    //스위치 버튼 리스너
    private void setupSwitchButton() {
        switch_is_map.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setCheckboxEnable(isChecked);
            // The map flag is saved globally as soon as it is flipped.
            Utils.savePrefs("IS_MAP", isChecked);
        });
        switch_last_location.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // Remembering the last location is allowed only in state 2, a fresh fix or picked
                // place, not for a location that was itself loaded (state 3).
                if (stateLocation == 2) {
                    if (TextUtils.isEmpty(addressStr) || latitude == -100.0 || longitude == -200.0) {
                        // setChecked(false) re-enters this listener with isChecked false, so the
                        // else branch already clears the remembered location before the call
                        // below.
                        switch_last_location.setChecked(false);
                        Utils.showToast(activity, activity.getString(R.string.map_08));
                        savePrefsEmptyLocation();
                    } else {
                        savePrefsCheckLocation();
                    }
                } else {
                    // Unchecking here also re-runs the listener, which clears the remembered
                    // location.
                    switch_last_location.setChecked(false);
                    Utils.showToast(activity, activity.getString(R.string.map_10));
                }
            } else {
                savePrefsEmptyLocation();
            }
        });
    }

    //현재 위치 주소값 가져오기
    private SpannableString getAddressStr() {
        // Builds "address\n(lat, lon)" with the coordinates at 80% size; for "Seoul", 37.5, 127.0
        // the text is "Seoul\n(37.5, 127.0)" and the span starts at index 6. SetStateLocation
        // builds the same text inline.
        String loStr = "(" + latitude + ", " + longitude + ")";
        String addStr = addressStr + "\n" + loStr;
        int i = addStr.indexOf(loStr);
        SpannableString spannableString = new SpannableString(addStr);
        spannableString.setSpan(new RelativeSizeSpan(0.8f), i, spannableString.length(), 0);
        return spannableString;
    }

    //바텀시트 버튼 클릭
    private View.OnClickListener mClickListener = v -> {
        switch (v.getId()) {
            case R.id.location_bottom_edit:  //주소 수정
                PlacePickerIntent();
                break;
            case R.id.location_bottom_name:  //별칭 변경
                if (stateLocation == 2 || stateLocation == 3) {
                    // Mode 0 makes the name dialog keep the edited text; it is read back on
                    // dismiss only when the user confirmed a non-empty name. Renaming does not
                    // change stateLocation, so in edit mode with nothing else changed it reaches
                    // the host through updateAddress.
                    LocationNameDialog locationNameDialog = new LocationNameDialog(activity, addressStr, 0);
                    locationNameDialog.setOnDismissListener(dialog -> {
                        if (locationNameDialog.isOK()) {
                            addressStr = locationNameDialog.getAddressStr();
                            address.setText(getAddressStr());
                        }
                    });
                    locationNameDialog.show();
                } else Utils.showToast(activity, activity.getString(R.string.map_10));
                break;
            case R.id.location_bottom_refresh:  //현재위치 고침
                setLocationUpdate();
                break;
            case R.id.location_bottom_remove:  //위치정보 없애기
                // Removal is only shown here; it reaches the host only when the positive button is
                // pressed in edit mode.
                SetStateLocation(0);
                break;
            case R.id.location_bottom_close:
                // Closing this way discards changes except those already written to preferences.
                dismiss();
                break;
        }
    };

    //장소 피커 실행
    private void PlacePickerIntent() {
        // Without a known position the button does nothing; the picker receives the current
        // address and coordinates and replies to the host activity with request code 9218.
        if (latitude != -100.0 && longitude != -200.0) {
            Intent intent = new Intent(activity, PlacesActivity.class);
            intent.putExtra("addressStr", addressStr);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            Utils.callActivityForResult(activity, intent, 9218, R.anim.fade_in);
        }
    }

    //장소피커에서 가져온 자료 저장 ----------------------------------------------------------------
    public void setLocationStr(String addStr, double lat, double lon) {
        // Stores a place chosen in the picker; state 2 redraws the address and allows remembering
        // it as the last location.
        addressStr = addStr;
        latitude = lat;
        longitude = lon;
        SetStateLocation(2);
    }

    //위치정보가 없으면 이전 위치 또는 현재 위치를 가져옴
    public void stateLocation() {
        // A location from the constructor or picker is shown as state 3; otherwise the remembered
        // last location is used when that option is on, and only then is a new fix requested.
        boolean noLocation = (latitude == -100.0 || longitude == -200.0);
        if (noLocation) {
            if (Utils.pref.getBoolean("IS_LAST_LOCATION", false)) { //이전 위치 사용 체크되어 있으면
                addressStr = Utils.pref.getString("LAST_ADDRESS_STR", "");
                // Coordinates are kept as raw double bits in long preferences, matching
                // savePrefsCheckLocation.
                latitude = Double.longBitsToDouble(Utils.pref.getLong("LAST_LATITUDE", -100));
                longitude = Double.longBitsToDouble(Utils.pref.getLong("LAST_LONGITUDE", -200));
                SetStateLocation(3);
            } else {
                setLocationUpdate();
            }
        } else {  //위치정보가 있으면 그대로 표시
            SetStateLocation(3);
        }
    }

    //현재 위치 저장하는 시작 위치
    public void setLocationUpdate() {
        // Without permission nothing changes and the current text stays on screen.
        if (PermissionUtils.checkLocationPermission(activity, 0)) {
            try {
                // State 1 starts the blinking searching text and makes the positive button ignore
                // clicks until a result arrives.
                SetStateLocation(1);//내 위치 체크중
                // GPS와 네트워크로 위치 업데이트 요청
                if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, mLocationListener);
                // Both providers may be registered at once with a 100 ms and 1 m threshold;
                // whichever reports first wins, because onLocationChanged unregisters the
                // listener.
                if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                    lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, mLocationListener);
            } catch (SecurityException ex) {
                // A refused request shows the failure text and stops both the listener and the
                // blinking.
                SetStateLocation(-1);//현재 위치 가져오기 실패
                lm.removeUpdates(mLocationListener);
                address.clearAnimation();
            }
        }
    }

    //리스너 위치 업데이트 결과를 받을 함수 등록
    public final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Formatting with Locale.US keeps a dot as decimal separator so parseDouble can read
            // it back; the value is rounded to six decimals, e.g. 37.56651234 becomes 37.566512.
            latitude = Double.parseDouble(String.format(Locale.US, "%.6f", location.getLatitude()));
            longitude = Double.parseDouble(String.format(Locale.US, "%.6f", location.getLongitude()));
            GeocoderAddress(latitude, longitude);
            // Removing the listener after geocoding keeps later fixes from overwriting the result.
            lm.removeUpdates(this);
            address.clearAnimation();
        }

        public void onProviderDisabled(String provider) {
            // Provider(사용자나 기기)에 의해 비활성화될 때 호출
        }

        public void onProviderEnabled(String provider) {
            // Provider(사용자나 기기)에 의해 활성화 되었을 때 호출
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider의 상태가 변경되었을 때
            // Provider에 현재 제공되는 서비스 상태
        }
    };

    //위도, 경도 주소값 변환
    public void GeocoderAddress(double lat, double lon) {
        // Turns coordinates into an address line, waiting for the geocoder's answer; up to ten
        // results are requested but only the first address line of the first result is used.
        Geocoder mGeocoder = new Geocoder(activity);
        List<Address> mResultList = null;
        try {
            //세번째 파라미터는 최대갯수
            mResultList = mGeocoder.getFromLocation(lat, lon, 10);
        } catch (IOException e) {
            // An I/O failure leaves mResultList null, so the checks below do nothing more.
            SetStateLocation(-1);
        }
        if (mResultList != null) {
            // An empty result counts as failure and clears the coordinates through errorLocation.
            if (mResultList.size() == 0)
                SetStateLocation(-1);
            else {
                addressStr = mResultList.get(0).getAddressLine(0);
                SetStateLocation(2);
            }
        }
    }

    //저장된 위치 또는 업데이트한 위치를 버튼에 적용 -------------------------
    public void SetStateLocation(int location) {
        // Each state code sets the address text; states 0 and -1 also reset the stored location to
        // the no-location sentinels.
        stateLocation = location;
        switch (stateLocation) {
            case 1:
                Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.blink);
                address.startAnimation(myAnim);
                address.setText(activity.getString(R.string.map_07));
                break;
            case 0:
                errorLocation(activity.getString(R.string.map_23));
                // Removing also cancels a fetch in progress, so a late fix cannot bring the
                // location back.
                lm.removeUpdates(mLocationListener);
                address.clearAnimation();
                break;
            case -1:
                // Unlike state 0 this does not remove the listener; the callers in this class that
                // reach -1 stop updates themselves.
                errorLocation(activity.getString(R.string.map_08));
                break;
            case 2:
            case 3:
                String loStr = "(" + latitude + ", " + longitude + ")";
                String addStr = addressStr + "\n" + loStr;
                int i = addStr.indexOf(loStr);
                SpannableString spannableString = new SpannableString(addStr);
                spannableString.setSpan(new RelativeSizeSpan(0.8f), i, spannableString.length(), 0);
                address.setText(spannableString);
        }
    }
    //위치정보가 문제가 있을 경우 위치값을 빈 데이터로 바꿈
    public void errorLocation(String text) {
        // Resetting to the sentinels makes the picker button and the last-location check treat the
        // entry as having no location.
        addressStr = "";
        latitude = -100.0;
        longitude = -200.0;
        address.setText(text);
    }

    //맵미리보기 설정. 전역설정과 개별설정 ---------------------------
    public void saveLocation() {
        Utils.savePrefs("IS_MAP", switch_is_map.isChecked());
        // Same address―latitude―longitude format the editing constructor parses; the map size is
        // not included and stays in the map_size preference written by the size rows. The host
        // must be a TagNAddActivity for the cast below.
        String location = addressStr + "―" + latitude + "―" + longitude;
        ((TagNAddActivity) activity).insertLocation(location, isUpdate);
    }

    /**
     * Passes only the new address, used when coordinates and map options are unchanged.
     */
    public void updateAddress() {
        ((TagNAddActivity) activity).updateAddress(addressStr);
    }

    public void removeLocation() {
        ((TagNAddActivity) activity).removeLocation();
    }

    //위치 정보를 마지막으로 설정후
    private void savePrefsCheckLocation() {
        // commit writes synchronously; raw long bits keep the doubles exact in a long preference.
        Utils.edit.putBoolean("IS_LAST_LOCATION", true);
        Utils.edit.putString("LAST_ADDRESS_STR", addressStr);
        Utils.edit.putLong("LAST_LATITUDE", Double.doubleToRawLongBits(latitude));
        Utils.edit.putLong("LAST_LONGITUDE", Double.doubleToRawLongBits(longitude));
        Utils.edit.commit();
    }

    //위치 정보를 없다로 설정함.
    private void savePrefsEmptyLocation() {
        // Clearing the flag stops stateLocation from loading the remembered location.
        Utils.edit.putBoolean("IS_LAST_LOCATION", false);
        Utils.edit.putString("LAST_ADDRESS_STR", "");
        Utils.edit.putLong("LAST_LATITUDE", -1);
        Utils.edit.putLong("LAST_LONGITUDE", -1);
        Utils.edit.commit();
    }
}
