/*
 * Hosts the appearance settings screen. The activity shows a preference fragment that reads each
 * setting from the shared prefs and writes changes back as the user picks them. The fragment also
 * keeps two copies of the theme-related values in the activity's fields: a snapshot taken on entry
 * and a current value updated by the handlers. When the user leaves, SavePrefsAppear compares the
 * two and picks one way out: restart the whole process, recreate the main diary activity, tell it
 * to refresh photos or links, or just finish. The entry snapshots are carried through activity
 * recreation in the saved instance state.
 */
package com.bridavik.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SplashScreen;
import com.bridavik.utils.DividerItemDecoration;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

public class PrefsAppear extends BaseActivity {
    /**
     * Theme number parsed from the selectedColor pref, plus 100 while the light theme is on. For
     * the default color_theme_01 it is 1 with light off and 101 with light on. oldColor holds the
     * value at entry.
     */
    private int color = 0;
    private int oldColor = 0;
    /**
     * Number after the last underscore of the nightColor pref, 202 for the default night_cyan_202.
     * oldNightColor holds its entry value.
     */
    private int nightColor = 0;
    private int oldNightColor = 0;
    /**
     * THEME_PHOTOS as read when the fragment built. On leaving it is compared with the pref
     * itself, not with a current field.
     */
    private boolean oldDarkPhoto;
    /**
     * App font name from the appFont pref, "Default" when unset. If it differs from oldAppFont on
     * leaving, the whole process restarts.
     */
    private String sAppFont = "";
    /**
     * oldUrlStyle is the urlStyle pref at entry. These initializers match the default used when
     * reading that pref, so an unset pref compares equal. sUrlStyle is assigned alongside it, but
     * the leave check reads the pref instead.
     */
    private String oldAppFont = "", oldUrlStyle = "#FF807A\u20151\u20151", sUrlStyle = "#FF807A\u20151\u20151";
    /**
     * Whether font scaling is on and the scale value, at entry (old) and as last chosen (s). Any
     * difference recreates the main activity on leaving.
     */
    private boolean oldEnableFontScale, sEnableFontScale;
    private float oldFontScale, sFontScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);
        initToolbar();
        // The fragment's onCreatePreferences fills this activity's snapshot fields, so those
        // fields are only meaningful once the fragment has built.
        getSupportFragmentManager().beginTransaction().replace(R.id.prefs_content, new PrefsAppearFragment()).commit();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_05);
    }

    /**
     * Changes only this activity's night mode, and only on API 17 and above, applied after 200 ms
     * through a Handler on the calling thread's looper. On older versions the call does nothing.
     * The callers have already saved the matching prefs by then.
     */
    public void changeLocalNightMode(final int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Handler h = new Handler();
            h.postDelayed(() -> getDelegate().setLocalNightMode(mode), 200);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result clears Utils.lockState2, whatever its request code, including the
        // splash background screen's 9000.
        super.onActivityResult(requestCode, resultCode, data);
        Utils.lockState2 = false;
    }

    /**
     * Takes the same exit path as the back button and ignores which view was clicked.
     */
    public void PrefsOnClick(View v) {
        SavePrefsAppear();
    }

    @Override
    public void onBackPressed() {
        SavePrefsAppear();
    }

    /**
     * Decides how to apply this session's changes, and the first matching branch wins. App font is
     * checked first because its branch ends the process. The settings_refresh flag, set by the
     * system or dark theme switch, is cleared before restarting so the next visit does not restart
     * again. Color, night color and font scale differences recreate the main activity. Otherwise
     * only photo darkening or link style are pushed to a running main activity before finishing.
     */
    public void SavePrefsAppear() {
        if (!oldAppFont.equals(sAppFont))
            restartThroughIntentCompatMakeRestartActivityTask(this);
        else if (Utils.pref.getBoolean("settings_refresh", false)) {
            Utils.savePrefs("settings_refresh", false);
            reStartActivity();
        } else if (oldColor != color) reStartActivity();
        else if (oldNightColor != nightColor) reStartActivity();
        else if (oldEnableFontScale != sEnableFontScale || oldFontScale != sFontScale) reStartActivity();
        else {
            // Compared with the live pref because the photo checkbox writes THEME_PHOTOS directly.
            // Example: entry false, box ticked, pref now true, so updateDarkPhoto runs.
            if (oldDarkPhoto != Utils.pref.getBoolean("THEME_PHOTOS", false)) {
                Activity POPActivity = POPdiary.POPActivity;
                // POPdiary.POPActivity is a static reference that may be null or finishing; the
                // cast assumes it is a POPdiary.
                if (POPActivity != null && !POPActivity.isFinishing()) ((POPdiary) POPActivity).updateDarkPhoto();
                nfinish();
            } else if (!oldUrlStyle.equals(Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151"))) {
                Activity POPActivity = POPdiary.POPActivity;
                if (POPActivity != null && !POPActivity.isFinishing()) ((POPdiary) POPActivity).updateUrl();
                nfinish();
            } else nfinish();
        }
    }

    /**
     * Recreates the main diary activity so theme, color and font scale changes take effect. noSync
     * and Utils.isReStart are set before the new instance starts, so they are already in place
     * when it launches. finishAffinity then closes this screen and the activities below it in the
     * task that share its affinity. With no live main activity it only finishes this screen.
     */
    private void reStartActivity() {
        final POPdiary POPActivity = (POPdiary) POPdiary.POPActivity;
        if (POPActivity != null && !POPActivity.isFinishing()) {
            Utils.savePrefs("noSync", true);
            Utils.isReStart = true;
            final Intent i = new Intent(POPActivity, POPActivity.getClass());
            POPActivity.startActivity(i);
            // Called right after startActivity so the fade applies to that transition.
            overridePendingTransition(R.anim.p_fade_in, R.anim.hold);
            finishAffinity();
        } else nfinish();
    }

    /**
     * Restarts the whole app. makeRestartActivityTask builds an intent for SplashScreen's
     * component with the new-task and clear-task flags, and that intent is started. System.exit(0)
     * then ends the process, so static fields start fresh in the new one. Nothing after this call
     * runs.
     */
    public static void restartThroughIntentCompatMakeRestartActivityTask(Context context) {
        // Used only for its ComponentName; this intent itself is never started.
        Intent mStartActivity = new Intent(context, SplashScreen.class);
        Intent mPendingIntent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
        context.startActivity(mPendingIntent);
        System.exit(0);
    }

    /**
     * Finishes with a zoom-out exit animation and no enter animation. Every path in
     * SavePrefsAppear that does not restart ends here.
     */
    private void nfinish() {
        finish();
        overridePendingTransition(0, R.anim.fade_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. When returning from a screen started for result, onActivityResult
        // has already cleared lockState2 before this call.
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the entry snapshots need saving. Every handler that updates a current field also
        // writes the matching pref, and the rebuilt fragment reads those prefs again.
        super.onSaveInstanceState(outState);
        outState.putInt("oldColor", oldColor);
        outState.putInt("oldNightColor", oldNightColor);
        outState.putBoolean("oldDarkPhoto", oldDarkPhoto);
        outState.putString("oldAppFont", oldAppFont);
        outState.putString("oldUrlStyle", oldUrlStyle);
        outState.putBoolean("oldEnableFontScale", oldEnableFontScale);
        outState.putFloat("oldFontScale", oldFontScale);
    }

    /**
     * Runs after the fragment has built, so the snapshots taken before a recreate replace the ones
     * the new fragment read from the already changed prefs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each read falls back to the field's present value when its key is absent.
        oldColor = savedInstanceState.getInt("oldColor", oldColor);
        oldNightColor = savedInstanceState.getInt("oldNightColor", oldNightColor);
        oldDarkPhoto = savedInstanceState.getBoolean("oldDarkPhoto", oldDarkPhoto);
        oldAppFont = savedInstanceState.getString("oldAppFont", oldAppFont);
        oldUrlStyle = savedInstanceState.getString("oldUrlStyle", oldUrlStyle);
        oldEnableFontScale = savedInstanceState.getBoolean("oldEnableFontScale", oldEnableFontScale);
        oldFontScale = savedInstanceState.getFloat("oldFontScale", oldFontScale);
    }


    /**
     * Reads settings from Utils.pref, saves them with Utils.savePrefs and reports chosen values
     * into the host's fields. Every getActivity() cast assumes the fragment is attached to a
     * PrefsAppear.
     */
    public static class PrefsAppearFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
        private PrefsAppearFontDialog fontDialog;
        private PrefsAppearAppFontDialog appFontDialog;
        private PrefsAppearFontSizeDialog fontSizeDialog;
        private PrefsAppearFontScaleDialog fontScaleDialog;
        private PrefsAppearColorDialog colorDialog;
        private PrefsAppearUrlDialog urlDialog;

        private CheckBoxPreference pref_lighttheme, pref_fontScale, pref_noteLine, pref_themeDark, pref_themeSystem, pref_themeBgColor, pref_themePhoto;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences are looked up by key after inflation. Each key must exist in
            // preference_appear, or the calls below hit a null.
            setPreferencesFromResource(R.xml.preference_appear, rootKey);
            pref_themeSystem = findPreference("pref_themeSystem");
            pref_themeDark = findPreference("pref_themeDark");
            pref_themeBgColor = findPreference("pref_themeBgColor");
            pref_themePhoto = findPreference("pref_themePhoto");
            Preference pref_darkColorTheme = findPreference("pref_darkColorTheme");
            Preference pref_colorTheme = findPreference("pref_colorTheme");
            pref_lighttheme = findPreference("pref_lighttheme");
            Preference pref_appFont = findPreference("pref_appFont");
            Preference pref_dateFont = findPreference("pref_dateFont");
            Preference pref_timestampFont = findPreference("pref_timestampFont");
            pref_fontScale = findPreference("pref_fontScale");
            Preference pref_fontSize = findPreference("pref_fontSize");
            Preference pref_lineSpacing = findPreference("pref_lineSpacing");
            Preference pref_linkStyle = findPreference("pref_linkStyle");
            pref_noteLine = findPreference("pref_noteLine");
            Preference pref_splashbg = findPreference("pref_splashbg");

            // These init methods run before any listener is attached. Each sets both the current
            // and the entry value from the prefs.
            initNightColor();
            initLightThemeCheckBox();
            initAppFont();
            initFontScale();
            initUrlStyle();
            // Following the system theme is only offered from API 28. Below that the box is forced
            // off and disabled, with no change listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pref_themeSystem.setChecked(Utils.pref.getBoolean("THEME_SYSTEM", false));
                pref_themeSystem.setOnPreferenceChangeListener(this);
            } else {
                pref_themeSystem.setChecked(false);
                pref_themeSystem.setEnabled(false);
            }
            pref_themeDark.setChecked(Utils.pref.getBoolean("THEME_DARK", false));
            // The dark and system switches use change listeners, so onPreferenceChange sees the
            // requested value and can untick the other box. The rest use click listeners, which
            // CheckBoxPreference calls after toggling, so isChecked() there already returns the
            // new state.
            pref_themeDark.setOnPreferenceChangeListener(this);
            pref_themeBgColor.setChecked(Utils.pref.getBoolean("THEME_BGCOLOR", false));
            pref_themeBgColor.setOnPreferenceClickListener(this);
            // The photo entry snapshot is taken from this box right after it is set from
            // THEME_PHOTOS.
            pref_themePhoto.setChecked(Utils.pref.getBoolean("THEME_PHOTOS", false));
            ((PrefsAppear) getActivity()).oldDarkPhoto = pref_themePhoto.isChecked();
            pref_themePhoto.setOnPreferenceClickListener(this);
            // NOTE_LINE defaults to true, unlike the other boxes here.
            pref_noteLine.setChecked(Utils.pref.getBoolean("NOTE_LINE", true));

            pref_darkColorTheme.setOnPreferenceClickListener(this);
            pref_colorTheme.setOnPreferenceClickListener(this);
            pref_lighttheme.setOnPreferenceClickListener(this);
            pref_appFont.setOnPreferenceClickListener(this);
            pref_dateFont.setOnPreferenceClickListener(this);
            pref_timestampFont.setOnPreferenceClickListener(this);
            pref_fontScale.setOnPreferenceClickListener(this);
            pref_fontSize.setOnPreferenceClickListener(this);
            pref_lineSpacing.setOnPreferenceClickListener(this);
            pref_linkStyle.setOnPreferenceClickListener(this);
            pref_noteLine.setOnPreferenceClickListener(this);
            pref_splashbg.setOnPreferenceClickListener(this);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Turns off the default dividers so that only the DividerItemDecoration with the
            // divider drawable draws them. The list also gets a linear layout manager. This step
            // is skipped when there is no view yet.
            setDivider(null);
            setDividerHeight(0);
            if (getView() != null) {
                RecyclerView recyclerView = getListView();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }

        private void initNightColor() {
            // Example: night_cyan_202 gives the tail 202, split leaves one element, and the result
            // is 202. The tail must be a plain integer or parseInt throws NumberFormatException.
            final String nightColor = Utils.pref.getString("nightColor", "night_cyan_202");
            final String[] ss = nightColor.substring(nightColor.lastIndexOf('_') + 1).split("_");
            ((PrefsAppear) getActivity()).nightColor = Integer.parseInt(ss[0]);
            ((PrefsAppear) getActivity()).oldNightColor = ((PrefsAppear) getActivity()).nightColor;
        }

        /**
         * Light theme is folded into color by adding 100. color_theme_01 gives 1, or 101 with
         * LIGHT_THEME set. The entry value includes that offset, so toggling light alone counts as
         * a color change.
         */
        private void initLightThemeCheckBox() {
            final boolean light = Utils.pref.getBoolean("LIGHT_THEME", false);
            pref_lighttheme.setChecked(light);
            String selectedColor = Utils.pref.getString("selectedColor", "color_theme_01");
            String[] ss = selectedColor.substring(selectedColor.lastIndexOf('_') + 1).split("_");
            ((PrefsAppear) getActivity()).color = Integer.parseInt(ss[0]);
            if (light) ((PrefsAppear) getActivity()).color += 100;
            ((PrefsAppear) getActivity()).oldColor = ((PrefsAppear) getActivity()).color;
        }

        private void initAppFont() {
            ((PrefsAppear) getActivity()).sAppFont = Utils.pref.getString("appFont", "Default");
            ((PrefsAppear) getActivity()).oldAppFont = ((PrefsAppear) getActivity()).sAppFont;
        }

        /**
         * Entry and current values start equal. The scale comes from Utils.getPrefsFontScale, and
         * on API 24 and below the box gets setting_252 as its summary.
         */
        private void initFontScale() {
            final boolean b = Utils.pref.getBoolean("enableFontScale", false);
            pref_fontScale.setChecked(b);
            if (Build.VERSION.SDK_INT <= 24) pref_fontScale.setSummary(getString(R.string.setting_252));
            ((PrefsAppear) getActivity()).oldEnableFontScale = ((PrefsAppear) getActivity()).sEnableFontScale = b;
            ((PrefsAppear) getActivity()).oldFontScale = ((PrefsAppear) getActivity()).sFontScale = Utils.getPrefsFontScale();
        }

        /**
         * Reads urlStyle with the same default as the activity's field initializers.
         */
        private void initUrlStyle() {
            ((PrefsAppear) getActivity()).oldUrlStyle = ((PrefsAppear) getActivity()).sUrlStyle = Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151");
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final String key = preference.getKey();
            switch (key) {
                case "pref_darkColorTheme":
                    final String nightColor = Utils.pref.getString("nightColor", "night_cyan_202");
                    colorDialog = new PrefsAppearColorDialog(getActivity(), nightColor);
                    colorDialog.setOnDismissListener(di -> {
                        // Only a completed choice is saved. nightColor is reparsed as in
                        // initNightColor, and changeToNightColor runs only when the result differs
                        // from the entry value.
                        if (colorDialog.isDone()) {
                            final String nightColor1 = colorDialog.getSelectedColor();
                            Utils.savePrefs("nightColor", nightColor1);
                            final String[] ss = nightColor1.substring(nightColor1.lastIndexOf('_') + 1).split("_");
                            ((PrefsAppear) getActivity()).nightColor = Integer.parseInt(ss[0]);
                            if (((PrefsAppear) getActivity()).oldNightColor != ((PrefsAppear) getActivity()).nightColor)
                                ThemeUtils.changeToNightColor(((PrefsAppear) getActivity()).nightColor);
                        }
                    });
                    colorDialog.show();
                    break;
                case "pref_colorTheme":
                    final String selectedColor = Utils.pref.getString("selectedColor", "color_theme_01");
                    colorDialog = new PrefsAppearColorDialog(getActivity(), selectedColor);
                    colorDialog.setOnDismissListener(di -> {
                        if (colorDialog.isDone()) {
                            final String selectedColor1 = colorDialog.getSelectedColor();
                            Utils.savePrefs("selectedColor", selectedColor1);
                            final String[] ss = selectedColor1.substring(selectedColor1.lastIndexOf('_') + 1).split("_");
                            ((PrefsAppear) getActivity()).color = Integer.parseInt(ss[0]);
                            // Keeps the light offset, so with light on, color_theme_03 yields 103.
                            if (pref_lighttheme.isChecked()) ((PrefsAppear) getActivity()).color += 100;
                            if (((PrefsAppear) getActivity()).oldColor != ((PrefsAppear) getActivity()).color)
                                ThemeUtils.changeToTheme(((PrefsAppear) getActivity()).color);
                        }
                    });
                    colorDialog.show();
                    break;
                case "pref_lighttheme": {
                    // The click has already toggled the box, so this is the new state. Example
                    // from color 1: turning light on gives 101; turning it off again gives 1,
                    // which equals oldColor and skips changeToTheme.
                    final boolean isChecked = pref_lighttheme.isChecked();
                    pref_lighttheme.setChecked(isChecked);
                    Utils.savePrefs("LIGHT_THEME", isChecked);
                    if (isChecked) ((PrefsAppear) getActivity()).color += 100;
                    else ((PrefsAppear) getActivity()).color -= 100;
                    if (((PrefsAppear) getActivity()).oldColor != ((PrefsAppear) getActivity()).color)
                        ThemeUtils.changeToTheme(((PrefsAppear) getActivity()).color);
                    break;
                }
                case "pref_appFont":
                    final String appFont = Utils.pref.getString("appFont", "Default");
                    appFontDialog = new PrefsAppearAppFontDialog(getActivity(), appFont);
                    // Whatever getFontStr returns is saved on every dismiss, with no OK check. If
                    // the font changed, sAppFont now differs from oldAppFont and leaving restarts
                    // the process.
                    appFontDialog.setOnDismissListener(di -> {
                        final String appFont1 = appFontDialog.getFontStr();
                        Utils.savePrefs("appFont", appFont1);
                        ((PrefsAppear) getActivity()).sAppFont = appFont1;
                    });
                    appFontDialog.show();
                    break;
                case "pref_dateFont":
                    final int seletedFont = Utils.pref.getInt("dateFont", Typeface.NORMAL);
                    // The same dialog class serves the date font (argument 1) and the timestamp
                    // font (argument 2). Either result is saved only when isOK() is true.
                    fontDialog = new PrefsAppearFontDialog(getActivity(), seletedFont, 1);
                    fontDialog.setOnDismissListener(di -> {
                        if (fontDialog.isOK())
                            Utils.savePrefs("dateFont", fontDialog.getSeletedFont());
                    });
                    fontDialog.show();
                    break;
                case "pref_timestampFont":
                    final int seletedFont2 = Utils.pref.getInt("timestampFont", Typeface.NORMAL);
                    fontDialog = new PrefsAppearFontDialog(getActivity(), seletedFont2, 2);
                    fontDialog.setOnDismissListener(di -> {
                        if (fontDialog.isOK())
                            Utils.savePrefs("timestampFont", fontDialog.getSeletedFont());
                    });
                    fontDialog.show();
                    break;
                case "pref_fontScale":
                    // Ticking the box turns scaling on in prefs at once and then asks for a scale.
                    // Confirming saves both keys and the current fields, while any other dismiss
                    // unticks the box and turns scaling off again. Unticking only disables scaling
                    // and leaves sFontScale as it was.
                    if (pref_fontScale.isChecked()) {
                        Utils.savePrefs("enableFontScale", true);
                        final float fontScale = Utils.getPrefsFontScale();
                        fontScaleDialog = new PrefsAppearFontScaleDialog(getActivity(), fontScale);
                        fontScaleDialog.setOnDismissListener(di -> {
                            if (fontScaleDialog.isOK()) {
                                float fontScale1 = fontScaleDialog.getFontScale();
                                Utils.savePrefs("enableFontScale", true);
                                Utils.savePrefs("fontScale", fontScale1);
                                ((PrefsAppear) getActivity()).sEnableFontScale = true;
                                ((PrefsAppear) getActivity()).sFontScale = fontScale1;
                            } else {
                                pref_fontScale.setChecked(false);
                                Utils.savePrefs("enableFontScale", false);
                                ((PrefsAppear) getActivity()).sEnableFontScale = false;
                            }
                        });
                        fontScaleDialog.show();
                    } else {
                        Utils.savePrefs("enableFontScale", false);
                        ((PrefsAppear) getActivity()).sEnableFontScale = false;
                    }
                    break;
                case "pref_fontSize": {
                    // Font size and line spacing are saved only on OK and have no entry snapshot,
                    // so leaving restarts nothing for them.
                    final int fontSize = Utils.getPrefsFontSize();
                    fontSizeDialog = new PrefsAppearFontSizeDialog(getActivity(), fontSize);
                    fontSizeDialog.setOnDismissListener(di -> {
                        if (fontSizeDialog.isOK())
                            Utils.savePrefs("fontSize", fontSizeDialog.getFontSize());
                    });
                    fontSizeDialog.show();
                    break;
                }
                case "pref_lineSpacing": {
                    final float lineSpacing = Utils.pref.getFloat("lineSpacing", 1.0f);
                    final PrefsAppearLineSpacingDialog dialog = new PrefsAppearLineSpacingDialog(getActivity(), lineSpacing);
                    dialog.setOnDismissListener(di -> {
                        if (dialog.isOk())
                            Utils.savePrefs("lineSpacing", dialog.getLineSpacing());
                    });
                    dialog.show();
                    break;
                }
                case "pref_linkStyle": {
                    // No dismiss listener is set, so this case keeps no result itself.
                    // SavePrefsAppear detects a change by reading the urlStyle pref.
                    final String urlStyle = Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151");
                    urlDialog = new PrefsAppearUrlDialog(getActivity(), urlStyle);
                    urlDialog.show();
                    break;
                }
                case "pref_noteLine":
                    Utils.savePrefs("NOTE_LINE", pref_noteLine.isChecked());
                    break;
                case "pref_splashbg":
                    // Started for result with request code 9000, so the return reaches the
                    // activity's onActivityResult.
                    final Intent intent = new Intent(getActivity(), PrefsAppearSplashBg.class);
                    Utils.callActivityForResult(getActivity(), intent, 9000, R.anim.slide_up_pager);
                    break;
                case "pref_themeBgColor":
                    // The background color and photo boxes only write their prefs. Photos are
                    // compared with oldDarkPhoto on leaving.
                    Utils.savePrefs("THEME_BGCOLOR", pref_themeBgColor.isChecked());
                    break;
                case "pref_themePhoto":
                    Utils.savePrefs("THEME_PHOTOS", pref_themePhoto.isChecked());
                    break;
            }
            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            switch (key) {
                case "pref_themeSystem":
                    // newValue is the Boolean the checkbox is about to take.
                    Boolean bSystem = (Boolean) newValue;
                    Utils.savePrefs("THEME_SYSTEM", bSystem.booleanValue());
                    Utils.savePrefs("settings_refresh", true);
                    // Example: dark is on and system gets ticked. THEME_DARK becomes false, the
                    // dark box unticks, and follow-system is posted.
                    if (bSystem) {
                        if (pref_themeDark.isChecked()) {
                            pref_themeDark.setChecked(false);
                            Utils.savePrefs("THEME_DARK", false);
                        }
                        ((PrefsAppear) getActivity()).changeLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    } else {
                        ((PrefsAppear) getActivity()).changeLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    break;
                case "pref_themeDark":
                    Boolean bDark = (Boolean) newValue;
                    Utils.savePrefs("THEME_DARK", bDark.booleanValue());
                    Utils.savePrefs("settings_refresh", true);
                    if (bDark) {
                        if (pref_themeSystem.isChecked()) {
                            pref_themeSystem.setChecked(false);
                            Utils.savePrefs("THEME_SYSTEM", false);
                        }
                        ((PrefsAppear) getActivity()).changeLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } else {
                        ((PrefsAppear) getActivity()).changeLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    break;
            }
            return true;
        }
    }
}
