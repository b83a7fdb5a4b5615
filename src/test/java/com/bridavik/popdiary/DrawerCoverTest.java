/*
 * Drives the drawer's cover editor through the UI and checks what lands in the database. Each test
 * resets app state, marks the intro done, turns the gallery setting on, opens the main screen and
 * slides the drawer open. The pick helper answers the document picker with a freshly written JPEG.
 * The test enters edit mode from the drawer menu, fills name and account, picks two photos, ends
 * editing with the menu button and reads cover row 1 back.
 */
package com.bridavik.popdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.bridavik.sqlite.table.Cover;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerCoverTest {
	private POPdiary main;

	@Before
	public void setUp() {
		AppState.reset();
		Utils.savePrefs("isIntro", true);
		// the system's document picker is the gallery chosen in the settings
		Utils.savePrefs("USINGGALLERY", true);
		// The image read permissions are granted before the screen opens, so tapping a photo
		// button is expected to start the picker straight away.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		main = MainScreen.open().get();
		click(R.id.action_nav);
	}

	private void click(int id) {
		UiSteps.click(main.findViewById(id));
		MainScreen.settle(main);
	}

	// The picker hands back a photo the user chose
	private void pick(int button, String name) throws Exception {
		click(button);
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40x30 bitmap compressed as JPEG at quality 90, so the app receives a
			// decodable image rather than an empty file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Robolectric runs no real picker, so the result is handed back by hand to the exact
		// intent that was started, carrying the file's URI.
		shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		MainScreen.settle(main);
	}

	@Test
	public void nameAvatarAndBackgroundAreSaved() throws Exception {
		click(R.id.nav_menu);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		UiSteps.click(menu.getContentView().findViewById(R.id.cover_edit));
		MainScreen.settle(main);

		((EditText) main.findViewById(R.id.nav_name)).setText("Mina");
		((EditText) main.findViewById(R.id.nav_account)).setText("mina@example.org");
		pick(R.id.nav_avatar_s, "face.jpg");
		// the app names a picked photo by the second it was picked, as a person never picks two in one second
		String picked = Utils.getTime();
		while (Utils.getTime().equals(picked)) Thread.sleep(50);
		pick(R.id.nav_bg_s, "sea.jpg");
		// A second tap on the menu button ends editing, which is why the name field is expected to
		// be disabled afterwards.
		click(R.id.nav_menu);

		Cover cover = Utils.db.getCover(1);
		assertEquals("Mina", cover.getCoverName());
		assertEquals("mina@example.org", cover.getCoverAccount());
		assertTrue(new File(PathUtils.DIRECTORY_PHOTO + cover.getCoverAvatar()).isFile());
		assertTrue(new File(PathUtils.DIRECTORY_PHOTO + cover.getCoverBackground()).isFile());
		assertTrue(!main.findViewById(R.id.nav_name).isEnabled());
	}
}
