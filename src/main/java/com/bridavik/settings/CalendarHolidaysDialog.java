/*
 * Shows a full-screen list of 37 holiday calendars, each with a checkbox, and turns the user's
 * picks into a string for storage. Selection state lives in the static checked array, indexed by
 * list position. initListView fills the names, restores checks from the "CountryList" preference,
 * and wires row taps to flip entries. getCheckedCountry writes the array back in the same
 * underscore-joined index format. Saved values are list positions, so reordering or inserting
 * names changes which calendars a stored string refers to.
 */
package com.bridavik.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.util.ArrayList;

public class CalendarHolidaysDialog extends Dialog {

    private CountryArrayAdapter countryAdapter;
    private ArrayList<Country> holidaysArray = new ArrayList<>();
    private final ArrayList<Integer> selectedPos = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and keeps its values after this dialog closes,
     * until initListView rebuilds it.
     */
    private static boolean[] checked;
    private Context context;

    public CalendarHolidaysDialog(Context context) {
        super(context, R.style.MaterialTranslucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.darkThemeNavigationBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_calendar_holidays_dialog);
        getWindow().setWindowAnimations(R.style.DialogAnimationSlideUp);
        initToolbar();
        initListView();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this,  R.string.setting_58);
    }

    private void initListView() {
        holidaysArray.add(new Country("Australian Holidays"));
        holidaysArray.add(new Country("Österreichische Ferien"));
        holidaysArray.add(new Country("Feriados Brasileiros"));
        holidaysArray.add(new Country("Canadian Holidays"));
        holidaysArray.add(new Country("中国节假日"));
        holidaysArray.add(new Country("Christian Holidays"));
        holidaysArray.add(new Country("Danske Helligdage"));
        holidaysArray.add(new Country("Nederlandse Feestdagen"));
        holidaysArray.add(new Country("Suomalainen Lomien"));
        holidaysArray.add(new Country("Vacances Scolaires"));
        holidaysArray.add(new Country("Deutsch Urlaub"));
        holidaysArray.add(new Country("Ελληνική διακοπές"));
        holidaysArray.add(new Country("Hong Kong Holidays"));
        holidaysArray.add(new Country("Indian Holidays"));
        holidaysArray.add(new Country("Liburan Indonesia"));
        holidaysArray.add(new Country("Laethanta saoire na hÉireann"));
        holidaysArray.add(new Country("Islamic Holidays"));
        holidaysArray.add(new Country("Vacanze Italiane"));
        holidaysArray.add(new Country("日本の祝日"));
        holidaysArray.add(new Country("Jewish Holidays"));
        holidaysArray.add(new Country("Cuti Malaysia"));
        holidaysArray.add(new Country("días festivos en México"));
        holidaysArray.add(new Country("New Zealand Holidays"));
        holidaysArray.add(new Country("Norske Helligdager"));
        holidaysArray.add(new Country("Philippines Holidays"));
        holidaysArray.add(new Country("Polskie święta"));
        holidaysArray.add(new Country("Feriados Portugueses"));
        holidaysArray.add(new Country("Российские праздники"));
        holidaysArray.add(new Country("Singapore Holidays"));
        holidaysArray.add(new Country("South Africa Holidays"));
        holidaysArray.add(new Country("대한민국 공휴일"));
        holidaysArray.add(new Country("Vacaciones en España"));
        holidaysArray.add(new Country("Svenska Helgdagar"));
        holidaysArray.add(new Country("台灣節假日"));
        holidaysArray.add(new Country("UK Holidays"));
        holidaysArray.add(new Country("US Holidays"));
        holidaysArray.add(new Country("ngày lễ việt"));

        // Sized to match the list and starts all false; it must be created after every name is
        // added.
        checked = new boolean[holidaysArray.size()];
        String CountryList = Utils.pref.getString("CountryList", "");
        if (!TextUtils.isEmpty(CountryList)) {
            // The stored string is a list of positions joined by underscores; for example, "0_35"
            // checks Australian Holidays and US Holidays.
            String[] saveChecked = CountryList.split("\\_");
            for (int i = 0; i < saveChecked.length; i++) {
                // A non-numeric part throws NumberFormatException, and a position of 37 or more
                // throws ArrayIndexOutOfBoundsException.
                int saveNum = Integer.parseInt(saveChecked[i]);
                // This toggles rather than sets, so an index listed twice ends up unchecked.
                checked[saveNum] = !checked[saveNum];
            }
        }

        ListView holidaysList = findViewById(R.id.holidays_list);
        countryAdapter = new CountryArrayAdapter(context,
                R.layout.prefs_calendar_holidays_item, holidaysArray);
        holidaysList.setAdapter(countryAdapter);

        // Tapping anywhere on a row flips its entry, and notifyDataSetChanged redraws the rows so
        // the checkbox shows the new state.
        holidaysList.setOnItemClickListener((parent, view, position, id) -> {
            checked[position] = !checked[position];
            countryAdapter.notifyDataSetChanged();
        });

    }

    /**
     * Binds each Country name to a row and reads checkbox state from the dialog's checked array,
     * not from Country.
     */
    private class CountryArrayAdapter extends ArrayAdapter<Country> {
        Context context;
        private int layoutResourceId;
        private ArrayList<Country> array = new ArrayList<>();

        LayoutInflater inflater;

        private CountryArrayAdapter(Context context, int layoutResourceId,
                                    ArrayList<Country> array) {
            super(context, layoutResourceId, array);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.array = array;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View row = convertView;
            CountryHolder holder;
            final Country data = array.get(position);

            // New rows are inflated and cache their views in a holder tag; recycled rows reuse the
            // holder and skip findViewById.
            if (row == null) {
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new CountryHolder();
                holder.holidays_country = row.findViewById(R.id.holidays_country);
                holder.holidays_check = row.findViewById(R.id.holidays_check);

                row.setTag(holder);
            } else {
                holder = (CountryHolder) row.getTag();
            }

            holder.holidays_country.setText(data.getCountry());
            holder.holidays_check.setId(position);
            // State is set on every bind because a recycled row may still show another position's
            // checkbox.
            holder.holidays_check.setChecked(checked[position]);

            return row;
        }

        class CountryHolder {
            TextView holidays_country;
            CheckBox holidays_check;
        }
    }

    /**
     * First collects the checked positions in ascending order, then joins them with "_" placed
     * before every entry except the first. For example, checks at 3 and 34 give "3_34", and no
     * checks give an empty string. This matches the format initListView parses, so it needs
     * initListView to have run first.
     */
    public String getCheckedCountry() {
        StringBuilder country = new StringBuilder();
        selectedPos.clear();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selectedPos.add(i);
            }
        }
        for (int i = 0; i < selectedPos.size(); i++) {
            if (i > 0) {
                country.append("_");
            }
            country.append(selectedPos.get(i));
        }
        return country.toString();
    }

    /**
     * Holds a display name for one list row; getView uses getCountry() for the row text.
     */
    private class Country {
        String country;
        boolean checked = false;

        private Country() {
        }

        private Country(String country) {
            this.country = country;
        }

        private Country(String country, boolean checked) {
            this.country = country;
            this.checked = checked;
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
            this.checked = !checked;
        }

    }

}
