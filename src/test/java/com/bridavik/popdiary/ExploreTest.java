package com.bridavik.popdiary;

import android.content.Intent;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import com.bridavik.splash.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void run() throws Exception {
        AppState.reset();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity a = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity intro = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("INTRO ok");
        com.bridavik.utils.Utils.savePrefs("isIntro", true);
        com.bridavik.utils.Utils.savePrefs("isNewGoogleDrive", true);
        com.bridavik.musicplayer.MusicService srv = Robolectric.buildService(com.bridavik.musicplayer.MusicService.class).create().get();
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new android.content.ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), com.bridavik.musicplayer.MusicService.class), srv.onBind(null));
        Activity main = Robolectric.buildActivity(POPdiary.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("MAIN ok");
    }
}
