/*
 * Picks and applies the app's colour scheme: a day palette chosen from forty codes (1 to 20 and
 * 101 to 120), a night accent chosen from seven codes (201 to 207), and whether the system reports
 * night mode. The two chosen codes live in static fields. setCurrentTheme fills them from
 * preferences, and changeToTheme and changeToNightColor update and store them. Every other method
 * checks isDarkTheme against the current Configuration and then switches on nTheme (night) or
 * sTheme (day) to pick a style, drawable or colour resource, which it applies to an Activity,
 * Dialog or View. A style has to be applied through onActivityCreateSetTheme or one of its
 * fullscreen siblings before setContentView inflates the layout; status bar, window and view
 * tinting follow afterwards.
 */
package com.bridavik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.bridavik.popdiary.R;

/**
 * Stateless apart from the three static fields, so every caller in the process sees the same
 * selected codes. Methods are static and are meant to be called from activity and dialog setup
 * code on the UI thread, because they touch windows and views.
 */
public class ThemeUtils {

    /**
     * Original day palettes are numbered 1 to 20. Code elsewhere treats any sTheme of 100 or less
     * as an original palette; that test decides whether status bars are darkened and whether
     * isLightTheme is true.
     */
    public static final int THEME_BLUE = 1;
    public static final int THEME_PURPLE = 2;
    public static final int THEME_GREEN = 3;
    public static final int THEME_ORANGE = 4;
    public static final int THEME_PINK = 5;

    public static final int THEME_CYAN = 6;
    public static final int THEME_TEAL = 7;
    public static final int THEME_INDIGO = 8;
    public static final int THEME_YELLOW = 9;
    public static final int THEME_DPURPLE = 10;

    public static final int THEME_BGREY = 11;
    public static final int THEME_BROWN = 12;
    public static final int THEME_BLACK = 13;
    public static final int THEME_BLUEGREY = 14;
    public static final int THEME_LGREEN = 15;

    public static final int THEME_OLIVE = 16;
    public static final int THEME_VIOLET = 17;
    public static final int THEME_SBROWN = 18;
    public static final int THEME_SGREY = 19;
    public static final int THEME_GOLD = 20;


    /**
     * Light variants are numbered 101 to 120, each 100 above its original counterpart (BLUE 1 and
     * BLUE_LIGHT 101). Several switches below map a variant to the same drawable or colour as its
     * counterpart, and the sTheme > 100 checks rely on every variant being above 100.
     */
    public static final int THEME_BLUE_LIGHT = 101;
    public static final int THEME_PURPLE_LIGHT = 102;
    public static final int THEME_GREEN_LIGHT = 103;
    public static final int THEME_ORANGE_LIGHT = 104;
    public static final int THEME_PINK_LIGHT = 105;

    public static final int THEME_CYAN_LIGHT = 106;
    public static final int THEME_TEAL_LIGHT = 107;
    public static final int THEME_INDIGO_LIGHT = 108;
    public static final int THEME_YELLOW_LIGHT = 109;
    public static final int THEME_DPURPLE_LIGHT = 110;

    public static final int THEME_BGREY_LIGHT = 111;
    public static final int THEME_BROWN_LIGHT = 112;
    public static final int THEME_BLACK_LIGHT = 113;
    public static final int THEME_BLUEGREY_LIGHT = 114;
    public static final int THEME_LGREEN_LIGHT = 115;

    public static final int THEME_OLIVE_LIGHT = 116;
    public static final int THEME_VIOLET_LIGHT = 117;
    public static final int THEME_SBROWN_LIGHT = 118;
    public static final int THEME_SGREY_LIGHT = 119;
    public static final int THEME_GOLD_LIGHT = 120;


    /**
     * Night accent codes 201 to 207 are matched only against nTheme, never sTheme. Several night
     * branches ignore nTheme and use a single fixed resource.
     */
    public static final int THEME_NIGHT_LGREEN = 201;
    public static final int THEME_NIGHT_CYAN = 202;
    public static final int THEME_NIGHT_RED = 203;
    public static final int THEME_NIGHT_ORANGE = 204;
    public static final int THEME_NIGHT_PURPLE = 205;
    public static final int THEME_NIGHT_YELLOW = 206;
    public static final int THEME_NIGHT_TEAL   = 207;

    /**
     * The selected day palette code, read by every day branch. It starts as THEME_BLUE until
     * setCurrentTheme loads the stored value or changeToTheme replaces it.
     */
    public static int sTheme = THEME_BLUE;
    /**
     * The selected night accent code, read by the dark branches that vary by accent. It starts as
     * THEME_NIGHT_CYAN, the same default setCurrentTheme falls back to.
     */
    public static int nTheme = THEME_NIGHT_CYAN;
    /**
     * Cached result of setDarkPhoto. It is false until setDarkPhoto runs. photoMaskVisibility and
     * lightingColorFilter read this cached value instead of rechecking night mode, so it goes
     * stale if the configuration changes and setDarkPhoto is not called again.
     */
    public static boolean isDarkPhoto;

    /**
     * Updates the in-memory day palette and stores it, so the next setCurrentTheme restores the
     * same value. Activities that are already created keep their old style until they are
     * recreated, because setTheme only takes effect before inflation.
     */
    public static void changeToTheme(int theme) {
        sTheme = theme;
        // The key "sTheme" has to match the key that setCurrentTheme reads with Utils.pref.getInt.
        // Renaming one without the other would quietly bring back the THEME_BLUE default on the
        // next load.
        Utils.savePrefs("sTheme", sTheme);
    }


    /**
     * Same pattern as changeToTheme, for the night accent. It pairs with the "nTheme" key read
     * back in setCurrentTheme.
     */
    public static void changeToNightColor(int theme) {
        nTheme = theme;
        Utils.savePrefs("nTheme", nTheme);
    }

    /**
     * Standard setup sequence for a themed activity: pick the style, inflate the layout, then tint
     * the status bar. The order matters, because attributes are resolved from the active theme at
     * inflation time, and the status bar colour depends on the same night and palette state.
     */
    public static void initView(Activity activity, int layoutId) {
        // Has to run before setContentView. A style set after inflation would not reach views that
        // are already built.
        onActivityCreateSetTheme(activity);
        activity.setContentView(layoutId);
        // Runs after the content view exists so the window is fully set up. It sets the colour
        // from getThemeDarkenColor, which is a darkened primary for original day palettes, a plain
        // primary for light variants, and theme_dark at night.
        themeStatusBarColor(activity);
    }


