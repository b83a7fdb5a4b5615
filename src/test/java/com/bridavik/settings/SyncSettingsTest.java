package com.bridavik.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.server.ApiServer;
import com.bridavik.sync.SyncHost;
import com.bridavik.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		SyncHost.phone();
		server = SyncHost.drive(tmp.getRoot());
		Utils.savePrefs("isIntro", true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void accountChosenAndMobileDataAllowedThenSyncRunsOnMobile() throws Exception {
		SyncSettings settings = Robolectric.buildActivity(SyncSettings.class).setup().get();
		ShadowLooper.idleMainLooper();
		PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("prefsSync");
		Preference account = prefs.findPreference("pref_account");
		account.performClick();
		ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, SyncHost.ACCOUNT));
		assertEquals(SyncHost.ACCOUNT, Utils.pref.getString("ACCOUNT_NAME", null));
		assertEquals(SyncHost.ACCOUNT, account.getSummary().toString());

		CheckBoxPreference mobile = prefs.findPreference("pref_sync_usedata");
		mobile.performClick();
		assertTrue(Utils.pref.getBoolean("SYNCUSEDATA", false));

		SyncHost.network(ConnectivityManager.TYPE_MOBILE);
		Robolectric.buildActivity(POPdiary.class).setup();
		assertTrue(SyncHost.await(() -> Utils.pref.getBoolean("SYNC_STATUS", false)));
		assertEquals(1, SyncHost.titles("POPdiary", "Data", "route").size());
	}
}
