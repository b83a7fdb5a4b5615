/*
 * Shows a full-screen list of holiday calendars, one checkable row per entry, and turns the set of
 * ticked rows into a preference string. On creation the toolbar is set up, then initListView
 * builds the fixed list, restores ticks from the "CountryList" preference into the static checked
 * array, and binds CountryArrayAdapter, which reads that same array to draw each checkbox. Row
 * clicks flip an entry in checked and redraw the list. getCheckedCountry rebuilds a string in the
 * same format for the caller to store; it does not write the preference itself.
 */
package com.bridavik.prefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class PrefsCalendarHolidaysDialog extends Dialog {

    private Context context;

    // listview
    private ArrayList<Country> holidaysArray = new ArrayList<Country>();
    /**
     * One flag per row, indexed like holidaysArray. Being static, it is shared by every instance
     * of this dialog, and each initListView call replaces it with a fresh array.
     */
    private static boolean[] checked;
    private final ArrayList<Integer> selectedPos = new ArrayList<Integer>();
    private CountryArrayAdapter countryArrayAdapter;

    public PrefsCalendarHolidaysDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_calendar_holidays_dialog);

        getWindow().setWindowAnimations(
		        com.bridavik.popdiary.R.style.DialogAnimationSlideUp);

        // init toolbar
        this.initToolbar();

        // init
        this.initListView();
    }

    /******************************
     * toolbar
     ******************************/

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_58);
    }


    /******************************
     * listview
     ******************************/

    private void initListView() {

        // The saved preference stores positions in this list, not names, so inserting, removing or
        // reordering entries changes which holidays existing saved values select.
        this.holidaysArray.add(new Country("Australian Holidays"));
        this.holidaysArray.add(new Country("Österreichische Ferien"));
        this.holidaysArray.add(new Country("Feriados Brasileiros"));
        this.holidaysArray.add(new Country("Canadian Holidays"));
        this.holidaysArray.add(new Country("中国节假日"));
        this.holidaysArray.add(new Country("Christian Holidays"));
        this.holidaysArray.add(new Country("Danske Helligdage"));
        this.holidaysArray.add(new Country("Nederlandse Feestdagen"));
        this.holidaysArray.add(new Country("Suomalainen Lomien"));
        this.holidaysArray.add(new Country("Vacances Scolaires"));
        this.holidaysArray.add(new Country("Deutsch Urlaub"));
        this.holidaysArray.add(new Country("Ελληνική διακοπές"));
        this.holidaysArray.add(new Country("Hong Kong Holidays"));
        this.holidaysArray.add(new Country("Indian Holidays"));
        this.holidaysArray.add(new Country("Liburan Indonesia"));
        this.holidaysArray.add(new Country("Laethanta saoire na hÉireann"));
        this.holidaysArray.add(new Country("Islamic Holidays"));
        this.holidaysArray.add(new Country("Vacanze Italiane"));
        this.holidaysArray.add(new Country("日本の祝日"));
        this.holidaysArray.add(new Country("Jewish Holidays"));
        this.holidaysArray.add(new Country("Cuti Malaysia"));
        this.holidaysArray.add(new Country("días festivos en México"));
        this.holidaysArray.add(new Country("New Zealand Holidays"));
        this.holidaysArray.add(new Country("Norske Helligdager"));
        this.holidaysArray.add(new Country("Philippines Holidays"));
        this.holidaysArray.add(new Country("Polskie święta"));
        this.holidaysArray.add(new Country("Feriados Portugueses"));
        this.holidaysArray.add(new Country("Российские праздники"));
        this.holidaysArray.add(new Country("Singapore Holidays"));
        this.holidaysArray.add(new Country("South Africa Holidays"));
        this.holidaysArray.add(new Country("대한민국 공휴일"));
        this.holidaysArray.add(new Country("Vacaciones en España"));
        this.holidaysArray.add(new Country("Svenska Helgdagar"));
        this.holidaysArray.add(new Country("台灣節假日"));
        this.holidaysArray.add(new Country("UK Holidays"));
        this.holidaysArray.add(new Country("US Holidays"));
        this.holidaysArray.add(new Country("ngày lễ việt"));


        // Allocated only after the list is complete so its length matches the row count, 37 here.
        checked = new boolean[this.holidaysArray.size()];
        // saved as "국가별 공휴일_<index>_<index>..."
        String countryColor = Utils.pref.getString(
                "CountryList", "국가별 공휴일");

        // Part 0 is the label, so the loop starts at 1. For "label_3_17", rows 3 and 17 are
        // ticked; the default value has no separator, so split gives one part and nothing is
        // ticked.
        String[] spCountryColor = countryColor.split("\\_");

        // skip the leading label, toggle each saved index
        for (int i = 1; i < spCountryColor.length; i++) {
            int nPos = Integer.parseInt(spCountryColor[i]);
            // Toggling rather than setting means a repeated index cancels out: "label_2_2" leaves
            // row 2 unticked. A non-numeric part throws NumberFormatException, and an index of 37
            // or more throws ArrayIndexOutOfBoundsException.
            checked[nPos] = !checked[nPos];
        }

        // listview
        ListView countryList = (ListView) findViewById(R.id.holidays_list);

        countryArrayAdapter = new CountryArrayAdapter(this.context,
                R.layout.prefs_calendar_holidays_item, holidaysArray);

        countryList.setAdapter(countryArrayAdapter);
        // The adapter reads checked directly, so flipping the flag and notifying the adapter is
        // all a click needs to update its checkbox.
        countryList.setOnItemClickListener((adapterView, view, position, l) -> {
            // toggle clicked position
            checked[position] = !checked[position];
            countryArrayAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Rebuilds the format read in initListView: the label, then "_" and each ticked index in
     * ascending order, so rows 0 and 5 give "label_0_5" and no ticks give the bare label. It
     * relies on checked, which is allocated in initListView, so call it after the dialog has been
     * created.
     */
    public String getCheckedCountry() {
        StringBuilder sb = new StringBuilder();

        sb.append("국가별 공휴일");

        // Cleared so repeated calls do not carry over indices from an earlier call.
        selectedPos.clear();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedPos.add(i);
            }
        }

        for (int i = 0; i < selectedPos.size(); i++) {
            sb.append("_");
            sb.append(selectedPos.get(i));
        }

        return sb.toString();
    }


    /******************************
     * holidaysArray의 country class를 위한 class 생성
     ******************************/

    private class Country {
        String country;
        boolean checked = false;

        private Country() {
        }

        private Country(String c) {
            country = c;
        }

        private Country(String c, boolean chk) {
            country = c;
            checked = chk;
        }

        private String getCountry() {
            return country;
        }

        private void setCountry(String country) {
            this.country = country;
        }

        private boolean isChecked() {
            return checked;
        }

        private void setChecked(boolean checked) {
            this.checked = checked;
        }

        private void toggleChecked() {
            checked = !checked;
        }
    }


    /******************************
     * holidaysArray의 country class를 위한 Adapter 생성
     ******************************/

    private class CountryArrayAdapter extends ArrayAdapter<Country> {

        Context context;
        LayoutInflater inflater;
        private int layoutResourceId;
        private ArrayList<Country> array = new ArrayList<Country>();

        private CountryArrayAdapter(Context aContext, int resource,
                                    ArrayList<Country> objects) {
            super(aContext, resource, objects);

            context = aContext;
            layoutResourceId = resource;
            array = objects;
            inflater = LayoutInflater.from(aContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CountryHolder holder;
            // The row position indexes both the adapter's list and checked, which line up because
            // both come from holidaysArray in the same order.
            Country country = array.get(position);

            // Recycled rows keep their CountryHolder in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResourceId, parent, false);

                holder = new CountryHolder();
                holder.holidays_country = (TextView) convertView
                        .findViewById(R.id.holidays_country);
                holder.holidays_check = (CheckBox) convertView
                        .findViewById(R.id.holidays_check);

                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
            }

            holder.holidays_country.setText(country.getCountry());
            // The checkbox id is overwritten with the row position; from then on the checkbox is
            // reached only through the holder, since its layout id no longer applies.
            holder.holidays_check.setId(position);
            // Every bind resets the checkbox from checked, so a recycled view never keeps the tick
            // state of the row it showed before.
            holder.holidays_check.setChecked(checked[position]);

            return convertView;
        }

        class CountryHolder {
            TextView holidays_country;
            CheckBox holidays_check;
        }
    }
}