    /**
     * Turns the two stored booleans into an AppCompat default night mode. Defaults are
     * follow-system true and dark false, so with nothing stored the app follows the system on
     * Android P and later and stays in day mode on older releases.
     */
    public static void applyTheme() {
        // Reads through Utils.pref, so that field has to be set up before this method is called.
        boolean isFollowSystem = Utils.pref.getBoolean("THEME_SYSTEM", true);
        boolean isNight = Utils.pref.getBoolean("THEME_DARK", false);

        // Following the system is honoured only from API 28 (P) onward. On older releases
        // THEME_SYSTEM is ignored, and the result depends only on THEME_DARK. For example, on API
        // 26 with THEME_SYSTEM true and THEME_DARK false, the app is forced to MODE_NIGHT_NO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isFollowSystem) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (isNight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }


    /**
     * Reports whether this context's configuration is in night mode. Every day/night branch in
     * this class goes through here. Because it reads the context's own Configuration, an activity
     * and the application context can disagree if AppCompat has overridden the activity's uiMode.
     */
    public static boolean isDarkTheme(Context context) {
        // Masking keeps only the night bits of uiMode and drops the UI type bits.
        // UI_MODE_NIGHT_UNDEFINED, like UI_MODE_NIGHT_NO, counts as not dark.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

    }

    /**
     * The exact complement of isDarkTheme, so an undefined night setting counts as day.
     */
    public static boolean isDayTheme(Context context) {
        return !isDarkTheme(context);
    }

    /**
     * Changes the navigation bar only in night mode and leaves it untouched in day mode. A caller
     * that switches from night to day in place therefore keeps whatever colour was set before.
     */
    public static void darkThemeNavigationBarColor(Activity activity){
        if(ThemeUtils.isDarkTheme(activity)) activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.navBar_background));
    }

    /**
     * Variant of the method above that uses the black colour resource instead of
     * navBar_background. It likewise has no effect in day mode.
     */
    public static void darkThemeNavigationBarBlackColor(Activity activity){
        if(ThemeUtils.isDarkTheme(activity)) activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, R.color.black));
    }

    /**
     * Dialog counterpart of darkThemeNavigationBarColor. It reads night mode and the colour from
     * the dialog's own context and writes to the dialog's window, which has to exist when this is
     * called.
     */
    public static void darkThemeNavigationBarColor(Dialog dialog){
        if(ThemeUtils.isDarkTheme(dialog.getContext())) dialog.getWindow().setNavigationBarColor(ContextCompat.getColor(dialog.getContext(), R.color.navBar_background));
    }

    /**
     * True in day mode in every case. In night mode it follows the THEME_BGCOLOR preference, which
     * defaults to true. For example, night mode with THEME_BGCOLOR false gives false, and night
     * mode with nothing stored gives true.
     */
    public static boolean isBgColor(Context context) {
        return !isDarkTheme(context) || Utils.pref.getBoolean("THEME_BGCOLOR", true);
    }

    /**
     * Caches whether photos should be dimmed. That is true only when night mode is active and the
     * THEME_PHOTOS preference (default false) is on. Call it after any configuration change and
     * before the two photo helpers below.
     */
    public static void setDarkPhoto(Context context) {
        isDarkPhoto = isDarkTheme(context) && Utils.pref.getBoolean("THEME_PHOTOS", false);
    }

    /**
     * Shows the overlay view only while the cached isDarkPhoto flag is set. GONE rather than
     * INVISIBLE means the mask takes no layout space when hidden.
     */
    public static void photoMaskVisibility(View mask) {
        mask.setVisibility(isDarkPhoto ? View.VISIBLE : View.GONE);
    }

    /**
     * Dims an image through a LightingColorFilter (multiply, then add) when the cached flag is
     * set, and otherwise removes any filter. That second branch matters for recycled ImageViews,
     * which would otherwise keep a filter from an earlier bind.
     */
    public static void lightingColorFilter(ImageView imageView) {
        // The added term is zero, so the filter only scales each colour channel by the multiplier
        // and never brightens.
        if (isDarkPhoto)
            imageView.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x000000));
        else
            imageView.clearColorFilter();
    }

    /**
     * Loads both selections from preferences into the static fields. It has to run before the
     * first onActivityCreateSetTheme or colour lookup, or those use the built-in defaults
     * THEME_BLUE and THEME_NIGHT_CYAN.
     */
    public static void setCurrentTheme(){
        // A stored code outside the known ranges is loaded unchanged. The switches below then hit
        // no case, and most of them leave the existing style or resource in place.
        sTheme = Utils.pref.getInt("sTheme", THEME_BLUE);
        nTheme  = Utils.pref.getInt("nTheme", THEME_NIGHT_CYAN);
    }

    /**
     * Applies the activity style for the current mode and selection. Call it before
     * setContentView. Night mode chooses by nTheme; day mode chooses by sTheme, with one style for
     * each of the forty day codes. A code that matches no case leaves the activity on whatever
     * theme it already had.
     */
    public static void onActivityCreateSetTheme(Activity activity) {
        if(isDarkTheme(activity)) {
                // Seven night accents, each with its own style. There is no default branch, so an
                // unknown nTheme applies nothing.
                switch (nTheme) {
                    case THEME_NIGHT_LGREEN:
                        activity.setTheme(R.style.Theme_Night_Lgreen);
                        break;

                    case THEME_NIGHT_CYAN:
                        activity.setTheme(R.style.Theme_Night_Cyan);
                        break;

                    case THEME_NIGHT_RED:
                        activity.setTheme(R.style.Theme_Night_Red);
                        break;

                    case THEME_NIGHT_ORANGE:
                        activity.setTheme(R.style.Theme_Night_Orange);
                        break;

                    case THEME_NIGHT_PURPLE:
                        activity.setTheme(R.style.Theme_Night_Purple);
                        break;

                    case THEME_NIGHT_YELLOW:
                        activity.setTheme(R.style.Theme_Night_Yellow);
                        break;

                    case THEME_NIGHT_TEAL:
                        activity.setTheme(R.style.Theme_Night_Teal);
                        break;
                }


        } else {
            // Unlike the fullscreen and drawable helpers, here each light variant gets its own
            // *_Light style rather than reusing its original counterpart's.
            switch (sTheme) {
                case THEME_BLUE:
                    activity.setTheme(R.style.Theme_Blue);
                    break;
                case THEME_PURPLE:
                    activity.setTheme(R.style.Theme_Purple);
                    break;
                case THEME_GREEN:
                    activity.setTheme(R.style.Theme_Green);
                    break;
                case THEME_ORANGE:
                    activity.setTheme(R.style.Theme_Orange);
                    break;
                case THEME_PINK:
                    activity.setTheme(R.style.Theme_Pink);
                    break;

                case THEME_CYAN:
                    activity.setTheme(R.style.Theme_Cyan);
                    break;
                case THEME_TEAL:
                    activity.setTheme(R.style.Theme_Teal);
                    break;
                case THEME_INDIGO:
                    activity.setTheme(R.style.Theme_Indigo);
                    break;
                case THEME_YELLOW:
                    activity.setTheme(R.style.Theme_Yellow);
                    break;
                case THEME_DPURPLE:
                    activity.setTheme(R.style.Theme_Dpurple);
                    break;

                case THEME_BGREY:
                    activity.setTheme(R.style.Theme_Bgrey);
                    break;
                case THEME_BROWN:
                    activity.setTheme(R.style.Theme_Brown);
                    break;
                case THEME_BLACK:
                    activity.setTheme(R.style.Theme_Black);
                    break;
                case THEME_BLUEGREY:
                    activity.setTheme(R.style.Theme_Bluegrey);
                    break;
                case THEME_LGREEN:
                    activity.setTheme(R.style.Theme_Lgreen);
                    break;

                case THEME_OLIVE:
                    activity.setTheme(R.style.Theme_Olive);
                    break;
                case THEME_VIOLET:
                    activity.setTheme(R.style.Theme_Violet);
                    break;
                case THEME_SBROWN:
                    activity.setTheme(R.style.Theme_Sbrown);
                    break;
                case THEME_SGREY:
                    activity.setTheme(R.style.Theme_Sgrey);
                    break;

                case THEME_GOLD:
                    activity.setTheme(R.style.Theme_Gold);
                    break;


                // From here on are the light variants, codes 101 to 120, each mapped to a separate
                // _Light style.
                case THEME_BLUE_LIGHT:
                    activity.setTheme(R.style.Theme_Blue_Light);
                    break;
                case THEME_PURPLE_LIGHT:
                    activity.setTheme(R.style.Theme_Purple_Light);
                    break;
                case THEME_GREEN_LIGHT:
                    activity.setTheme(R.style.Theme_Green_Light);
                    break;
                case THEME_ORANGE_LIGHT:
                    activity.setTheme(R.style.Theme_Orange_Light);
                    break;
                case THEME_PINK_LIGHT:
                    activity.setTheme(R.style.Theme_Pink_Light);
                    break;

                case THEME_CYAN_LIGHT:
                    activity.setTheme(R.style.Theme_Cyan_Light);
                    break;
                case THEME_TEAL_LIGHT:
                    activity.setTheme(R.style.Theme_Teal_Light);
                    break;
                case THEME_INDIGO_LIGHT:
                    activity.setTheme(R.style.Theme_Indigo_Light);
                    break;
                case THEME_YELLOW_LIGHT:
                    activity.setTheme(R.style.Theme_Yellow_Light);
                    break;
                case THEME_DPURPLE_LIGHT:
                    activity.setTheme(R.style.Theme_Dpurple_Light);
                    break;

                case THEME_BGREY_LIGHT:
                    activity.setTheme(R.style.Theme_Bgrey_Light);
                    break;
                case THEME_BROWN_LIGHT:
                    activity.setTheme(R.style.Theme_Brown_Light);
                    break;
                case THEME_BLACK_LIGHT:
                    activity.setTheme(R.style.Theme_Black_Light);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    activity.setTheme(R.style.Theme_Bluegrey_Light);
                    break;
                case THEME_LGREEN_LIGHT:
                    activity.setTheme(R.style.Theme_Lgreen_Light);
                    break;

                case THEME_OLIVE_LIGHT:
                    activity.setTheme(R.style.Theme_Olive_Light);
                    break;
                case THEME_VIOLET_LIGHT:
                    activity.setTheme(R.style.Theme_Violet_Light);
                    break;
                case THEME_SBROWN_LIGHT:
                    activity.setTheme(R.style.Theme_Sbrown_Light);
                    break;
                case THEME_SGREY_LIGHT:
                    activity.setTheme(R.style.Theme_Sgrey_Light);
                    break;

                case THEME_GOLD_LIGHT:
                    activity.setTheme(R.style.Theme_Gold_Light);
                    break;

                // Unknown codes fall through here and the activity keeps its existing theme.
                default:
                    break;
            }
        }
    }

    /**
     * Fullscreen counterpart of onActivityCreateSetTheme, with the same precondition of being
     * called before setContentView. Night mode always gets one Fullscreen_Night style whatever
     * nTheme is. In day mode, each light variant shares the fullscreen style of its original
     * colour.
     */
    public static void onActivityCreateSetFullscreenTheme(Activity activity) {
        // nTheme is not consulted here, so all seven night accents look the same on fullscreen
        // screens.
        if(isDarkTheme(activity))
                    activity.setTheme(R.style.Fullscreen_Night);
        else {
            // Only twenty distinct fullscreen styles exist. For example, both THEME_GREEN (3) and
            // THEME_GREEN_LIGHT (103) resolve to Fullscreen_Green.
            switch (sTheme) {
                case THEME_BLUE:
                    activity.setTheme(R.style.Fullscreen_Blue);
                    break;
                case THEME_PURPLE:
                    activity.setTheme(R.style.Fullscreen_Purple);
                    break;
                case THEME_GREEN:
                    activity.setTheme(R.style.Fullscreen_Green);
                    break;
                case THEME_ORANGE:
                    activity.setTheme(R.style.Fullscreen_Orange);
                    break;
                case THEME_PINK:
                    activity.setTheme(R.style.Fullscreen_Pink);
                    break;

                case THEME_CYAN:
                    activity.setTheme(R.style.Fullscreen_Cyan);
                    break;
                case THEME_TEAL:
                    activity.setTheme(R.style.Fullscreen_Teal);
                    break;
                case THEME_INDIGO:
                    activity.setTheme(R.style.Fullscreen_Indigo);
                    break;
                case THEME_YELLOW:
                    activity.setTheme(R.style.Fullscreen_Yellow);
                    break;
                case THEME_DPURPLE:
                    activity.setTheme(R.style.Fullscreen_Dpurple);
                    break;

                case THEME_BGREY:
                    activity.setTheme(R.style.Fullscreen_Bgrey);
                    break;
                case THEME_BROWN:
                    activity.setTheme(R.style.Fullscreen_Brown);
                    break;
                case THEME_BLACK:
                    activity.setTheme(R.style.Fullscreen_Black);
                    break;
                case THEME_BLUEGREY:
                    activity.setTheme(R.style.Fullscreen_Bluegrey);
                    break;
                case THEME_LGREEN:
                    activity.setTheme(R.style.Fullscreen_Lgreen);
                    break;

                case THEME_OLIVE:
                    activity.setTheme(R.style.Fullscreen_Olive);
                    break;
                case THEME_VIOLET:
                    activity.setTheme(R.style.Fullscreen_Violet);
                    break;
                case THEME_SBROWN:
                    activity.setTheme(R.style.Fullscreen_Sbrown);
                    break;
                case THEME_SGREY:
                    activity.setTheme(R.style.Fullscreen_Sgrey);
                    break;

                case THEME_GOLD:
                    activity.setTheme(R.style.Fullscreen_Gold);
                    break;

                // Light variants reuse the original fullscreen style of the same colour.
                case THEME_BLUE_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Blue);
                    break;
                case THEME_PURPLE_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Purple);
                    break;
                case THEME_GREEN_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Green);
                    break;
                case THEME_ORANGE_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Orange);
                    break;
                case THEME_PINK_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Pink);
                    break;

                case THEME_CYAN_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Cyan);
                    break;
                case THEME_TEAL_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Teal);
                    break;
                case THEME_INDIGO_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Indigo);
                    break;
                case THEME_YELLOW_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Yellow);
                    break;
                case THEME_DPURPLE_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Dpurple);
                    break;

                case THEME_BGREY_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Bgrey);
                    break;
                case THEME_BROWN_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Brown);
                    break;
                case THEME_BLACK_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Black);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Bluegrey);
                    break;
                case THEME_LGREEN_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Lgreen);
                    break;

                case THEME_OLIVE_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Olive);
                    break;
                case THEME_VIOLET_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Violet);
                    break;
                case THEME_SBROWN_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Sbrown);
                    break;
                case THEME_SGREY_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Sgrey);
                    break;

                case THEME_GOLD_LIGHT:
                    activity.setTheme(R.style.Fullscreen_Gold);
                    break;

                // Unknown day codes leave the activity's current theme in place.
                default:
                    break;
            }
    }
    }

    /**
     * Applies one fixed fullscreen style, ignoring night mode and both selections. Like the other
     * style setters, it must run before the content view is inflated.
     */
    public static void onActivityCreateSetFullscreenCustom(Activity activity){
        activity.setTheme(R.style.Fullscreen_Custom);
    }

    /**
     * Colours the status bar from the shared selection state through getThemeDarkenColor, so it
     * stays consistent with setWindowBgColor in day mode.
     */
    public static void themeStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(getThemeDarkenColor(activity));
    }



    /**
     * Takes a colour resource id, not a resolved ARGB value, and resolves it through
     * ContextCompat. With darken true, the resolved colour's HSV value is scaled to 80 percent
     * before it is applied.
     */
    public static void customStatusBarColor(Activity activity, int color, boolean darken) {
        if (darken) {
            activity.getWindow().setStatusBarColor(darkenColor(ContextCompat.getColor(activity, color)));
        } else {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, color));
        }
    }

    /**
     * Dialog twin of the Activity overload above. It resolves the resource against the dialog's
     * context and paints the dialog's own window.
     */
    public static void customStatusBarColor(Dialog dialog, int color, boolean darken) {
        if (darken) {
            dialog.getWindow().setStatusBarColor(darkenColor(ContextCompat.getColor(dialog.getContext(), color)));
        } else {
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(dialog.getContext(), color));
        }
    }

    /**
     * Darkens a colour by keeping hue and saturation and scaling only the HSV value (brightness)
     * by 0.8. For example, a colour with value 0.5 comes out at 0.4, and pure white (value 1.0,
     * saturation 0) becomes a mid-light grey at value 0.8.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        // Converting to HSV keeps the hue fixed while brightness changes, which scaling the RGB
        // channels separately would not guarantee for saturated colours.
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        // The single-argument HSVToColor returns a fully opaque colour, so any alpha in the input
        // is dropped.
        return Color.HSVToColor(hsv);
    }

    /**
     * Sets up the shared settings header: it writes the title from a string resource and colours
     * the status bar, toolbar, title and back icon. There are three cases: night, light variant
     * (sTheme above 100) and original day. The layout must contain prefs_toolbar, prefs_title and
     * prefs_prev, because the lookups are used without null checks.
     */
    public static void initPrefsToolbar(Activity activity, int titleId) {
        RelativeLayout prefsToolbar = activity.findViewById(R.id.prefs_toolbar);
        TextView titleTv = activity.findViewById(R.id.prefs_title);
        ImageView prev = activity.findViewById(R.id.prefs_prev);

        // titleId is a string resource id, resolved here against the activity.
        titleTv.setText(activity.getString(titleId));

        // In night mode only the status bar is changed, and the toolbar keeps its layout-defined
        // colours.
        if (isDarkTheme(activity)) {
            customStatusBarColor(activity, R.color.color_settings, false);
        } else if (sTheme > 100) {
            customStatusBarColor(activity, R.color.color_settings, false);
            prefsToolbar.setBackgroundResource(R.color.s_cyan_light);
            titleTv.setTextColor(ContextCompat.getColor(activity, R.color.tintColor));
            // SRC_IN keeps the icon's shape from its alpha and replaces all of its pixels with the
            // tint.
            prev.setColorFilter(ContextCompat.getColor(activity, R.color.tintColor), PorterDuff.Mode.SRC_IN);
        } else {// Day Original
            // Original palettes (1 to 20) get the same colour_settings resource, darkened to 80
            // percent brightness, and the toolbar keeps its layout colours.
            customStatusBarColor(activity, R.color.color_settings, true);
        }
    }


    /**
     * Dialog version of initPrefsToolbar. It differs in two ways: the day branches colour the
     * status bar from s_cyan rather than color_settings (darkened for original palettes), and the
     * back icon is wired to dismiss the dialog. The dialog's content view must already be set so
     * the three lookups succeed.
     */
    public static void initPrefsToolbar(Dialog colorDialog, int titleId) {
        RelativeLayout prefsToolbar = colorDialog.findViewById(R.id.prefs_toolbar);
        TextView titleTv = colorDialog.findViewById(R.id.prefs_title);
        ImageView prev = colorDialog.findViewById(R.id.prefs_prev);
        // The dialog's context supplies strings, colours and the night-mode check, so the result
        // follows that context's configuration.
        Context context = colorDialog.getContext();

        titleTv.setText(context.getString(titleId));

        // Night mode changes only the dialog window's status bar, as in the Activity version.
        if (isDarkTheme(context)) {
            customStatusBarColor(colorDialog, R.color.color_settings, false);
        } else if (sTheme > 100) {
            // The light-variant branch matches the Activity version except for the s_cyan status
            // bar colour.
            customStatusBarColor(colorDialog, R.color.s_cyan, false);
            prefsToolbar.setBackgroundResource(R.color.s_cyan_light);
            titleTv.setTextColor(ContextCompat.getColor(context, R.color.tintColor));
            prev.setColorFilter(ContextCompat.getColor(context, R.color.tintColor), PorterDuff.Mode.SRC_IN);
        } else {// Day Original
            customStatusBarColor(colorDialog, R.color.s_cyan, true);
        }

        // Back navigation closes this dialog. The Activity overload leaves prefs_prev's click
        // handling to its caller.
        prev.setOnClickListener(view -> colorDialog.dismiss());
    }

    /**
     * Lets content extend under the status bar, then paints the decor view background so the area
     * behind a transparent bar shows the theme colour instead of the default.
     */
    public static void transparentStatusBar(Activity activity) {

        // LAYOUT_FULLSCREEN draws the layout behind the status bar while keeping the bar visible.
        // LAYOUT_STABLE keeps insets from changing when system bars show or hide, so content does
        // not jump.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Without this step, the strip behind the status bar would show whatever the decor view
        // background happened to be.
        setWindowBgColor(activity);
    }


    /**
     * Paints the decor view with a caller-chosen colour resource id, not an ARGB value, bypassing
     * the day and night logic.
     */
    public static void setWindowCustomColor(Activity activity, int customColor){
        activity.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(activity, customColor));
    }


    /**
     * Decor background colour: windowBackground in night mode, and in day mode the same value the
     * status bar gets from themeStatusBarColor. That is a darkened primary for codes 1 to 20 and a
     * plain primary for codes 101 to 120.
     */
    public static void setWindowBgColor(Activity activity) {
        // The two branches return different kinds of values that end up as the same thing: the
        // night branch resolves a resource here, and getThemeDarkenColor already returns a
        // resolved ARGB int.
        int bgColor = isDarkTheme(activity) ? ContextCompat.getColor(activity, R.color.windowBackground) : getThemeDarkenColor(activity);
        activity.getWindow().getDecorView().setBackgroundColor(bgColor);
    }


    /**
     * Sets a ring drawable as the view's background to mark a selected item. Night mode picks one
     * of seven night_ring_* drawables by nTheme. Day mode picks a ring_* drawable by sTheme, and
     * light variants use their original colour's ring. A code that matches no case leaves the
     * existing background untouched.
     */
    public static void SelectedRingColor(Context context, ImageView imageView) {
        if(isDarkTheme(context)){
            // No default here, so an unknown nTheme keeps the previous background. For recycled
            // views, that can be a ring left over from an earlier bind.
            switch (nTheme){
                case THEME_NIGHT_LGREEN:
                    imageView.setBackgroundResource(R.drawable.night_ring_lgreen); break;
                case THEME_NIGHT_CYAN:
                    imageView.setBackgroundResource(R.drawable.night_ring_cyan); break;
                case THEME_NIGHT_RED:
                    imageView.setBackgroundResource(R.drawable.night_ring_red); break;
                case THEME_NIGHT_ORANGE:
                    imageView.setBackgroundResource(R.drawable.night_ring_orange); break;
                case THEME_NIGHT_PURPLE:
                    imageView.setBackgroundResource(R.drawable.night_ring_purple); break;
                case THEME_NIGHT_YELLOW:
                    imageView.setBackgroundResource(R.drawable.night_ring_yellow); break;
                case THEME_NIGHT_TEAL:
                    imageView.setBackgroundResource(R.drawable.night_ring_teal); break;
            }

        } else {
            // Twenty ring drawables cover forty day codes; each light variant shares its
            // original's ring.
            switch (sTheme) {
                case THEME_BLUE:
                    imageView.setBackgroundResource(R.drawable.ring_blue);
                    break;
                case THEME_PURPLE:
                    imageView.setBackgroundResource(R.drawable.ring_purple);
                    break;
                case THEME_GREEN:
                    imageView.setBackgroundResource(R.drawable.ring_green);
                    break;
                case THEME_ORANGE:
                    imageView.setBackgroundResource(R.drawable.ring_orange);
                    break;
                case THEME_PINK:
                    imageView.setBackgroundResource(R.drawable.ring_pink);
                    break;

                case THEME_CYAN:
                    imageView.setBackgroundResource(R.drawable.ring_cyan);
                    break;
                case THEME_TEAL:
                    imageView.setBackgroundResource(R.drawable.ring_teal);
                    break;
                case THEME_INDIGO:
                    imageView.setBackgroundResource(R.drawable.ring_indigo);
                    break;
                case THEME_YELLOW:
                    imageView.setBackgroundResource(R.drawable.ring_yellow);
                    break;
                case THEME_DPURPLE:
                    imageView.setBackgroundResource(R.drawable.ring_dpurple);
                    break;

                case THEME_BGREY:
                    imageView.setBackgroundResource(R.drawable.ring_bgrey);
                    break;
                case THEME_BROWN:
                    imageView.setBackgroundResource(R.drawable.ring_brown);
                    break;
                case THEME_BLACK:
                    imageView.setBackgroundResource(R.drawable.ring_black);
                    break;
                case THEME_BLUEGREY:
                    imageView.setBackgroundResource(R.drawable.ring_bluegrey);
                    break;
                case THEME_LGREEN:
                    imageView.setBackgroundResource(R.drawable.ring_lgreen);
                    break;

                case THEME_OLIVE:
                    imageView.setBackgroundResource(R.drawable.ring_olive);
                    break;
                case THEME_VIOLET:
                    imageView.setBackgroundResource(R.drawable.ring_violet);
                    break;
                case THEME_SBROWN:
                    imageView.setBackgroundResource(R.drawable.ring_sbrown);
                    break;
                case THEME_SGREY:
                    imageView.setBackgroundResource(R.drawable.ring_sgrey);
                    break;

                case THEME_GOLD:
                    imageView.setBackgroundResource(R.drawable.ring_gold);
                    break;


                // Light variants map onto the original ring drawables, so THEME_PINK (5) and
                // THEME_PINK_LIGHT (105) look identical here.
                case THEME_BLUE_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_blue);
                    break;
                case THEME_PURPLE_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_purple);
                    break;
                case THEME_GREEN_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_green);
                    break;
                case THEME_ORANGE_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_orange);
                    break;
                case THEME_PINK_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_pink);
                    break;

                case THEME_CYAN_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_cyan);
                    break;
                case THEME_TEAL_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_teal);
                    break;
                case THEME_INDIGO_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_indigo);
                    break;
                case THEME_YELLOW_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_yellow);
                    break;
                case THEME_DPURPLE_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_dpurple);
                    break;

                case THEME_BGREY_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_bgrey);
                    break;
                case THEME_BROWN_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_brown);
                    break;
                case THEME_BLACK_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_black);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_bluegrey);
                    break;
                case THEME_LGREEN_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_lgreen);
                    break;

                case THEME_OLIVE_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_olive);
                    break;
                case THEME_VIOLET_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_violet);
                    break;
                case THEME_SBROWN_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_sbrown);
                    break;
                case THEME_SGREY_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_sgrey);
                    break;

                case THEME_GOLD_LIGHT:
                    imageView.setBackgroundResource(R.drawable.ring_gold);
                    break;

                // Unknown day codes leave the background as it was.
                default:
                    break;
            }
        }
    }


    /**
     * Filled-circle counterpart of SelectedRingColor, with the same selection rules: seven
     * night_circle_* drawables by nTheme, twenty circle_* drawables shared by each original and
     * light pair, and no change for unmatched codes. It accepts any View, not only ImageView.
     */
    public static void SelectedCircleColor(Context context, View circleView) {
        if(isDarkTheme(context)){
            switch (nTheme) {
                case THEME_NIGHT_LGREEN:
                    circleView.setBackgroundResource(R.drawable.night_circle_lgreen); break;
                case THEME_NIGHT_CYAN:
                    circleView.setBackgroundResource(R.drawable.night_circle_cyan); break;
                case THEME_NIGHT_RED:
                    circleView.setBackgroundResource(R.drawable.night_circle_red); break;
                case THEME_NIGHT_ORANGE:
                    circleView.setBackgroundResource(R.drawable.night_circle_orange); break;
                case THEME_NIGHT_PURPLE:
                    circleView.setBackgroundResource(R.drawable.night_circle_purple); break;
                case THEME_NIGHT_YELLOW:
                    circleView.setBackgroundResource(R.drawable.night_circle_yellow); break;
                case THEME_NIGHT_TEAL:
                    circleView.setBackgroundResource(R.drawable.night_circle_teal); break;
            }
        }else {
            // Same sTheme-to-colour grouping as the ring method. A new palette code has to be
            // added to each of these parallel switches, or it silently falls through.
            switch (sTheme) {
                case THEME_BLUE:
                    circleView.setBackgroundResource(R.drawable.circle_blue);
                    break;
                case THEME_PURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case THEME_GREEN:
                    circleView.setBackgroundResource(R.drawable.circle_green);
                    break;
                case THEME_ORANGE:
                    circleView.setBackgroundResource(R.drawable.circle_orange);
                    break;
                case THEME_PINK:
                    circleView.setBackgroundResource(R.drawable.circle_pink);
                    break;

                case THEME_CYAN:
                    circleView.setBackgroundResource(R.drawable.circle_cyan);
                    break;
                case THEME_TEAL:
                    circleView.setBackgroundResource(R.drawable.circle_teal);
                    break;
                case THEME_INDIGO:
                    circleView.setBackgroundResource(R.drawable.circle_indigo);
                    break;
                case THEME_YELLOW:
                    circleView.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case THEME_DPURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple);
                    break;

                case THEME_BGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey);
                    break;
                case THEME_BROWN:
                    circleView.setBackgroundResource(R.drawable.circle_brown);
                    break;
                case THEME_BLACK:
                    circleView.setBackgroundResource(R.drawable.circle_black);
                    break;
                case THEME_BLUEGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey);
                    break;
                case THEME_LGREEN:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen);
                    break;

                case THEME_OLIVE:
                    circleView.setBackgroundResource(R.drawable.circle_olive);
                    break;
                case THEME_VIOLET:
                    circleView.setBackgroundResource(R.drawable.circle_violet);
                    break;
                case THEME_SBROWN:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown);
                    break;
                case THEME_SGREY:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey);
                    break;

                case THEME_GOLD:
                    circleView.setBackgroundResource(R.drawable.circle_gold);
                    break;


                // Light variants reuse the original circle drawables.
                case THEME_BLUE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_blue);
                    break;
                case THEME_PURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case THEME_GREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_green);
                    break;
                case THEME_ORANGE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_orange);
                    break;
                case THEME_PINK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_pink);
                    break;

                case THEME_CYAN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_cyan);
                    break;
                case THEME_TEAL_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_teal);
                    break;
                case THEME_INDIGO_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_indigo);
                    break;
                case THEME_YELLOW_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case THEME_DPURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple);
                    break;

                case THEME_BGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey);
                    break;
                case THEME_BROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_brown);
                    break;
                case THEME_BLACK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_black);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey);
                    break;
                case THEME_LGREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen);
                    break;

                case THEME_OLIVE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_olive);
                    break;
                case THEME_VIOLET_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_violet);
                    break;
                case THEME_SBROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown);
                    break;
                case THEME_SGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey);
                    break;

                case THEME_GOLD_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_gold);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Sets a *_t10 circle drawable as the background, chosen by the same rules as
     * SelectedCircleColor, and then gives the view equal padding on all four sides. The padding is
     * applied in every case, even when no drawable matched.
     */
    public static void SelectedRingCircleColor(Context context, ImageView circleView) {
        if(isDarkTheme(context)) {
             // Seven night variants with no default branch, so an unknown nTheme keeps the old
             // background but still receives the padding below.
             switch (nTheme){
                 case THEME_NIGHT_LGREEN:
                     circleView.setBackgroundResource(R.drawable.night_circle_lgreen_t10); break;
                 case THEME_NIGHT_CYAN:
                     circleView.setBackgroundResource(R.drawable.night_circle_cyan_t10); break;
                 case THEME_NIGHT_RED:
                     circleView.setBackgroundResource(R.drawable.night_circle_red_t10); break;
                 case THEME_NIGHT_ORANGE:
                     circleView.setBackgroundResource(R.drawable.night_circle_orange_t10); break;
                 case THEME_NIGHT_PURPLE:
                     circleView.setBackgroundResource(R.drawable.night_circle_purple_t10); break;
                 case THEME_NIGHT_YELLOW:
                     circleView.setBackgroundResource(R.drawable.night_circle_yellow_t10); break;
                 case THEME_NIGHT_TEAL:
                     circleView.setBackgroundResource(R.drawable.night_circle_teal_t10); break;
             }
        } else {
            // Twenty t10 circles shared between each original code and its light variant (for
            // example 7 and 107 both give circle_teal_t10).
            switch (sTheme) {
                case THEME_BLUE:
                    circleView.setBackgroundResource(R.drawable.circle_blue_t10);
                    break;
                case THEME_PURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_purple_t10);
                    break;
                case THEME_GREEN:
                    circleView.setBackgroundResource(R.drawable.circle_green_t10);
                    break;
                case THEME_ORANGE:
                    circleView.setBackgroundResource(R.drawable.circle_orange_t10);
                    break;
                case THEME_PINK:
                    circleView.setBackgroundResource(R.drawable.circle_pink_t10);
                    break;

                case THEME_CYAN:
                    circleView.setBackgroundResource(R.drawable.circle_cyan_t10);
                    break;
                case THEME_TEAL:
                    circleView.setBackgroundResource(R.drawable.circle_teal_t10);
                    break;
                case THEME_INDIGO:
                    circleView.setBackgroundResource(R.drawable.circle_indigo_t10);
                    break;
                case THEME_YELLOW:
                    circleView.setBackgroundResource(R.drawable.circle_yellow_t10);
                    break;
                case THEME_DPURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple_t10);
                    break;

                case THEME_BGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey_t10);
                    break;
                case THEME_BROWN:
                    circleView.setBackgroundResource(R.drawable.circle_brown_t10);
                    break;
                case THEME_BLACK:
                    circleView.setBackgroundResource(R.drawable.circle_black_t10);
                    break;
                case THEME_BLUEGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey_t10);
                    break;
                case THEME_LGREEN:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen_t10);
                    break;

                case THEME_OLIVE:
                    circleView.setBackgroundResource(R.drawable.circle_olive_t10);
                    break;
                case THEME_VIOLET:
                    circleView.setBackgroundResource(R.drawable.circle_violet_t10);
                    break;
                case THEME_SBROWN:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown_t10);
                    break;
                case THEME_SGREY:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey_t10);
                    break;

                case THEME_GOLD:
                    circleView.setBackgroundResource(R.drawable.circle_gold_t10);
                    break;


                case THEME_BLUE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_blue_t10);
                    break;
                case THEME_PURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_purple_t10);
                    break;
                case THEME_GREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_green_t10);
                    break;
                case THEME_ORANGE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_orange_t10);
                    break;
                case THEME_PINK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_pink_t10);
                    break;

                case THEME_CYAN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_cyan_t10);
                    break;
                case THEME_TEAL_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_teal_t10);
                    break;
                case THEME_INDIGO_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_indigo_t10);
                    break;
                case THEME_YELLOW_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_yellow_t10);
                    break;
                case THEME_DPURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple_t10);
                    break;

                case THEME_BGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey_t10);
                    break;
                case THEME_BROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_brown_t10);
                    break;
                case THEME_BLACK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_black_t10);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey_t10);
                    break;
                case THEME_LGREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen_t10);
                    break;

                case THEME_OLIVE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_olive_t10);
                    break;
                case THEME_VIOLET_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_violet_t10);
                    break;
                case THEME_SBROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown_t10);
                    break;
                case THEME_SGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey_t10);
                    break;

                case THEME_GOLD_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_gold_t10);
                    break;

                default:
                    break;
            }
        }
        // The dimension resource is converted to whole pixels for the current display density,
        // then used as uniform padding. This insets the image inside its circular background.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_4);
        circleView.setPadding(padding, padding, padding, padding);
    }


    /**
     * Chooses the *_w circle drawables by the same rules as SelectedCircleColor: nTheme in night
     * mode, sTheme in day mode with light variants sharing their original, and no change for
     * unmatched codes.
     */
    public static void SelectedWCircleColor(Context context, View circleView) {
        if(isDarkTheme(context)){
            switch (nTheme) {
                case THEME_NIGHT_LGREEN:
                    circleView.setBackgroundResource(R.drawable.night_circle_lgreen_w); break;
                case THEME_NIGHT_CYAN:
                    circleView.setBackgroundResource(R.drawable.night_circle_cyan_w); break;
                case THEME_NIGHT_RED:
                    circleView.setBackgroundResource(R.drawable.night_circle_red_w); break;
                case THEME_NIGHT_ORANGE:
                    circleView.setBackgroundResource(R.drawable.night_circle_orange_w); break;
                case THEME_NIGHT_PURPLE:
                    circleView.setBackgroundResource(R.drawable.night_circle_purple_w); break;
                case THEME_NIGHT_YELLOW:
                    circleView.setBackgroundResource(R.drawable.night_circle_yellow_w); break;
                case THEME_NIGHT_TEAL:
                    circleView.setBackgroundResource(R.drawable.night_circle_teal_w); break;
            }
        }else {
            // Each original and light pair resolves to one *_w drawable.
            switch (sTheme) {
                case THEME_BLUE:
                    circleView.setBackgroundResource(R.drawable.circle_blue_w);
                    break;
                case THEME_PURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_purple_w);
                    break;
                case THEME_GREEN:
                    circleView.setBackgroundResource(R.drawable.circle_green_w);
                    break;
                case THEME_ORANGE:
                    circleView.setBackgroundResource(R.drawable.circle_orange_w);
                    break;
                case THEME_PINK:
                    circleView.setBackgroundResource(R.drawable.circle_pink_w);
                    break;

                case THEME_CYAN:
                    circleView.setBackgroundResource(R.drawable.circle_cyan_w);
                    break;
                case THEME_TEAL:
                    circleView.setBackgroundResource(R.drawable.circle_teal_w);
                    break;
                case THEME_INDIGO:
                    circleView.setBackgroundResource(R.drawable.circle_indigo_w);
                    break;
                case THEME_YELLOW:
                    circleView.setBackgroundResource(R.drawable.circle_yellow_w);
                    break;
                case THEME_DPURPLE:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple_w);
                    break;

                case THEME_BGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey_w);
                    break;
                case THEME_BROWN:
                    circleView.setBackgroundResource(R.drawable.circle_brown_w);
                    break;
                case THEME_BLACK:
                    circleView.setBackgroundResource(R.drawable.circle_black_w);
                    break;
                case THEME_BLUEGREY:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey_w);
                    break;
                case THEME_LGREEN:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen_w);
                    break;

                case THEME_OLIVE:
                    circleView.setBackgroundResource(R.drawable.circle_olive_w);
                    break;
                case THEME_VIOLET:
                    circleView.setBackgroundResource(R.drawable.circle_violet_w);
                    break;
                case THEME_SBROWN:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown_w);
                    break;
                case THEME_SGREY:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey_w);
                    break;

                case THEME_GOLD:
                    circleView.setBackgroundResource(R.drawable.circle_gold_w);
                    break;


                // Light variants reuse the original *_w drawables.
                case THEME_BLUE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_blue_w);
                    break;
                case THEME_PURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_purple_w);
                    break;
                case THEME_GREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_green_w);
                    break;
                case THEME_ORANGE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_orange_w);
                    break;
                case THEME_PINK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_pink_w);
                    break;

                case THEME_CYAN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_cyan_w);
                    break;
                case THEME_TEAL_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_teal_w);
                    break;
                case THEME_INDIGO_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_indigo_w);
                    break;
                case THEME_YELLOW_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_yellow_w);
                    break;
                case THEME_DPURPLE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_dpurple_w);
                    break;

                case THEME_BGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bgrey_w);
                    break;
                case THEME_BROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_brown_w);
                    break;
                case THEME_BLACK_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_black_w);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_bluegrey_w);
                    break;
                case THEME_LGREEN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_lgreen_w);
                    break;

                case THEME_OLIVE_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_olive_w);
                    break;
                case THEME_VIOLET_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_violet_w);
                    break;
                case THEME_SBROWN_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sbrown_w);
                    break;
                case THEME_SGREY_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_sgrey_w);
                    break;

                case THEME_GOLD_LIGHT:
                    circleView.setBackgroundResource(R.drawable.circle_gold_w);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Sets a translucent selection tint as a solid background colour. Unlike the drawable helpers,
     * this one always applies something: night mode uses white_t10 whatever nTheme is, and any day
     * code without its own case falls to blue_t10.
     */
    public static void SelectedViewBackgroundColor(Context context, View view) {
        int color;
        // nTheme is ignored, so every night accent shares the same highlight.
        if(isDarkTheme(context)) {
            color = R.color.white_t10;
        } else {
            // color is assigned on every path, which Java's definite-assignment rule requires
            // before the lookup below.
            switch (sTheme) {
                case THEME_BLUE:
                    color = R.color.blue_t10;
                    break;
                case THEME_PURPLE:
                    color = R.color.purple_t10;
                    break;
                case THEME_GREEN:
                    color = R.color.green_t10;
                    break;
                case THEME_ORANGE:
                    color = R.color.orange_t10;
                    break;
                case THEME_PINK:
                    color = R.color.pink_t10;
                    break;

                case THEME_CYAN:
                    color = R.color.cyan_t10;
                    break;
                case THEME_TEAL:
                    color = R.color.teal_t10;
                    break;
                case THEME_INDIGO:
                    color = R.color.indigo_t10;
                    break;
                case THEME_YELLOW:
                    color = R.color.yellow_t10;
                    break;
                case THEME_DPURPLE:
                    color = R.color.dpurple_t10;
                    break;

                case THEME_BGREY:
                    color = R.color.bgrey_t10;
                    break;
                case THEME_BROWN:
                    color = R.color.brown_t10;
                    break;
                case THEME_BLACK:
                    color = R.color.black_t10;
                    break;
                case THEME_BLUEGREY:
                    color = R.color.bluegrey_t10;
                    break;
                case THEME_LGREEN:
                    color = R.color.lgreen_t10;
                    break;

                case THEME_OLIVE:
                    color = R.color.olive_t10;
                    break;
                case THEME_VIOLET:
                    color = R.color.violet_t10;
                    break;
                case THEME_SBROWN:
                    color = R.color.sbrown_t10;
                    break;
                case THEME_SGREY:
                    color = R.color.sgrey_t10;
                    break;

                case THEME_GOLD:
                    color = R.color.gold_t10;
                    break;

                // The light variants start here. THEME_BLUE_LIGHT (101) has no case of its own, so
                // it reaches the default and gets blue_t10, the same colour THEME_BLUE (1) gets.
                case THEME_PURPLE_LIGHT:
                    color = R.color.purple_t10;
                    break;
                case THEME_GREEN_LIGHT:
                    color = R.color.green_t10;
                    break;
                case THEME_ORANGE_LIGHT:
                    color = R.color.orange_t10;
                    break;
                case THEME_PINK_LIGHT:
                    color = R.color.pink_t10;
                    break;

                case THEME_CYAN_LIGHT:
                    color = R.color.cyan_t10;
                    break;
                case THEME_TEAL_LIGHT:
                    color = R.color.teal_t10;
                    break;
                case THEME_INDIGO_LIGHT:
                    color = R.color.indigo_t10;
                    break;
                case THEME_YELLOW_LIGHT:
                    color = R.color.yellow_t10;
                    break;
                case THEME_DPURPLE_LIGHT:
                    color = R.color.dpurple_t10;
                    break;

                case THEME_BGREY_LIGHT:
                    color = R.color.bgrey_t10;
                    break;
                case THEME_BROWN_LIGHT:
                    color = R.color.brown_t10;
                    break;
                case THEME_BLACK_LIGHT:
                    color = R.color.black_t10;
                    break;
                case THEME_BLUEGREY_LIGHT:
                    color = R.color.bluegrey_t10;
                    break;
                case THEME_LGREEN_LIGHT:
                    color = R.color.lgreen_t10;
                    break;

                case THEME_OLIVE_LIGHT:
                    color = R.color.olive_t10;
                    break;
                case THEME_VIOLET_LIGHT:
                    color = R.color.violet_t10;
                    break;
                case THEME_SBROWN_LIGHT:
                    color = R.color.sbrown_t10;
                    break;
                case THEME_SGREY_LIGHT:
                    color = R.color.sgrey_t10;
                    break;
                case THEME_GOLD_LIGHT:
                    color = R.color.gold_t10;
                    break;

                // Catches 101 and any unknown code. For example, sTheme 999 still gives a blue_t10
                // background.
                default:
                    color=R.color.blue_t10;
                    break;
            }
        }
        // color is a resource id until this point; it is resolved to ARGB only here, against the
        // supplied context.
        view.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    /**
     * Sets the check-mark image, as opposed to the background. Night mode always uses the white
     * check; day mode uses the ic_check_* of the selected colour, and light variants reuse their
     * original's check. Unknown day codes leave the current image in place.
     */
    public static void SelectedCheckDrawable(Context context, ImageView imageView) {
        // nTheme is not consulted, so all night accents show the same white check.
        if(isDarkTheme(context)) {
            imageView.setImageResource(R.drawable.ic_check_white);
        } else {
            switch (sTheme) {
                case THEME_BLUE:
                    imageView.setImageResource(R.drawable.ic_check_blue);
                    break;
                case THEME_PURPLE:
                    imageView.setImageResource(R.drawable.ic_check_purple);
                    break;
                case THEME_GREEN:
                    imageView.setImageResource(R.drawable.ic_check_green);
                    break;
                case THEME_ORANGE:
                    imageView.setImageResource(R.drawable.ic_check_orange);
                    break;
                case THEME_PINK:
                    imageView.setImageResource(R.drawable.ic_check_pink);
                    break;

                case THEME_CYAN:
                    imageView.setImageResource(R.drawable.ic_check_cyan);
                    break;
                case THEME_TEAL:
                    imageView.setImageResource(R.drawable.ic_check_teal);
                    break;
                case THEME_INDIGO:
                    imageView.setImageResource(R.drawable.ic_check_indigo);
                    break;
                case THEME_YELLOW:
                    imageView.setImageResource(R.drawable.ic_check_yellow);
                    break;
                case THEME_DPURPLE:
                    imageView.setImageResource(R.drawable.ic_check_dpurple);
                    break;

                case THEME_BGREY:
                    imageView.setImageResource(R.drawable.ic_check_bgrey);
                    break;
                case THEME_BROWN:
                    imageView.setImageResource(R.drawable.ic_check_brown);
                    break;
                case THEME_BLACK:
                    imageView.setImageResource(R.drawable.ic_check_black);
                    break;
                case THEME_BLUEGREY:
                    imageView.setImageResource(R.drawable.ic_check_bluegrey);
                    break;
                case THEME_LGREEN:
                    imageView.setImageResource(R.drawable.ic_check_lgreen);
                    break;

                case THEME_OLIVE:
                    imageView.setImageResource(R.drawable.ic_check_olive);
                    break;
                case THEME_VIOLET:
                    imageView.setImageResource(R.drawable.ic_check_violet);
                    break;
                case THEME_SBROWN:
                    imageView.setImageResource(R.drawable.ic_check_sbrown);
                    break;
                case THEME_SGREY:
                    imageView.setImageResource(R.drawable.ic_check_sgrey);
                    break;

                case THEME_GOLD:
                    imageView.setImageResource(R.drawable.ic_check_gold);
                    break;

                // Light variants share the original colour's check drawable, so 101 and 1 both
                // show ic_check_blue.
                case THEME_BLUE_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_blue);
                    break;
                case THEME_PURPLE_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_purple);
                    break;
                case THEME_GREEN_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_green);
                    break;
                case THEME_ORANGE_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_orange);
                    break;
                case THEME_PINK_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_pink);
                    break;

                case THEME_CYAN_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_cyan);
                    break;
                case THEME_TEAL_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_teal);
                    break;
                case THEME_INDIGO_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_indigo);
                    break;
                case THEME_YELLOW_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_yellow);
                    break;
                case THEME_DPURPLE_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_dpurple);
                    break;

                case THEME_BGREY_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_bgrey);
                    break;
                case THEME_BROWN_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_brown);
                    break;
                case THEME_BLACK_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_black);
                    break;
                case THEME_BLUEGREY_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_bluegrey);
                    break;
                case THEME_LGREEN_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_lgreen);
                    break;

                case THEME_OLIVE_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_olive);
                    break;
                case THEME_VIOLET_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_violet);
                    break;
                case THEME_SBROWN_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_sbrown);
                    break;
                case THEME_SGREY_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_sgrey);
                    break;
                case THEME_GOLD_LIGHT:
                    imageView.setImageResource(R.drawable.ic_check_gold);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Tints the image with the current accent colour from getPrimaryColor. SRC_IN keeps the
     * image's alpha shape and replaces its colour.
     */
    public static void setThemeColorFilter(Context context, ImageView imageView) {
        imageView.setColorFilter(ContextCompat.getColor(context, getPrimaryColor(context)), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Returns a colour resource id, not an ARGB value, so callers must resolve it with
     * ContextCompat.getColor or similar. Night mode maps the seven nTheme codes to night_*
     * colours; day mode maps all forty sTheme codes to primary_* colours, with each light variant
     * sharing its original's primary. The result is 0 when no case matches.
     */
    public static int getPrimaryColor(Context context) {
        // 0 is what the method returns when neither switch matches, such as for an unknown stored
        // code.
        int color = 0;

        if(isDarkTheme(context)) {
            // There is no default, so a night code outside 201 to 207 leaves color at 0.
            switch (nTheme){
                case THEME_NIGHT_LGREEN:
                    color = R.color.night_lgreen;
                    break;
                case THEME_NIGHT_CYAN:
                    color = R.color.night_cyan;
                    break;
                case THEME_NIGHT_RED:
                    color = R.color.night_red;
                    break;
                case THEME_NIGHT_ORANGE:
                    color = R.color.night_orange;
                    break;
                case THEME_NIGHT_PURPLE:
                    color = R.color.night_purple;
                    break;
                case THEME_NIGHT_YELLOW:
                    color = R.color.night_yellow;
                    break;
                case THEME_NIGHT_TEAL:
                    color = R.color.night_teal;
                    break;
            }
        } else {
            // Day codes resolve to primary_* for both originals and light variants; compare
            // getThemeColor, which gives light variants their own light_* resources.
            switch (sTheme) {
                case THEME_BLUE:
                    color = R.color.primary_Blue;
                    break;
                case THEME_PURPLE:
                    color = R.color.primary_Purple;
                    break;
                case THEME_GREEN:
                    color = R.color.primary_Green;
                    break;
                case THEME_ORANGE:
                    color = R.color.primary_Orange;
                    break;
                case THEME_PINK:
                    color = R.color.primary_Pink;
                    break;

                case THEME_CYAN:
                    color = R.color.primary_Cyan;
                    break;
                case THEME_TEAL:
                    color = R.color.primary_Teal;
                    break;
                case THEME_INDIGO:
                    color = R.color.primary_Indigo;
                    break;
                case THEME_YELLOW:
                    color = R.color.primary_Yellow;
                    break;
                case THEME_DPURPLE:
                    color = R.color.primary_Dpurple;
                    break;

                case THEME_BGREY:
                    color = R.color.primary_Bgrey;
                    break;
                case THEME_BROWN:
                    color = R.color.primary_Brown;
                    break;
                case THEME_BLACK:
                    color = R.color.primary_Black;
                    break;
                case THEME_BLUEGREY:
                    color = R.color.primary_Bluegrey;
                    break;
                case THEME_LGREEN:
                    color = R.color.primary_Lgreen;
                    break;


                case THEME_OLIVE:
                    color = R.color.primary_Olive;
                    break;
                case THEME_VIOLET:
                    color = R.color.primary_Violet;
                    break;
                case THEME_SBROWN:
                    color = R.color.primary_Sbrown;
                    break;
                case THEME_SGREY:
                    color = R.color.primary_Sgrey;
                    break;
                case THEME_GOLD:
                    color = R.color.primary_Gold;
                    break;

                // For example, THEME_ORANGE_LIGHT (104) yields primary_Orange, the same as
                // THEME_ORANGE (4).
                case THEME_BLUE_LIGHT:
                    color = R.color.primary_Blue;
                    break;
                case THEME_PURPLE_LIGHT:
                    color = R.color.primary_Purple;
                    break;
                case THEME_GREEN_LIGHT:
                    color = R.color.primary_Green;
                    break;
                case THEME_ORANGE_LIGHT:
                    color = R.color.primary_Orange;
                    break;
                case THEME_PINK_LIGHT:
                    color = R.color.primary_Pink;
                    break;

                case THEME_CYAN_LIGHT:
                    color = R.color.primary_Cyan;
                    break;
                case THEME_TEAL_LIGHT:
                    color = R.color.primary_Teal;
                    break;
                case THEME_INDIGO_LIGHT:
                    color = R.color.primary_Indigo;
                    break;
                case THEME_YELLOW_LIGHT:
                    color = R.color.primary_Yellow;
                    break;
                case THEME_DPURPLE_LIGHT:
                    color = R.color.primary_Dpurple;
                    break;

                case THEME_BGREY_LIGHT:
                    color = R.color.primary_Bgrey;
                    break;
                case THEME_BROWN_LIGHT:
                    color = R.color.primary_Brown;
                    break;
                case THEME_BLACK_LIGHT:
                    color = R.color.primary_Black;
                    break;
                case THEME_BLUEGREY_LIGHT:
                    color = R.color.primary_Bluegrey;
                    break;
                case THEME_LGREEN_LIGHT:
                    color = R.color.primary_Lgreen;
                    break;


                case THEME_OLIVE_LIGHT:
                    color = R.color.primary_Olive;
                    break;
                case THEME_VIOLET_LIGHT:
                    color = R.color.primary_Violet;
                    break;
                case THEME_SBROWN_LIGHT:
                    color = R.color.primary_Sbrown;
                    break;
                case THEME_SGREY_LIGHT:
                    color = R.color.primary_Sgrey;
                    break;
                case THEME_GOLD_LIGHT:
                    color = R.color.primary_Gold;
                    break;
            }
        }
        // Callers receive a resource id to resolve, and 0 in the unmatched case.
        return color;
    }

    /**
     * Returns a colour resource id for the general theme colour. Night mode gives theme_dark
     * whatever nTheme is. In day mode, originals give primary_* and light variants give light_*,
     * so unlike getPrimaryColor the two members of a pair differ here. The result is 0 for an
     * unmatched day code.
     */
    public static int getThemeColor(Context context) {
        int color = 0;

        // Every night accent maps to the single theme_dark resource.
        if(isDarkTheme(context)) {
            color = R.color.theme_dark;
        } else {
            switch (sTheme) {
                case THEME_BLUE:
                    color = R.color.primary_Blue;
                    break;
                case THEME_PURPLE:
                    color = R.color.primary_Purple;
                    break;
                case THEME_GREEN:
                    color = R.color.primary_Green;
                    break;
                case THEME_ORANGE:
                    color = R.color.primary_Orange;
                    break;
                case THEME_PINK:
                    color = R.color.primary_Pink;
                    break;

                case THEME_CYAN:
                    color = R.color.primary_Cyan;
                    break;
                case THEME_TEAL:
                    color = R.color.primary_Teal;
                    break;
                case THEME_INDIGO:
                    color = R.color.primary_Indigo;
                    break;
                case THEME_YELLOW:
                    color = R.color.primary_Yellow;
                    break;
                case THEME_DPURPLE:
                    color = R.color.primary_Dpurple;
                    break;

                case THEME_BGREY:
                    color = R.color.primary_Bgrey;
                    break;
                case THEME_BROWN:
                    color = R.color.primary_Brown;
                    break;
                case THEME_BLACK:
                    color = R.color.primary_Black;
                    break;
                case THEME_BLUEGREY:
                    color = R.color.primary_Bluegrey;
                    break;
                case THEME_LGREEN:
                    color = R.color.primary_Lgreen;
                    break;


                case THEME_OLIVE:
                    color = R.color.primary_Olive;
                    break;
                case THEME_VIOLET:
                    color = R.color.primary_Violet;
                    break;
                case THEME_SBROWN:
                    color = R.color.primary_Sbrown;
                    break;
                case THEME_SGREY:
                    color = R.color.primary_Sgrey;
                    break;
                case THEME_GOLD:
                    color = R.color.primary_Gold;
                    break;

                // This is the one lookup where the light variants have separate resources. For
                // example, 101 gives light_Blue while 1 gives primary_Blue.
                case THEME_BLUE_LIGHT:
                    color = R.color.light_Blue;
                    break;
                case THEME_PURPLE_LIGHT:
                    color = R.color.light_Purple;
                    break;
                case THEME_GREEN_LIGHT:
                    color = R.color.light_Green;
                    break;
                case THEME_ORANGE_LIGHT:
                    color = R.color.light_Orange;
                    break;
                case THEME_PINK_LIGHT:
                    color = R.color.light_Pink;
                    break;

                case THEME_CYAN_LIGHT:
                    color = R.color.light_Cyan;
                    break;
                case THEME_TEAL_LIGHT:
                    color = R.color.light_Teal;
                    break;
                case THEME_INDIGO_LIGHT:
                    color = R.color.light_Indigo;
                    break;
                case THEME_YELLOW_LIGHT:
                    color = R.color.light_Yellow;
                    break;
                case THEME_DPURPLE_LIGHT:
                    color = R.color.light_Dpurple;
                    break;

                case THEME_BGREY_LIGHT:
                    color = R.color.light_Bgrey;
                    break;
                case THEME_BROWN_LIGHT:
                    color = R.color.light_Brown;
                    break;
                case THEME_BLACK_LIGHT:
                    color = R.color.light_Black;
                    break;
                case THEME_BLUEGREY_LIGHT:
                    color = R.color.light_Bluegrey;
                    break;
                case THEME_LGREEN_LIGHT:
                    color = R.color.light_Lgreen;
                    break;


                case THEME_OLIVE_LIGHT:
                    color = R.color.light_Olive;
                    break;
                case THEME_VIOLET_LIGHT:
                    color = R.color.light_Violet;
                    break;
                case THEME_SBROWN_LIGHT:
                    color = R.color.light_Sbrown;
                    break;
                case THEME_SGREY_LIGHT:
                    color = R.color.light_Sgrey;
                    break;
                case THEME_GOLD_LIGHT:
                    color = R.color.light_Gold;
                    break;
            }
        }
        return color;
    }

    /**
     * Unlike getPrimaryColor and getThemeColor, this returns an already resolved ARGB int, ready
     * for Window and View colour setters. It is used for both the status bar and the window
     * background. Night mode returns theme_dark unchanged. Day mode resolves the primary colour,
     * which light variants share with their originals, and then darkens it only for original
     * codes.
     */
    public static int getThemeDarkenColor(Context context) {
        // The night result is returned early and never passes through darkenColor, whatever sTheme
        // holds.
        if (isDarkTheme(context)) {
            return ContextCompat.getColor(context, R.color.theme_dark);
        }

        int color;
        // Both halves of each original and light pair resolve to the same primary colour here;
        // they differ only in the darkening step after the switch. For example, 3 and 103 both
        // start from primary_Green.
        switch (sTheme) {
            case THEME_BLUE:
                color = ContextCompat.getColor(context, R.color.primary_Blue);
                break;
            case THEME_PURPLE:
                color = ContextCompat.getColor(context, R.color.primary_Purple);
                break;
            case THEME_GREEN:
                color = ContextCompat.getColor(context, R.color.primary_Green);
                break;
            case THEME_ORANGE:
                color = ContextCompat.getColor(context, R.color.primary_Orange);
                break;
            case THEME_PINK:
                color = ContextCompat.getColor(context, R.color.primary_Pink);
                break;

            case THEME_CYAN:
                color = ContextCompat.getColor(context, R.color.primary_Cyan);
                break;
            case THEME_TEAL:
                color = ContextCompat.getColor(context, R.color.primary_Teal);
                break;
            case THEME_INDIGO:
                color = ContextCompat.getColor(context, R.color.primary_Indigo);
                break;
            case THEME_YELLOW:
                color = ContextCompat.getColor(context,R.color.primary_Yellow);
                break;
            case THEME_DPURPLE:
                color = ContextCompat.getColor(context,R.color.primary_Dpurple);
                break;

            case THEME_BGREY:
                color = ContextCompat.getColor(context, R.color.primary_Bgrey);
                break;
            case THEME_BROWN:
                color = ContextCompat.getColor(context,R.color.primary_Brown);
                break;
            case THEME_BLACK:
                color = ContextCompat.getColor(context,R.color.primary_Black);
                break;
            case THEME_BLUEGREY:
                color = ContextCompat.getColor(context,R.color.primary_Bluegrey);
                break;
            case THEME_LGREEN:
                color = ContextCompat.getColor(context,R.color.primary_Lgreen);
                break;


            case THEME_OLIVE:
                color = ContextCompat.getColor(context, R.color.primary_Olive);
                break;
            case THEME_VIOLET:
                color = ContextCompat.getColor(context, R.color.primary_Violet);
                break;
            case THEME_SBROWN:
                color = ContextCompat.getColor(context,R.color.primary_Sbrown);
                break;
            case THEME_SGREY:
                color = ContextCompat.getColor(context, R.color.primary_Sgrey);
                break;
            case THEME_GOLD:
                color = ContextCompat.getColor(context, R.color.primary_Gold);
                break;

            // Light variants share the original's primary here. Because sTheme is above 100, the
            // result is returned without darkening, so 109 gives plain primary_Yellow while 9
            // gives it at 80 percent brightness.
            case THEME_BLUE_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Blue);
                break;
            case THEME_PURPLE_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Purple);
                break;
            case THEME_GREEN_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Green);
                break;
            case THEME_ORANGE_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Orange);
                break;
            case THEME_PINK_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Pink);
                break;

            case THEME_CYAN_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Cyan);
                break;
            case THEME_TEAL_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Teal);
                break;
            case THEME_INDIGO_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Indigo);
                break;
            case THEME_YELLOW_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Yellow);
                break;
            case THEME_DPURPLE_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Dpurple);
                break;

            case THEME_BGREY_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Bgrey);
                break;
            case THEME_BROWN_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Brown);
                break;
            case THEME_BLACK_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Black);
                break;
            case THEME_BLUEGREY_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Bluegrey);
                break;
            case THEME_LGREEN_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Lgreen);
                break;


            case THEME_OLIVE_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Olive);
                break;
            case THEME_VIOLET_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Violet);
                break;
            case THEME_SBROWN_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Sbrown);
                break;
            case THEME_SGREY_LIGHT:
                color = ContextCompat.getColor(context, R.color.primary_Sgrey);
                break;
            case THEME_GOLD_LIGHT:
                color = ContextCompat.getColor(context,R.color.primary_Gold);
                break;

            default:
                color = ContextCompat.getColor(context, 0);
                break;
        }

        // only the original (non-light) day themes get a darkened status bar
        return sTheme <= 100 ? darkenColor(color) : color;
    }

    /**
     * True only in day mode with a light-variant code (101 and above). Night mode always returns
     * false, whatever sTheme holds.
     */
    public static boolean isLightTheme(Context context){
        return !isDarkTheme(context) && sTheme > 100;
    }


    /**
     * Applies one tint to any number of image views; with no views passed, nothing happens. The
     * decision reuses isLightTheme, so night mode and original day palettes both take the white
     * tint.
     */
    public static void buttonColorFilter(Context context, ImageView... imageViews){// light theme: tint color, others: white
        // A resource id is chosen once, then resolved against the context for each view inside the
        // loop.
        int tintColor = isLightTheme(context) ? R.color.tintColor : R.color.tint_white;
        // SRC_IN recolours each icon fully while keeping its transparency, so icons keep their
        // shape but all take the same tint.
        for(ImageView imageView : imageViews)
            imageView.setColorFilter(ContextCompat.getColor(context, tintColor), PorterDuff.Mode.SRC_IN);
    }

}
