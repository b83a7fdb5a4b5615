/*
 * Runs the appearance settings screen: the activity hosts a preference fragment whose clicks open
 * dialogs, write each choice straight to Utils.pref and mirror it into the activity's fields. When
 * the fragment is built it copies each current value into both a working field and an "old" field.
 * On back or PrefsOnClick, SavePrefsAppear compares those pairs and takes one exit: restart the
 * whole process, restart the main POPdiary activity, ask it to refresh photos or links, or just
 * finish. Font files chosen in the system document picker are copied into the font directory by
 * SetFileView and handed to the app-font dialog if it is still open. The old values are saved and
 * restored across recreation, so a night-mode switch keeps the comparison baseline.
 */
package com.bridavik.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.helper.DividerItemDecoration;
import com.bridavik.splash.SplashScreen;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class AppearSettings extends BaseActivity {

    /**
     * Each working value has an old twin holding what the prefs said when the fragment started.
     * The fragment writes both directly, and SavePrefsAppear only compares them. color holds the
     * theme number plus 100 when the light theme is on, so "color_theme_01" with the light theme
     * gives 101.
     */
    private int color = 0, oldColor = 0, nightColor = 0, oldNightColor = 0;

    private String sAppFont = "", oldAppFont = "";
    /**
     * Both start at the same default string the prefs reads use, so with no stored url style the
     * comparison in SavePrefsAppear finds no change.
     */
    private String oldUrlStyle = "#FF807A\u20151\u20151", sUrlStyle = "#FF807A\u20151\u20151";

    private boolean sEnableFontScale, oldEnableFontScale;
    private float sFontScale, oldFontScale;
    /**
     * Only the old photo setting is kept; SavePrefsAppear compares it with the live THEME_PHOTOS
     * pref rather than with a working field.
     */
    private boolean oldDarkPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefs_layout);
        initToolbar();
        // This runs again after each recreation, so a fresh fragment re-reads the prefs and
        // overwrites the old fields until onRestoreInstanceState puts the saved baseline back. The
        // "appear" tag is how SetFileView finds the fragment later.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.prefs_content, new PrefsAppearFragment(), "appear")
                .commit();

        // Back is routed through SavePrefsAppear, which alone decides whether to restart or
        // finish; the callback does not fall through to the default back handling.
        backPressedCallback();
    }

    private void initToolbar() {
        ThemeUtils.initPrefsToolbar(this, R.string.setting_05);
    }

    /**
     * Mode values follow AppCompatDelegate: -1 follows the system, 1 forces day, 2 forces night.
     * The change is posted 200 ms later through a Handler on the calling thread's looper instead
     * of being applied inside the preference callback, and applying it can recreate this activity.
     */
    public void changeLocalNightMode(int mode) {
        new Handler().postDelayed(() -> {
            getDelegate().setLocalNightMode(mode);
        }, 200);
    }

    /**
     * Opens the system document picker for any MIME type with multiple selection allowed. The
     * result returns to onActivityResult under request code 9211, the only code that method acts
     * on.
     */
    public void selectSafFile() {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Utils.callActivityForResult(this, i, 9211, R.anim.n_fade_in);
    }

    /**
     * For content URIs the name comes from the provider's DISPLAY_NAME column. If the scheme is
     * not content, or the query gives no row or a null name, the last path segment is used, e.g. a
     * URI ending in /fonts/Serif.ttf gives "Serif.ttf".
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                // The cursor is closed even when reading the column throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick from selectSafFile is handled; any other result, including
        // request code 9000 from the splash background screen, goes only to super.
        if (resultCode == RESULT_OK && requestCode == 9211 && data != null) {
            ArrayList<Uri> uriList = new ArrayList<>();
            // Several picks arrive as ClipData items, while a lone pick may come only through
            // getData; both shapes end up in one list for SetFileView.
            ClipData clipData = data.getClipData();
            if (clipData == null) {  //if a single file was selected
                uriList.add(data.getData());
            } else {  //if multiple files were selected
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uriList.add(clipData.getItemAt(i).getUri());
                }
            }
            new SetFileView(uriList).execute();
        }
        // This is reset on every result, whatever the request code or outcome.
        Utils.lockState2 = false;
    }

    /**
     * Copies picked .ttf and .otf files into PathUtils.DIRECTORY_FONT, collects the names of the
     * files copied, and passes that list to the open app-font dialog in onPostExecute.
     */
    public class SetFileView extends AsyncTaskExecutorService<String, Void, Boolean> {

        /**
         * Only names that were actually copied are added; picks with another extension, or whose
         * name resolves outside the font directory, are left out without any message.
         */
        ArrayList<String> fileArray = new ArrayList<>();
        ArrayList<Uri> uriList;

        protected SetFileView(ArrayList<Uri> uriList) {
            this.uriList = uriList;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String param) {
            for (Uri uri : uriList) {
                try {
                    //Get file and extension from uri
                    String filename = getFileName(uri);
                    // The extension runs from the last dot, so "Font.v2.OTF" yields ".OTF", which
                    // is matched case-insensitively. A name with no dot, or a null name, throws
                    // here, and the outer catch then ends the whole batch with false.
                    String extString = filename.substring(filename.lastIndexOf("."));
                    if (extString.equalsIgnoreCase(".ttf") ||
                            extString.equalsIgnoreCase(".otf")) {
                        //Keep the copy inside the font directory
                        File fontDir = new File(PathUtils.DIRECTORY_FONT, ".").getCanonicalFile();
                        File outputFile = new File(PathUtils.DIRECTORY_FONT, filename);
                        File outputParent = outputFile.getCanonicalFile().getParentFile();
                        // Both paths are canonicalized, so "." and ".." segments resolve before
                        // the compare. A display name such as "../x.ttf" gives a parent above the
                        // font directory, so that file is skipped with continue.
                        if (outputParent == null || !outputParent.equals(fontDir)) {
                            continue;
                        }
                        //Open the selected file for reading
                        ContentResolver resolver = getContentResolver();
                        // This opens a read-only descriptor from the provider; it and the stream
                        // are closed in the finally below once the copy ends or fails.
                        ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
                        FileInputStream fileInputStream = new FileInputStream(pfd.getFileDescriptor());
                        FileChannel inChannel = fileInputStream.getChannel();
                        FileChannel outChannel = null;
                        try {
                            //Copy file
                            outputFile.createNewFile();
                            outChannel = new FileOutputStream(outputFile).getChannel();
                            // transferTo is called once, from position 0 for the source's size.
                            inChannel.transferTo(0, inChannel.size(), outChannel);
                        } catch (IOException e) {
                            // Returning false stops the loop, so later URIs are not copied, and
                            // onPostExecute then skips delivery even for names already copied.
                            return false;
                        } finally {
                            // Close failures are ignored, so they cannot turn a finished copy into
                            // a false result.
                            try {
                                if (inChannel != null) {
                                    inChannel.close();
                                }
                                if (outChannel != null) {
                                    outChannel.close();
                                }
                                fileInputStream.close();
                                pfd.close();
                            } catch (IOException ignored) {

                            }
                        }
                        fileArray.add(filename);
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // Nothing is sent when the batch failed or no file qualified. Otherwise the names go
            // to the fragment found by its "appear" tag, but only while its app-font dialog is
            // showing.
            if (bool && !fileArray.isEmpty()) {
                //We also need to send the changes to fragment!
                Fragment fragment = (PrefsAppearFragment) getSupportFragmentManager()
                        .findFragmentByTag("appear");
                if (fragment != null) {
                    if (((PrefsAppearFragment) fragment).appFontDialog.isShowing()) {
                        ((PrefsAppearFragment) fragment).appFontDialog.safAddFont(fileArray);
                    }
                }
            }
        }
    }


    /**
     * The public method takes a View, the signature an XML onClick handler needs, and exits the
     * same way back does.
     */
    public void PrefsOnClick(View view) {
        SavePrefsAppear();
    }

    private void backPressedCallback() {
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SavePrefsAppear();
            }
        });
    }

    /**
     * The checks run in a fixed priority and only the first match acts. An app-font change
     * restarts the process. A night-mode toggle (settings_refresh), a day or night colour change,
     * or a font-scale switch or value change restarts the main activity. A photo-theme or
     * link-style change refreshes the running main activity and finishes. For example, changing
     * both the colour and the link style restarts the main activity and never calls updateUrl.
     */
    public void SavePrefsAppear() {
        if (!oldAppFont.equals(sAppFont)) {
            restartThroughIntentCompatMakeRestartActivityTask(this);
        } else if (Utils.pref.getBoolean("settings_refresh", false)) {
            // The flag is cleared before restarting, so the next visit to this screen does not
            // restart again without a new change.
            Utils.savePrefs("settings_refresh", false);
            reStartActivity();
        } else if (oldColor != color) {
            Utils.savePrefs("noSync", true);
            reStartActivity();
        } else if (oldNightColor != nightColor) {
            Utils.savePrefs("noSync", true);
            reStartActivity();
        } else if (oldEnableFontScale != sEnableFontScale) {
            reStartActivity();
        } else if (oldFontScale != sFontScale) {
            reStartActivity();
        } else if (oldDarkPhoto != Utils.pref.getBoolean("THEME_PHOTOS", false)) {
            Activity activity = POPdiary.POPActivity;
            if (activity != null && !activity.isFinishing()) {
                ((POPdiary) activity).updateDarkPhoto();
            }
            finish();
        } else if (!oldUrlStyle.equals(Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151"))) {
            Activity activity = POPdiary.POPActivity;
            if (activity != null && !activity.isFinishing()) {
                ((POPdiary) activity).updateUrl();
            }
            finish();
        } else {
            finish();
        }
    }

    /**
     * Relaunches the main activity through the static POPdiary.POPActivity reference with
     * Utils.isReStart raised, then finishAffinity closes this screen and the task's activities
     * below it, so the main screen is rebuilt from the new prefs. With no live main activity there
     * is nothing to rebuild, and this screen just finishes.
     */
    private void reStartActivity() {
        POPdiary activity = (POPdiary) POPdiary.POPActivity;
        if (activity != null && !activity.isFinishing()) {
            Utils.savePrefs("noSync", true);
            Utils.isReStart = true;
            activity.startActivity(new Intent(activity, activity.getClass()));
            // The transition applies to this activity right after startActivity, giving the
            // relaunch its fade-in.
            overridePendingTransition(R.anim.p_fade_in, R.anim.hold);
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Clears the task, starts SplashScreen as its new root, then ends the process with
     * System.exit(0), so the next start is cold and uses the saved app font. Code after this call
     * in a caller never runs.
     */
    public static void restartThroughIntentCompatMakeRestartActivityTask(Context context) {
        Intent mStartActivity = new Intent(context, SplashScreen.class);
        context.startActivity(Intent.makeRestartActivityTask(mStartActivity.getComponent()));
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.onResumeLockState(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the old baseline is saved; after recreation the fragment rebuilds the working
        // values from the prefs, which already hold the latest choices.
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
     * Runs after the new fragment has read the already changed prefs, so the values from before a
     * recreate (such as a night mode change) stay what SavePrefsAppear compares with.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        oldColor = savedInstanceState.getInt("oldColor", oldColor);
        oldNightColor = savedInstanceState.getInt("oldNightColor", oldNightColor);
        oldDarkPhoto = savedInstanceState.getBoolean("oldDarkPhoto", oldDarkPhoto);
        oldAppFont = savedInstanceState.getString("oldAppFont", oldAppFont);
        oldUrlStyle = savedInstanceState.getString("oldUrlStyle", oldUrlStyle);
        oldEnableFontScale = savedInstanceState.getBoolean("oldEnableFontScale", oldEnableFontScale);
        oldFontScale = savedInstanceState.getFloat("oldFontScale", oldFontScale);
    }

    /**
     * Every click or change writes the chosen value to Utils.pref at once, and mirrors the values
     * SavePrefsAppear compares into the host by casting getActivity to AppearSettings, so this
     * fragment needs that host.
     */
    public static class PrefsAppearFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        private CheckBoxPreference pref_themeSystem, pref_themeDark, pref_themePhoto, pref_themeBgColor, pref_noteLine,
                pref_lighttheme, pref_fontScale;

        private AppearColorDialog colorDialog;
        private AppearFontDialog fontDialog;
        /**
         * This is public so SetFileView can reach the open dialog; it stays null until the
         * app-font preference is first clicked.
         */
        public AppearAppFontDialog appFontDialog;
        private AppearFontScaleDialog fontScaleDialog;
        private AppearFontSizeDialog fontSizeDialog;
        private AppearUrlDialog urlDialog;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The init helpers run before any listener is attached and reset both working and old
            // values in the activity from the current prefs.
            setPreferencesFromResource(R.xml.settings_appear, rootKey);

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
            Preference pref_tagFont = findPreference("pref_tagFont");
            pref_fontScale = findPreference("pref_fontScale");
            Preference pref_fontSize = findPreference("pref_fontSize");
            Preference pref_lineSpacing = findPreference("pref_lineSpacing");

            Preference pref_linkStyle = findPreference("pref_linkStyle");
            pref_noteLine = findPreference("pref_noteLine");
            Preference pref_splashbg = findPreference("pref_splashbg");

            initNightColor();
            initLightThemeCheckBox();
            initAppFont();
            initFontScale();
            initUrlStyle();

            // The follow-system option is offered only from API 28; below that it is shown
            // unchecked and disabled, with no change listener.
            if (Build.VERSION.SDK_INT >= 28) {
                pref_themeSystem.setChecked(Utils.pref.getBoolean("THEME_SYSTEM", true));
                pref_themeSystem.setOnPreferenceChangeListener(this);
            } else {
                pref_themeSystem.setChecked(false);
                pref_themeSystem.setEnabled(false);
            }
            pref_themeDark.setChecked(Utils.pref.getBoolean("THEME_DARK", false));
            // The two mode switches use change listeners, which see newValue before it is applied;
            // the rest use click listeners and read isChecked afterwards.
            pref_themeDark.setOnPreferenceChangeListener(this);

            pref_themeBgColor.setChecked(Utils.pref.getBoolean("THEME_BGCOLOR", true));
            pref_themeBgColor.setOnPreferenceClickListener(this);

            pref_themePhoto.setChecked(Utils.pref.getBoolean("THEME_PHOTOS", false));
            ((AppearSettings) getActivity()).oldDarkPhoto = pref_themePhoto.isChecked();
            pref_themePhoto.setOnPreferenceClickListener(this);

            pref_noteLine.setChecked(Utils.pref.getBoolean("NOTE_LINE", true));

            pref_darkColorTheme.setOnPreferenceClickListener(this);
            pref_colorTheme.setOnPreferenceClickListener(this);
            pref_lighttheme.setOnPreferenceClickListener(this);

            pref_appFont.setOnPreferenceClickListener(this);
            pref_dateFont.setOnPreferenceClickListener(this);
            pref_timestampFont.setOnPreferenceClickListener(this);
            pref_tagFont.setOnPreferenceClickListener(this);
            pref_fontScale.setOnPreferenceClickListener(this);
            pref_fontSize.setOnPreferenceClickListener(this);
            pref_lineSpacing.setOnPreferenceClickListener(this);

            pref_linkStyle.setOnPreferenceClickListener(this);
            pref_noteLine.setOnPreferenceClickListener(this);
            pref_splashbg.setOnPreferenceClickListener(this);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The built-in divider is switched off and replaced by a DividerItemDecoration drawing
            // R.drawable.divider, so rows are not divided twice.
            setDivider(null);
            setDividerHeight(0);
            // getListView is only touched when the fragment has a view.
            if (getView() != null) {
                RecyclerView recyclerView = getListView();
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
            }
        }

        private void initNightColor() {
            String nightColorKey = Utils.pref.getString("nightColor", "night_cyan_202");
            // The id is the text after the last underscore: the default "night_cyan_202" gives
            // 202. A key with no underscore is parsed whole, and a non-numeric suffix makes
            // parseInt throw.
            String nightColor = nightColorKey.substring(nightColorKey.lastIndexOf('_') + 1);
            ((AppearSettings) getActivity()).nightColor = Integer.parseInt(nightColor);
            ((AppearSettings) getActivity()).oldNightColor = ((AppearSettings) getActivity()).nightColor;
        }

        private void initLightThemeCheckBox() {
            boolean lightTheme = Utils.pref.getBoolean("LIGHT_THEME", false);
            pref_lighttheme.setChecked(lightTheme);
            String colorKey = Utils.pref.getString("selectedColor", "color_theme_01");
            String color = colorKey.substring(colorKey.lastIndexOf('_') + 1);
            ((AppearSettings) getActivity()).color = Integer.parseInt(color);
            // The light theme shifts the id by 100, e.g. "color_theme_07" with LIGHT_THEME on
            // gives 107; the colour dialog and the light-theme toggle use the same rule.
            if (lightTheme) ((AppearSettings) getActivity()).color += 100;
            ((AppearSettings) getActivity()).oldColor = ((AppearSettings) getActivity()).color;
        }

        private void initAppFont() {
            ((AppearSettings) getActivity()).sAppFont = Utils.pref.getString("appFont", "Default");
            ((AppearSettings) getActivity()).oldAppFont = ((AppearSettings) getActivity()).sAppFont;
        }

        private void initFontScale() {
            //Font scale CheckBoxPreference
            boolean enableFontScale = Utils.pref.getBoolean("enableFontScale", false);
            pref_fontScale.setChecked(enableFontScale);
            // Up to API 24 the preference only gets an extra summary string; its checked state is
            // handled the same as elsewhere.
            if (Build.VERSION.SDK_INT <= 24) {
                pref_fontScale.setSummary(getString(R.string.setting_252));
            }
            ((AppearSettings) getActivity()).sEnableFontScale = enableFontScale;
            ((AppearSettings) getActivity()).oldEnableFontScale = enableFontScale;

            //Font scale value
            ((AppearSettings) getActivity()).sFontScale = Utils.getPrefsFontScale();
            ((AppearSettings) getActivity()).oldFontScale = ((AppearSettings) getActivity()).sFontScale;
        }

        private void initUrlStyle() {
            ((AppearSettings) getActivity()).sUrlStyle = Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151");
            ((AppearSettings) getActivity()).oldUrlStyle = ((AppearSettings) getActivity()).sUrlStyle;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A CheckBoxPreference has already flipped its checked state before this listener
            // runs, so isChecked() reads the new value. Dialog results are applied in the dismiss
            // listeners, and only when the dialog reports OK or done.
            switch (preference.getKey()) {
                case "pref_appFont":
                    final String appFont = Utils.pref.getString("appFont", "Default");
                    appFontDialog = new AppearAppFontDialog(getActivity(), appFont);
                    // Only an accepted font is saved and mirrored into sAppFont; if it differs
                    // from oldAppFont, SavePrefsAppear then restarts the app. SAF-picked fonts are
                    // added to this same dialog through safAddFont.
                    appFontDialog.setOnDismissListener(dialog -> {
                        if (appFontDialog.isOK()) {
                            String mSeletedFont = appFontDialog.getFontStr();
                            Utils.savePrefs("appFont", mSeletedFont);
                            ((AppearSettings) getActivity()).sAppFont = mSeletedFont;
                        }
                    });
                    appFontDialog.show();
                    break;
                case "pref_dateFont":
                    int mFontSelectID = Utils.pref.getInt("dateFont", 0);
                    // The third argument tells the shared font dialog which setting it serves: 1
                    // for dateFont, 2 for timestampFont, 3 for tagFont, each stored as an int
                    // under its own key.
                    fontDialog = new AppearFontDialog(getActivity(), mFontSelectID, 1);
                    fontDialog.setOnDismissListener(dialog -> {
                        if (fontDialog.isOK()) {
                            Utils.savePrefs("dateFont", fontDialog.getSeletedFont());
                        }
                    });
                    fontDialog.show();
                    break;
                case "pref_timestampFont":
                    int mFontSelectID2 = Utils.pref.getInt("timestampFont", 0);
                    fontDialog = new AppearFontDialog(getActivity(), mFontSelectID2, 2);
                    fontDialog.setOnDismissListener(dialog -> {
                        if (fontDialog.isOK()) {
                            Utils.savePrefs("timestampFont", fontDialog.getSeletedFont());
                        }
                    });
                    fontDialog.show();
                    break;
                case "pref_tagFont":
                    int mFontSelectID3 = Utils.pref.getInt("tagFont", 0);
                    fontDialog = new AppearFontDialog(getActivity(), mFontSelectID3, 3);
                    fontDialog.setOnDismissListener(dialog -> {
                        if (fontDialog.isOK()) {
                            Utils.savePrefs("tagFont", fontDialog.getSeletedFont());
                        }
                    });
                    fontDialog.show();
                    break;
                case "pref_lineSpacing":
                    float lineSpacingValue = Utils.pref.getFloat("lineSpacing", 1.0f);
                    AppearLineSpacingDialog lineSpacingDialog = new AppearLineSpacingDialog(getActivity(), lineSpacingValue);
                    lineSpacingDialog.setOnDismissListener(dialog -> {
                        if (lineSpacingDialog.isOk()) {
                            Utils.savePrefs("lineSpacing", lineSpacingDialog.getLineSpacing());
                        }
                    });
                    lineSpacingDialog.show();
                    break;
                case "pref_fontScale":
                    // Checked means scaling was just switched on, so enableFontScale is saved true
                    // before the dialog opens. OK stores the new scale; cancelling unchecks the
                    // box and saves false. Switching it off saves false without touching the
                    // stored scale, so sFontScale keeps its value.
                    if (pref_fontScale.isChecked()) {
                        Utils.savePrefs("enableFontScale", true);
                        float value = Utils.getPrefsFontScale();
                        fontScaleDialog = new AppearFontScaleDialog(getActivity(), value);
                        fontScaleDialog.setOnDismissListener(dialog -> {
                            if (fontScaleDialog.isOK()) {
                                float fontScale = fontScaleDialog.getFontScale();
                                Utils.savePrefs("enableFontScale", true);
                                Utils.savePrefs("fontScale", fontScale);
                                ((AppearSettings) getActivity()).sEnableFontScale = true;
                                ((AppearSettings) getActivity()).sFontScale = fontScale;
                            } else {
                                pref_fontScale.setChecked(false);
                                Utils.savePrefs("enableFontScale", false);
                                ((AppearSettings) getActivity()).sEnableFontScale = false;
                            }
                        });
                        fontScaleDialog.show();
                    } else {
                        Utils.savePrefs("enableFontScale", false);
                        ((AppearSettings) getActivity()).sEnableFontScale = false;
                    }
                    break;
                case "pref_fontSize":
                    int value1 = Utils.getPrefsFontSize();
                    fontSizeDialog = new AppearFontSizeDialog(getActivity(), value1);
                    fontSizeDialog.setOnDismissListener(dialog -> {
                        if (fontSizeDialog.isOK()) {
                            int fontSize = fontSizeDialog.getFontSize();
                            Utils.savePrefs("fontSize", fontSize);
                        }
                    });
                    fontSizeDialog.show();
                    break;
                case "pref_splashbg":
                    Intent i = new Intent(getActivity(), AppearSplashBg.class);
                    // Started for result with code 9000, which onActivityResult here does not act
                    // on.
                    Utils.callActivityForResult(getActivity(), i, 9000, R.anim.slide_up_pager);
                    break;
                case "pref_colorTheme":
                    String selectedColor = Utils.pref.getString("selectedColor", "color_theme_01");
                    colorDialog = new AppearColorDialog(getActivity(), selectedColor);
                    colorDialog.setOnDismissListener(dialog -> {
                        if (colorDialog.isDone()) {
                            String selectedColorKey = colorDialog.getSelectedColor();
                            Utils.savePrefs("selectedColor", selectedColorKey);
                            // Parsed as in initLightThemeCheckBox, adding 100 when the light theme
                            // is checked, e.g. "color_theme_03" becomes 103. The theme is switched
                            // at once through ThemeUtils, and SavePrefsAppear later sees color
                            // differ from oldColor.
                            String color = selectedColorKey.substring(selectedColorKey.lastIndexOf('_') + 1);
                            ((AppearSettings) getActivity()).color = Integer.parseInt(color);
                            if (pref_lighttheme.isChecked()) {
                                ((AppearSettings) getActivity()).color += 100;
                            }
                            ThemeUtils.changeToTheme(((AppearSettings) getActivity()).color);
                        }
                    });
                    colorDialog.show();
                    break;
                case "pref_lighttheme":
                    boolean lightThemeChecked = pref_lighttheme.isChecked();
                    pref_lighttheme.setChecked(lightThemeChecked);
                    Utils.savePrefs("LIGHT_THEME", lightThemeChecked);
                    // Keeps color in step with the checkbox: checked adds 100 once (5 becomes
                    // 105), and unchecked removes it (105 becomes 5). The range checks stop a
                    // repeated click from shifting it twice.
                    if (lightThemeChecked) {
                        if (((AppearSettings) getActivity()).color < 100)
                            ((AppearSettings) getActivity()).color += 100;
                    } else {
                        if (((AppearSettings) getActivity()).color > 100)
                            ((AppearSettings) getActivity()).color -= 100;
                    }
                    ThemeUtils.changeToTheme(((AppearSettings) getActivity()).color);
                    break;
                case "pref_darkColorTheme":
                    String darkColorKey = Utils.pref.getString("nightColor", "night_cyan_202");
                    colorDialog = new AppearColorDialog(getActivity(), darkColorKey);
                    colorDialog.setOnDismissListener(dialog -> {
                        if (colorDialog.isDone()) {
                            String selectedColorKey = colorDialog.getSelectedColor();
                            Utils.savePrefs("nightColor", selectedColorKey);
                            String color = selectedColorKey.substring(selectedColorKey.lastIndexOf('_') + 1);
                            ((AppearSettings) getActivity()).nightColor = Integer.parseInt(color);
                            ThemeUtils.changeToNightColor(((AppearSettings) getActivity()).nightColor);
                        }
                    });
                    colorDialog.show();
                    break;
                case "pref_linkStyle":
                    String urlStyle = Utils.pref.getString("urlStyle", "#FF807A\u20151\u20151");
                    urlDialog = new AppearUrlDialog(getActivity(), urlStyle);
                    // There is no dismiss listener here; a url style change is picked up later by
                    // SavePrefsAppear reading "urlStyle" from the prefs.
                    urlDialog.show();
                    break;
                case "pref_themePhoto":
                    boolean checked2 = pref_themePhoto.isChecked();
                    // This is only saved; SavePrefsAppear compares THEME_PHOTOS with oldDarkPhoto
                    // to decide whether to call updateDarkPhoto.
                    Utils.savePrefs("THEME_PHOTOS", checked2);
                    break;
                case "pref_themeBgColor":
                    boolean checked = pref_themeBgColor.isChecked();
                    Utils.savePrefs("THEME_BGCOLOR", checked);
                    break;
                case "pref_noteLine":
                    boolean checked1 = pref_noteLine.isChecked();
                    Utils.savePrefs("NOTE_LINE", checked1);
                    break;
            }
            // Returning false leaves the click unconsumed, so the preference's further default
            // click handling still runs.
            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()) {
                // Switching either mode on switches the other off, so at most one is checked.
                // Either change sets settings_refresh, so SavePrefsAppear restarts the main
                // activity.
                case "pref_themeSystem":
                    Boolean themeSystem = (Boolean) newValue;
                    Utils.savePrefs("THEME_SYSTEM", themeSystem.booleanValue());
                    Utils.savePrefs("settings_refresh", true);
                    // On: follow the system (-1), clearing a forced dark mode first. Off: day mode
                    // (1).
                    if (themeSystem) {
                        if (pref_themeDark.isChecked()) {
                            pref_themeDark.setChecked(false);
                            Utils.savePrefs("THEME_DARK", false);
                        }
                        ((AppearSettings) getActivity()).changeLocalNightMode(-1);
                    } else {
                        ((AppearSettings) getActivity()).changeLocalNightMode(1);
                    }
                    break;
                case "pref_themeDark":
                    Boolean themeDark = (Boolean) newValue;
                    Utils.savePrefs("THEME_DARK", themeDark.booleanValue());
                    Utils.savePrefs("settings_refresh", true);
                    // On: force night (2), clearing follow-system first. Off: day mode (1).
                    if (themeDark) {
                        if (pref_themeSystem.isChecked()) {
                            pref_themeSystem.setChecked(false);
                            Utils.savePrefs("THEME_SYSTEM", false);
                        }
                        ((AppearSettings) getActivity()).changeLocalNightMode(2);
                    } else {
                        ((AppearSettings) getActivity()).changeLocalNightMode(1);
                    }
                    break;
            }
            // Returning true lets the checkbox take newValue.
            return true;
        }
    }
}
