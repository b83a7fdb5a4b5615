package com.bridavik.splash;

import android.content.Intent;
import android.os.Bundle;

import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.sync.SyncActivity;
import com.bridavik.sync.UpdateGDriveActivity;
import com.bridavik.utils.Utils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

import java.util.Collections;

/**
 * The Google Drive step before the first start of POPdiary: the chosen account's Drive folders are
 * moved into the POPdiary/Data layout, and after a free edition's backup was restored (mode 10)
 * the restored diaries are stamped as the newest, so that the next sync writes them to Drive.
 * Once done, "isNewGoogleDrive" is set and POPdiary opens; a step left with back is offered again
 * at the next start.
 */
public class SplashActivity extends SyncActivity {

    private static final int REQUEST_UPDATE_GDRIVE = 9106;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_gdrive_activity);

        mode = getIntent().getIntExtra("mode", 0);
        mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
        // Without an account there is nothing on Drive to bring up to date
        if (mAccountName == null) {
            finishGDriveStep();
            return;
        }

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singletonList(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccountName(mAccountName);
        mService = getDriveService(credential);

        Intent intent = new Intent(this, UpdateGDriveActivity.class);
        intent.putExtra("mode", mode);
        Utils.callActivityForResult(this, intent, REQUEST_UPDATE_GDRIVE, R.anim.bm_fade_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPDATE_GDRIVE) {
            if (resultCode == RESULT_OK) {
                finishGDriveStep();
            } else {
                finish();
            }
        }
    }

    private void finishGDriveStep() {
        if (mode == 10) saveTime();
        Utils.savePrefs("isNewGoogleDrive", true);
        Utils.savePrefs("freeVerGDrive", false);
        setResult(RESULT_OK);

        startActivity(new Intent(this, POPdiary.class));
        overridePendingTransition(R.anim.bm_fade_in, R.anim.hold);
        finish();
    }
}
