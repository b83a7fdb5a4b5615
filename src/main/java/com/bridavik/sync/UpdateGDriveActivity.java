/*
 * Reorganizes the user's Google Drive backup folders into a POPdiary/Data layout and reports the
 * outcome to the launching screen. onCreate applies the theme and layout, reads the mode extra and
 * starts UpdateFolderGDriveNetwork on the thread pool. The task moves the old POPdiary folder
 * under a new POPdiary/Data, renames it to photo and deletes its popdiary.20 files. It then moves
 * POPdiary_b, _a, _v and _f under Data as route, audio, video and font. A failed step stores its
 * own errorCode (401 to 405), and a pending consent request holds off setPostExecute's finish
 * until onActivityResult reruns the task or gives up.
 */
package com.bridavik.sync;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateGDriveActivity extends SyncActivity {

	private CircularLoadingView loading;

	private int mode = 1;
	/**
	 * Zero means no migration step failed, so no toast is shown; the background thread writes it
	 * and setPostExecute reads it after onPostExecute hands control back to the main thread.
	 */
	private int errorCode = 0;

	/**
	 * Volatile because the background task sets it while the main thread reads it in
	 * setPostExecute and onActivityResult.
	 */
	private volatile boolean awaitingConsent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		findViews();
		launchUpdateGDrive();
	}

	private void initView() {
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.update_gdrive_activity);
		ThemeUtils.themeStatusBarColor(this);
	}

	/**
	 * Get all GUI Reference
	 */
	private void findViews() {
		loading = findViewById(R.id.drive_loading);
		mode = getIntent().getIntExtra("mode", 1);
	}

	/**
	 * Moves the old POPdiary folders into the POPdiary/Data folder layout.
	 */
	public void launchUpdateGDrive() {
		// The thread pool executor keeps this task from queueing behind other AsyncTasks on the
		// default serial executor.
		new UpdateFolderGDriveNetwork().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class UpdateFolderGDriveNetwork extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			setPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... Void) {
			// Without a service nothing is migrated: initService(1) is called and the task ends
			// false with errorCode 0, so the screen closes with no toast.
			if (mService == null) {
				initService(1);
				authStatus = false;
			} else {
				try {
					authStatus = true;
					File popdiary = _isFolderExists("POPdiary");
					// No root POPdiary folder means there is nothing to migrate; this returns
					// false with no error code.
					if (popdiary == null) {
						return false;
					}
					File data = _isFolderExists("Data", popdiary);
					File photo = _isFolderExists("photo", data);
					// A missing Data/photo folder is treated as the old layout still being in
					// place, for example POPdiary holding the diary files directly.
					if (photo == null) {
						// Any failure while moving the old folder is reported as error 401
						try {
							File removepop = new File();
							removepop.setTitle("POPdiary");
							removepop.setMimeType("application/vnd.google-apps.folder");

							// A second folder named POPdiary is created, because Drive allows
							// duplicate titles; the old folder keeps its id and can be moved
							// beneath it.
							File newPopdiary = mService.files().insert(removepop)
									.execute();
							if (data == null) {
								data = _createFolder("Data", newPopdiary);
								if (data == null) {
									return false;
								}

							} else {
								// An existing Data folder inside the old POPdiary is moved to the
								// fresh POPdiary first, so the old folder can go under it.
								data.setParents(Collections.singletonList(new ParentReference().setId(newPopdiary.getId())));
								mService.files().update(data.getId(), data).execute();
							}
							// The old POPdiary becomes a child of Data, and the patch below
							// renames it to photo, giving POPdiary/Data/photo.
							popdiary.setParents(Collections.singletonList(new ParentReference().setId(data.getId())));
							mService.files().update(popdiary.getId(), popdiary)
									.execute();

							File file = new File();
							file.setTitle("photo");
							Drive.Files.Patch insert = mService.files().patch(popdiary.getId(),
									file);
							// Only the title field is requested back from the patch response.
							insert.setFields("title");
							insert.execute();

							List<File> result = new ArrayList<>();
							com.google.api.services.drive.Drive.Files.List request = mService
									.files()
									.list()
									.setQ("title contains 'popdiary.20' and '"
											+ popdiary.getId()
											+ "' in parents and trashed = false");
							// Pages are fetched until the next-page token is null or empty; for
							// example, two pages of results take two passes.
							do {
								try {
									FileList files = request.execute();
									result.addAll(files.getItems());
									// Set the new page token to the query object
									// to retrieve the next page of files.
									request.setPageToken(files
											.getNextPageToken());
								} catch (IOException e) {
									request.setPageToken(null);
									// This return bypasses the outer catch, so the error code is
									// set here.
									errorCode = 401;
									return false;
								}
							} while (request.getPageToken() != null
									&& request.getPageToken().length() > 0);
							if (!result.isEmpty()) {
								// Each matched file is deleted by id, and the outcome of each
								// delete is not checked here.
								for (File delFile : result) {
									deleteDriveFile(mService, delFile.getId());
								}
							}
						} catch (Exception e) {
							errorCode = 401;
							return false;
						}
					}

					// Each legacy folder that exists is moved under Data and renamed, in the order
					// route, audio, video, font. A failure returns at once with that folder's code
					// (402 to 405) and leaves the folders after it untouched.
					File deletePopDiary_b = _isFolderExists("POPdiary_b");
					if (deletePopDiary_b != null) {
						try {
							deletePopDiary_b.setParents(Collections.singletonList(new ParentReference().setId(data.getId())));
							mService.files()
									.update(deletePopDiary_b.getId(),
											deletePopDiary_b).execute();
							File deletePopDiary = new File();
							deletePopDiary.setTitle("route");

							Drive.Files.Patch patch = mService.files().patch(
									deletePopDiary_b.getId(), deletePopDiary);
							patch.setFields("title");
							patch.execute();
						} catch (Exception e) {
							errorCode = 402;
							return false;
						}
					}

					File deletePopDiary_a = _isFolderExists("POPdiary_a");
					if (deletePopDiary_a != null) {

						try {
							deletePopDiary_a.setParents(Collections.singletonList(new ParentReference().setId(data.getId())));
							mService.files()
									.update(deletePopDiary_a.getId(),
											deletePopDiary_a).execute();
							File deletePopDiary = new File();
							deletePopDiary.setTitle("audio");

							Drive.Files.Patch patch = mService.files().patch(
									deletePopDiary_a.getId(), deletePopDiary);
							patch.setFields("title");
							patch.execute();
						} catch (Exception e) {
							errorCode = 403;
							return false;
						}
					}

					File deletePopDiary_v = _isFolderExists("POPdiary_v");
					if (deletePopDiary_v != null) {

						try {
							deletePopDiary_v.setParents(Collections.singletonList(new ParentReference().setId(data.getId())));
							mService.files()
									.update(deletePopDiary_v.getId(),
											deletePopDiary_v).execute();
							File deletePopDiary = new File();
							deletePopDiary.setTitle("video");

							Drive.Files.Patch patch = mService.files().patch(
									deletePopDiary_v.getId(), deletePopDiary);
							patch.setFields("title");
							patch.execute();
						} catch (Exception e) {
							errorCode = 404;
							return false;
						}
					}

					File deletePopDiary_f = _isFolderExists("POPdiary_f");
					if (deletePopDiary_f != null) {

						try {
							deletePopDiary_f.setParents(Collections.singletonList(new ParentReference().setId(data.getId())));
							mService.files()
									.update(deletePopDiary_f.getId(),
											deletePopDiary_f).execute();
							File deletePopDiary = new File();
							deletePopDiary.setTitle("font");

							Drive.Files.Patch patch = mService.files().patch(
									deletePopDiary_f.getId(), deletePopDiary);
							patch.setFields("title");
							patch.execute();
						} catch (Exception e) {
							errorCode = 405;
							return false;
						}
					}
					return true;
				} catch (UserRecoverableAuthIOException e) {
					// The consent screen opens with request code 23, and awaitingConsent stops
					// setPostExecute from finishing while it is shown.
					Intent authoIntent = e.getIntent();
					awaitingConsent = true;
					startActivityForResult(authoIntent, 23);
					authStatus = false;
				} catch (IOException e) {
					// Other I/O errors return false with errorCode still 0, so no toast appears.
					authStatus = true;
				} catch (Exception t) {
					catchSecurityException(t);
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setPostExecute(result);
		}

	}

	@Override
	public void setPreExecute() {
		loading.startAnim();
		NetworkUtils.syncStatus = "sync";
	}

	@Override
	public void setPostExecute(Boolean result) {
		loading.stopAnim();
		NetworkUtils.syncStatus = "ready";
		// While consent is pending the activity stays open, and onActivityResult decides whether
		// to retry or finish.
		if (awaitingConsent) {
			return;
		}
		// The toast appears only when a step recorded a code, which is formatted into the sync_51
		// string.
		if (!result && errorCode != 0) {
			Utils.showToast(UpdateGDriveActivity.this,
					String.format(getString(R.string.sync_51), errorCode));
		}

		// The result code is always RESULT_OK, and the isUpdateGDrive extra carries success or
		// failure.
		setIntent(result);

		nfinish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Approval reruns the whole task from the start, so its folder checks run again; denial
		// reports failure and finishes.
		if (requestCode == 23 && awaitingConsent) {
			awaitingConsent = false;
			if (resultCode == RESULT_OK) {
				launchUpdateGDrive();
			} else {
				setPostExecute(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(UpdateGDriveActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen through nfinish without putting the isUpdateGDrive extra in this
		// path.
		nfinish();
	}

	/**
	 * Return result
	 */
	private void setIntent(boolean isUpdateGDrive) {
		Intent in = getIntent();
		// Reusing the launching intent sends the caller's own extras, such as mode, back with the
		// result.
		in.putExtra("isUpdateGDrive", isUpdateGDrive);
		setResult(RESULT_OK, in);
	}

	/**
	 * Finish the activity with a fade-out transition
	 */
	private void nfinish() {
		finish();
		// Zero means no enter animation; only the fade-zoom exit runs.
		overridePendingTransition(0, R.anim.fade_zoom_out);
	}

}
