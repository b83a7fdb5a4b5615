/*
 * Runs one Google Drive backup or cleanup job, picked by the "mode" intent extra, in a small
 * dialog-style screen. launchSyncDiaryGDrive checks for Google Play services and a saved account
 * and builds the Drive client. syncDiaryGDrive then either starts a task at once (database and
 * photo upload, or a scan of photo, video or audio files) or asks for confirmation first. A scan
 * fills driveFiles and a folder field with the Drive files the local database no longer lists, and
 * the start button then runs the matching delete task on that list. The tasks share errorCode, the
 * count fields and the static Utils.syncStatus flag.
 */
package com.bridavik.prefs;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.popdiary.R;
import com.bridavik.sync.DbExportRestore;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrefsSyncBackupGDrive extends BaseActivity {
	/**
	 * Request codes passed to Utils.callActivityForResult and matched again in onActivityResult.
	 * The account picker result saves the account and rebuilds the client, and the authorization
	 * result reruns the current mode's job.
	 */
	private static final int REQUEST_SERVICE_ACCOUNT_PICKER = 91;
	private static final int REQUEST_AUTHORIZATION_SYNC = 92;
	/**
	 * Built by initService. launchSyncDiaryGDrive reuses it only while both it and mAccountName
	 * are set, and a declined picker or consent clears it.
	 */
	private Drive mService = null;
	private String mAccountName = null;
	/**
	 * Drive folders found by the scan tasks and read again by the matching delete task, which
	 * needs them set because it queries by their ids.
	 */
	private File folderPhoto = null,
				folderVideo = null,
				folderAudio = null;
	private LinearLayout buttonLayout,
				progressLayout,
				loadingLayout;
	private TextView title,
				content,
				cancel,
				start,
				progressTxt;
	private CircularLoadingView loading;
	private ProgressBar progressBar;
	private CustomDialog mCustomDialog;
	private SyncGDriveDataUpload syncGDriveDataUpload;
	private SyncGDrivePhotoRecycler syncGDrivePhotoRecycler;
	private SyncGDriveVideoRecycler syncGDriveVideoRecycler;
	private SyncGDriveAudioRecycler syncGDriveAudioRecycler;
	private SyncGDriveVideoUpload syncGDriveVideoUpload;
	private SyncGDriveDeletePhoto syncGDriveDeletePhoto;
	private SyncGDriveDeleteVideo syncGDriveDeleteVideo;
	private SyncGDriveDeleteAudio syncGDriveDeleteAudio;
	/**
	 * Titles of Drive files to delete. Each scan task replaces it with a fresh list, fills it with
	 * every title in the folder, then strips the titles still listed locally. videoArray holds the
	 * video file names passed in for mode 3 uploads.
	 */
	private ArrayList<String> driveFiles = new ArrayList<>(),
							videoArray;
	/**
	 * Backup stamp in yyyyMMddHHmmss form, set when the upload starts and used as the uploaded
	 * database's title suffix and description, so those titles sort by time.
	 */
	String timeStamp = "";
	/**
	 * mode is the job selector from the intent, default 1. errorCode is reset to 0 when a task
	 * starts and picks the message in ShowErrorMessage: 11 for duplicate folders, 15 when
	 * syncStatus stops being "sync", and 22 to 24 when a scan finds nothing to remove. totalDrive
	 * and removeDrive are the counts shown in texts and progress.
	 */
	private int mode,
				errorCode,
				totalDrive,
				removeDrive;
	private String videoSize;
	/**
	 * Set when Drive asks for user consent. While it is true, the tasks' onPostExecute leaves the
	 * screen open so the consent activity can return to onActivityResult.
	 */
	private boolean authException = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.prefs_sync_gdrive);
		getWindow().setWindowAnimations(R.style.DialogAnimationHold);

		findViews();

		// Modes 1 to 4 and 6 get their own title and button text. Any other value keeps the
		// layout's texts, and syncDiaryGDrive has no job for it.
		mode = getIntent().getIntExtra("mode", 1);
		switch (mode) {
		case 1:
			title.setText(getString(R.string.setting_86));
			start.setText(getString(R.string.dialog_11));
			break;
		case 2:
			title.setText(getString(R.string.setting_103));
			start.setText(getString(R.string.dialog_12));
			break;
		case 3:
			title.setText(getString(R.string.setting_146));
			start.setText(getString(R.string.dialog_11));
			// Mode 3 uploads only the file names passed in. SyncGDriveVideoUpload reads
			// videoArray.size() when it is constructed, so this extra must be present for that
			// mode.
			videoArray = getIntent().getStringArrayListExtra("videoList");
			videoSize = getIntent().getStringExtra("videoSize");
			break;
		case 4:
			title.setText(getString(R.string.setting_156));
			start.setText(getString(R.string.dialog_12));
			break;
		case 6:
			title.setText(getString(R.string.setting_217));
			start.setText(getString(R.string.dialog_12));
			break;
		}
		
		// Starts the job, or first the Play services and account checks when no Drive client is
		// built yet.
		launchSyncDiaryGDrive();
	}

	/**
	 * Mode 1 backup. Exports the database, uploads it to the Data/route folder under a
	 * time-stamped title, keeps the newest 20 such copies, then uploads each locally listed photo
	 * whose name is not yet in Data/photo. Progress counts photos only, so the spinner stays until
	 * the first photo update.
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveDataUpload extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Photos processed so far; drives both the percent and the "n of total" text.
		 */
		int uploadedCount = 0;

		@Override
		protected void onPreExecute() {
			content.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loading.startAnim();
			progressBar.setProgressDrawable(ContextCompat.getDrawable(PrefsSyncBackupGDrive.this, R.drawable.progress_zip));

			// The US locale keeps the digits ASCII, so titles compare correctly in
			// deleteOldGDriveDb.
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			timeStamp = sdfNow.format(new Date(System.currentTimeMillis()));
			Utils.savePrefs("SYNC_TIME", timeStamp);

			errorCode = 0;
			// The photo loop checks this flag for each photo. If other code changes it mid-run,
			// the task stops with errorCode 15.
			Utils.syncStatus = "sync";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// Finds or creates the top folder and Data. A null Data folder means duplicate
				// folders were found (errorCode 11), and the job ends.
				File appFolder = _createParent();
				File dataFolder = _createFolder("Data", appFolder);
				if (dataFolder == null) {
					return false;
				} else if (DbExportRestore.exportDb()) {
					// exportDb writes the database copy under DIRECTORY_DATABASE. It is uploaded,
					// then cleared locally by the removeDirectory call below.
					java.io.File localDbFolder = new java.io.File(PathUtils.DIRECTORY_DATABASE + "popdiarydb");
					FileContent mediaContent = new FileContent("", localDbFolder);
					// 루트에 업로드

					File resultFile = null;
					File routeFolder = _createFolder("route", dataFolder);
					if (routeFolder != null) {
						File dbFile = new File();
						dbFile.setTitle("popdiary." + timeStamp);
						dbFile.setMimeType("");
						dbFile.setDescription(timeStamp);
						dbFile.setParents(Collections.singletonList(new ParentReference().setId(routeFolder.getId())));
						// The insert must succeed before deleteOldGDriveDb prunes. A failed upload
						// throws out of this block before any older copy is removed.
						resultFile = mService.files().insert(dbFile, mediaContent).execute();
						deleteOldGDriveDb(routeFolder);
					}
					removeDirectory(localDbFolder); // 로컬에 백업한 DB 삭제
					// A null result means no route folder was found, so photos are skipped and the
					// job fails.
					if (resultFile != null) {
						File photoFolder = _createFolder("photo", dataFolder);
						if (photoFolder != null) {
							ArrayList<String> localPhotoList = Utils.db.getAllPhotoList();
							if (!localPhotoList.isEmpty()) {
								java.io.File photoFolderFile = new java.io.File(PathUtils.DIRECTORY_PHOTO);
								java.io.File[] listFile = photoFolderFile.listFiles();
								// A local list, so the driveFiles field used by the delete tasks
								// is left untouched.
								ArrayList<String> driveFiles = new ArrayList<>();
								// Collects the titles of all image files already in Data/photo,
								// page by page. Paging stops when the next-page token is null or
								// empty.
								Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + photoFolder.getId() + "' in parents and trashed = false");
								do {
									try {
										FileList files = request.execute();
										if (!files.getItems().isEmpty()) {
											for (File file : files.getItems()) {
												driveFiles.add(file.getTitle());
											}
										}
										request.setPageToken(files.getNextPageToken());
									} catch (IOException e) {
										request.setPageToken(null);
										return false;
									}
								} while (request.getPageToken() != null && request.getPageToken().length() > 0);

								// Keeps only local names missing on Drive, so a rerun uploads only
								// new photos. Example: 10 local and 7 on Drive leave 3, and
								// totalDrive becomes 3.
								localPhotoList.removeAll(driveFiles);
								totalDrive = localPhotoList.size();
								if (!localPhotoList.isEmpty()) {
									// The first update swaps the spinner for the progress bar,
									// even before any photo is sent.
									publishProgress(0);
									for (int i = 0; i < localPhotoList.size(); i++) {
										if (isCancelled()) {
											return false;
										}
										if (Utils.syncStatus.equals("sync")) {
											String s = localPhotoList.get(i);
											// Each name is matched against the files in the photo
											// directory. A name with no file there uploads nothing
											// but still advances the progress.
											for (java.io.File localPhoto : listFile) {
												if (s.equals(localPhoto.getName())) {
													java.io.File fileContent = new java.io.File(localPhoto.getPath());
													FileContent mediaContent2 = new FileContent("image/jpeg", fileContent);
													File uploadFile = new File();
													uploadFile.setTitle(fileContent.getName());
													uploadFile.setMimeType("image/jpeg");
													// The description holds the byte size as text.
													uploadFile.setDescription(String.valueOf(fileContent.length()));
													uploadFile.setParents(Collections.singletonList(new ParentReference().setId(photoFolder.getId())));
													File insertedFileId = mService.files().insert(uploadFile, mediaContent2).execute();
													if (insertedFileId == null) {
														return false;
													}
												}
											}
											// Integer percent after each name. With totalDrive 8,
											// the third name gives 3*100/8 = 37.
											publishProgress(++uploadedCount * 100 / totalDrive);
										} else {
											Utils.syncStatus = "ready";
											errorCode = 15;
											return false;
										}
									}
								}
							}
						}
						// Also reached when the photo folder is null or no photos need uploading;
						// the database upload alone counts as success.
						return true;
					} else {
						return false;
					}
				} else {
					// exportDb failed; execution falls through to return false.
					showToast(getString(R.string.backup_31));
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			loadingLayout.setVisibility(View.GONE);
			loading.stopAnim();
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress[0]);
			// Shows the photo being sent as uploadedCount + 1, capped at totalDrive so the last
			// update reads 8 of 8 rather than 9 of 8.
			progressTxt.setText(String.format(Locale.US, getString(R.string.setting_161), Math.min(uploadedCount + 1, totalDrive), totalDrive));
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			// The spinner is still visible only when no progress was ever published, such as on
			// early failure or when no photos were sent.
			if (loadingLayout.getVisibility() == View.VISIBLE) {
				loadingLayout.setVisibility(View.GONE);
				loading.stopAnim();
			}
			Utils.syncStatus = "ready";
			if (isDone) {
				// 백업 설정 저장
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				String syncSaveTime = dateFormat.format(new Date(System.currentTimeMillis()));
				Utils.edit.putString("SYNC_NAME", mAccountName);
				Utils.edit.putString("SYNC_TIME", syncSaveTime);
				Utils.edit.putString("SAVE_TIME", syncSaveTime);
				Utils.edit.putBoolean("SYNC_STATUS", true);
				Utils.edit.commit();

				// The caller gets back its own intent with isDone set.
				Intent intent = getIntent();
				intent.putExtra("isDone", true);
				setResult(RESULT_OK, intent);
				showToast(getString(R.string.backup_52));
			}
			// While consent is pending, the screen stays open for onActivityResult.
			if (!authException) {
				nfinish();
			}
		}
	}
	
	/**
	 * Sync Google Drive - Photo - Recycler
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDrivePhotoRecycler extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// A fresh list and zero counts, so an earlier run leaves nothing behind for the delete
			// step.
			driveFiles = new ArrayList<>();
			totalDrive = 0;
			removeDrive = 0;
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loading.startAnim();

			Utils.syncStatus = "sync";
			errorCode = 0;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// Lookup only: a missing top, Data or photo folder leaves folderPhoto null, and
				// the task returns false without creating anything. errorCode stays 0 unless
				// duplicates set 11, so ShowErrorMessage may show nothing.
				File appFolder = _isParentExists();
				File dataFolder = _isFolderExists("Data", appFolder);
				folderPhoto = _isFolderExists("photo", dataFolder);
				if (folderPhoto != null) {
					ArrayList<String> photoList = Utils.db.getAllPhotoList();
					if (!photoList.isEmpty()) {
						Drive.Files.List request = mService.files().list().setQ("mimeType contains 'image/' and '" + folderPhoto.getId() + "' in parents and trashed = false");
						do {
							try {
								// Cancellation is checked before each page request.
								if (!isCancelled()) {
									FileList files = request.execute();
									if (!files.getItems().isEmpty()) {
										for (File file : files.getItems()) {
											driveFiles.add(file.getTitle());
										}
									}
									request.setPageToken(files.getNextPageToken());
								} else {
									return false;
								}
							} catch (IOException e) {
								request.setPageToken(null);
								return false;
							}
						} while (request.getPageToken() != null && request.getPageToken().length() > 0);

						// Counted before filtering, so totalDrive is every image in the folder and
						// removeDrive only those no longer listed locally. Example: 10 on Drive
						// with 7 still listed gives totalDrive 10 and removeDrive 3.
						totalDrive = driveFiles.size();

						if (!driveFiles.isEmpty()) {
							driveFiles.removeAll(photoList);
						}

						if (!driveFiles.isEmpty()) {
							removeDrive = driveFiles.size();
							return true;
						} else {
							// Nothing is left to remove here; at 341, no photos are listed locally
							// at all. Both cases lead to the same message.
							errorCode = 22;
						}
					} else {
						errorCode = 22;
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			loadingLayout.setVisibility(View.GONE);
			loading.stopAnim();

			Utils.syncStatus = "ready";
			// Shows both counts and waits for the user. The start button runs
			// SyncGDriveDeletePhoto on driveFiles and folderPhoto as this scan left them.
			if (isDone) {
				content.setVisibility(View.VISIBLE);
				content.setText(String.format(getString(R.string.setting_109), totalDrive, removeDrive));
				buttonLayout.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(dismissClickListener);
				start.setOnClickListener(startClickListener);
			} else if (!authException) {
				nfinish();
				ShowErrorMessage();
			}
		}
	}

	/**
	 * Sync Google Drive - Video - Recycler
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveVideoRecycler extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			driveFiles = new ArrayList<>();
			totalDrive = 0;
			removeDrive = 0;
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loading.startAnim();

			Utils.syncStatus = "sync";
			errorCode = 0;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				File appFolder = _isParentExists();
				File dataFolder = _isFolderExists("Data", appFolder);
				// Same lookup-only flow as the photo scan, here on the video folder and video MIME
				// types, with errorCode 23 when nothing is left to remove.
				folderVideo = _isFolderExists("video", dataFolder);
				if (folderVideo != null) {
					ArrayList<String> videoList = Utils.db.getAllVideoList();
					if (!videoList.isEmpty()) {
						Drive.Files.List request = mService.files().list().setQ("mimeType contains 'video/' and '" + folderVideo.getId() + "' in parents and trashed = false");
						do {
							try {
								if (!isCancelled()) {
									FileList files = request.execute();
									if (!files.getItems().isEmpty()) {
										for (File file : files.getItems()) {
											driveFiles.add(file.getTitle());
										}
									}
									request.setPageToken(files.getNextPageToken());
								} else {
									return false;
								}
							} catch (IOException e) {
								request.setPageToken(null);
								return false;
							}
						} while (request.getPageToken() != null && request.getPageToken().length() > 0);

						totalDrive = driveFiles.size();

						if (!driveFiles.isEmpty()) {
							driveFiles.removeAll(videoList);
						}

						if (!driveFiles.isEmpty()) {
							removeDrive = driveFiles.size();
							return true;
						} else {
							errorCode = 23;
						}
					} else {
						errorCode = 23;
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			loadingLayout.setVisibility(View.GONE);
			loading.stopAnim();

			Utils.syncStatus = "ready";
			if (isDone) {
				content.setVisibility(View.VISIBLE);
				// The same two counts as the photo scan, shown with the video text.
				content.setText(String.format(getString(R.string.setting_167), totalDrive, removeDrive));
				buttonLayout.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(dismissClickListener);
				start.setOnClickListener(startClickListener);
			} else if (!authException) {
				nfinish();
				ShowErrorMessage();
			}
		}
	}

	/**
	 * Sync Google Drive - Audio - Recycler
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveAudioRecycler extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			driveFiles = new ArrayList<>();
			totalDrive = 0;
			removeDrive = 0;
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loading.startAnim();

			Utils.syncStatus = "sync";
			errorCode = 0;
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// Unlike the photo and video scans, this creates the top and Data folders when
				// they are missing, though the audio folder itself is only looked up.
				File appFolder = _createParent();
				File dataFolder = _createFolder("Data", appFolder);
				folderAudio = _isFolderExists("audio", dataFolder);
				if (folderAudio != null) {
					ArrayList<String> audioList = Utils.db.getAllAudioList();
					if (!audioList.isEmpty()) {
						Drive.Files.List request = mService.files().list().setQ("mimeType contains 'audio/' and '" + folderAudio.getId() + "' in parents and trashed = false");
						do {
							try {
								if (!isCancelled()) {
									FileList files = request.execute();
									if (!files.getItems().isEmpty()) {
										for (File file : files.getItems()) {
											driveFiles.add(file.getTitle());
										}
									}
									request.setPageToken(files.getNextPageToken());
								} else {
									return false;
								}
							} catch (IOException e) {
								request.setPageToken(null);
								return false;
							}
						} while (request.getPageToken() != null && request.getPageToken().length() > 0);

						totalDrive = driveFiles.size();

						if (!driveFiles.isEmpty()) {
							driveFiles.removeAll(audioList);
						}

						if (!driveFiles.isEmpty()) {
							removeDrive = driveFiles.size();
							return true;
						} else {
							// errorCode 24 covers both an empty result and an empty local audio
							// list.
							errorCode = 24;
						}
					} else {
						errorCode = 24;
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			loadingLayout.setVisibility(View.GONE);
			loading.stopAnim();

			Utils.syncStatus = "ready";
			if (isDone) {
				content.setVisibility(View.VISIBLE);
				content.setText(String.format(getString(R.string.setting_214), totalDrive, removeDrive));
				buttonLayout.setVisibility(View.VISIBLE);
				cancel.setOnClickListener(dismissClickListener);
				start.setOnClickListener(startClickListener);
			} else if (!authException) {
				nfinish();
				ShowErrorMessage();
			}
		}
	}

	/**
	 * Sync Google Drive - Video - Upload
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveVideoUpload extends AsyncTask<Void, Integer, Boolean> {
		int uploadedCount = 0;
		/**
		 * Read when the task object is built, so videoArray must already be set by onCreate.
		 */
		int totalVideoSize = videoArray.size();

		@Override
		protected void onPreExecute() {
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			// No spinner here; the progress bar shows from the start.
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(ContextCompat.getDrawable(PrefsSyncBackupGDrive.this, R.drawable.progress_zip));

			errorCode = 0;
			Utils.syncStatus = "sync";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				File appFolder = _createParent();
				File dataFolder = _createFolder("Data", appFolder);
				// Creates any missing folder on the path. Null again means duplicate folders.
				File videoFolder = _createFolder("video", dataFolder);
				if (videoFolder == null) {
					return false;
				} else {
					// Maps the uploader's states to the percent of the current file. Example:
					// getProgress 0.426 gives Math.round(42.6) = 43.
					class CustomProgressListener implements MediaHttpUploaderProgressListener {
						@Override
						public void progressChanged(MediaHttpUploader uploader) throws IOException {
							switch (uploader.getUploadState()) {
							case INITIATION_STARTED:
								publishProgress(0);
								break;
							case INITIATION_COMPLETE:
								break;
							case MEDIA_IN_PROGRESS:
								int progress = (int) Math.round(uploader.getProgress() * 100);
								publishProgress(progress);
								break;
							case MEDIA_COMPLETE:
								publishProgress(100);
								break;
							default:
								break;
							}
						}
					}

					for (int i = 0; i < totalVideoSize; i++) {
						if (isCancelled()) {
							return false;
						}
						String videoFileName = videoArray.get(i);
						java.io.File videoFile = new java.io.File(PathUtils.DIRECTORY_VIDEO, videoFileName);
						// Names with no local file are skipped silently and do not count toward
						// uploadedCount.
						if (videoFile.exists()) {
							if (Utils.syncStatus.equals("sync")) {
								java.io.File mediaFile = new java.io.File(videoFile.getPath());
								FileContent mediaContent = new FileContent("video/mp4", mediaFile);
								File uploadFile = new File();
								uploadFile.setTitle(mediaFile.getName());
								uploadFile.setMimeType("video/mp4");
								uploadFile.setDescription(String.valueOf(mediaFile.length()));
								uploadFile.setParents(Collections.singletonList(new ParentReference().setId(videoFolder.getId())));

								Drive.Files.Insert request = mService.files().insert(uploadFile, mediaContent);
								MediaHttpUploader uploader = request.getMediaHttpUploader();
								// Resumable upload in chunks, so the listener gets
								// MEDIA_IN_PROGRESS callbacks between chunks. A direct upload
								// would send the file in one request.
								uploader.setDirectUploadEnabled(false);
								uploader.setChunkSize(524288); // 0.5 MB (int)
								uploader.setProgressListener(new CustomProgressListener());
								File insertedFileId = request.execute();
								if (insertedFileId != null) {
									uploadedCount += 1;
								} else {
									return false;
								}
							} else {
								Utils.syncStatus = "ready";
								errorCode = 15;
								return false;
							}
						}
					}
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
				return false;
			} catch (IOException e) {
			    showToast(getString(R.string.backup_54));
			    return false;
			} catch (Exception e) {
			    showToast(getString(R.string.sync_29));
			    return false;
			}
			// Reached after the loop, including when some videos were skipped.
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			// Shows the file being sent as uploadedCount + 1 of the list size. The bar tracks the
			// current file, not the whole batch.
			progressTxt.setText(String.format(Locale.US, getString(R.string.setting_161), uploadedCount + 1, totalVideoSize));
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			if (loadingLayout.getVisibility() == View.VISIBLE) {
				loadingLayout.setVisibility(View.GONE);
				loading.stopAnim();
			}

			Utils.syncStatus = "ready";
			if (isDone) {
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				showToast(getString(R.string.backup_52));
			}
			if (!authException) {
				nfinish();
			}
		}
	}

	/**
	 * Sync Google Drive - Photo - Delete
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveDeletePhoto extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Counts titles that had at least one match, for the percent and the text.
		 */
		int deletedCount = 0;

		@Override
		protected void onPreExecute() {
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(ContextCompat.getDrawable(PrefsSyncBackupGDrive.this, R.drawable.progress_unzip));

			errorCode = 0;
			Utils.syncStatus = "sync";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				// Walks driveFiles from the end. The list and folderPhoto come from
				// SyncGDrivePhotoRecycler, and the start button is wired only after that scan
				// succeeds.
				for (int i = driveFiles.size() - 1; i >= 0; i--) {
					if (isCancelled()) {
						return false;
					}
					// The title is escaped before it goes into the quoted query. Every same-titled
					// file in the folder is deleted.
					Drive.Files.List request = mService.files().list().setQ("title = '" + escapeQuery(driveFiles.get(i)) + "' and '" + folderPhoto.getId() + "' in parents and trashed = false");
					do {
						try {
							FileList files = request.execute();
							if (!files.getItems().isEmpty()) {
								for (File file : files.getItems()) {
									// deleteDriveFile ignores failures, so an undeleted file still
									// counts toward progress and the final toast.
									deleteDriveFile(mService, file.getId());
								}
								// Example: with removeDrive 4, the second title gives 2*100/4 =
								// 50.
								publishProgress(++deletedCount * 100 / removeDrive);
							}
							request.setPageToken(files.getNextPageToken());
						} catch (IOException e) {
							request.setPageToken(null);
							return false;
						}
					} while (request.getPageToken() != null && request.getPageToken().length() > 0);
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
				return false;
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
				return false;
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			progressTxt.setText(deletedCount + " / " + removeDrive);
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			Utils.syncStatus = "ready";
			if (isDone) {
				// Reports removeDrive, the planned count, not a count of confirmed deletions.
				showToast(String.format(getString(R.string.setting_106), removeDrive));
			}
			if (!authException) {
				nfinish();
			}
		}
	}

	/**
	 * Sync Google Drive - Video - Delete
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveDeleteVideo extends AsyncTask<Void, Integer, Boolean> {
		int deletedCount = 0;

		@Override
		protected void onPreExecute() {
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(ContextCompat.getDrawable(PrefsSyncBackupGDrive.this, R.drawable.progress_unzip));

			errorCode = 0;
			Utils.syncStatus = "sync";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				for (int i = driveFiles.size() - 1; i >= 0; i--) {
					if (isCancelled()) {
						return false;
					}
					// Same flow as the photo delete, but in folderVideo from
					// SyncGDriveVideoRecycler.
					Drive.Files.List request = mService.files().list().setQ("title = '" + escapeQuery(driveFiles.get(i)) + "' and '" + folderVideo.getId() + "' in parents and trashed = false");
					do {
						try {
							FileList files = request.execute();
							if (!files.getItems().isEmpty()) {
								for (File file : files.getItems()) {
									deleteDriveFile(mService, file.getId());
								}
								publishProgress(++deletedCount * 100 / removeDrive);
							}
							request.setPageToken(files.getNextPageToken());
						} catch (IOException e) {
							request.setPageToken(null);
							return false;
						}
					} while (request.getPageToken() != null && request.getPageToken().length() > 0);
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
				return false;
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
				return false;
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			progressTxt.setText(deletedCount + " / " + removeDrive);
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			Utils.syncStatus = "ready";
			if (isDone) {
				showToast(String.format(getString(R.string.setting_169), removeDrive));
			}
			if (!authException) {
				nfinish();
			}
		}
	}

	/**
	 * Sync Google Drive - Audio - Delete
	 */
	@SuppressWarnings("ClassCanBeStatic")
	private class SyncGDriveDeleteAudio extends AsyncTask<Void, Integer, Boolean> {
		int deletedCount = 0;

		@Override
		protected void onPreExecute() {
			content.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgressDrawable(ContextCompat.getDrawable(PrefsSyncBackupGDrive.this, R.drawable.progress_unzip));

			errorCode = 0;
			Utils.syncStatus = "sync";
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				for (int i = driveFiles.size() - 1; i >= 0; i--) {
					if (isCancelled()) {
						return false;
					}
					// Same flow as the photo delete, but in folderAudio from
					// SyncGDriveAudioRecycler.
					Drive.Files.List request = mService.files().list().setQ("title = '" + escapeQuery(driveFiles.get(i)) + "' and '" + folderAudio.getId() + "' in parents and trashed = false");
					do {
						try {
							FileList files = request.execute();
							if (!files.getItems().isEmpty()) {
								for (File file : files.getItems()) {
									deleteDriveFile(mService, file.getId());
								}
								publishProgress(++deletedCount * 100 / removeDrive);
							}
							request.setPageToken(files.getNextPageToken());
						} catch (IOException e) {
							request.setPageToken(null);
							return false;
						}
					} while (request.getPageToken() != null && request.getPageToken().length() > 0);
				}
			} catch (UserRecoverableAuthIOException e) {
				catchUserRecoverableAuthIOException(e);
				return false;
			} catch (IOException e) {
				showToast(getString(R.string.backup_54));
				return false;
			} catch (Exception e) {
				showToast(getString(R.string.sync_29));
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setProgress(progress[0]);
			progressTxt.setText(deletedCount + " / " + removeDrive);
		}

		@Override
		protected void onPostExecute(Boolean isDone) {
			Utils.syncStatus = "ready";
			if (isDone) {
				showToast(String.format(getString(R.string.setting_215), removeDrive));
			}
			if (!authException) {
				nfinish();
			}
		}
	}

	/**
	 * Escapes a value for use inside a quoted Drive query string.
	 */
	private static String escapeQuery(String value) {
		// Null passes through unchanged.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again. Example: a'b\c becomes a\'b\\c.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/******************************************************************************
	 * Old 데이터베이스 삭제
	 *****************************************************************************/
	private boolean deleteOldGDriveDb(File folder) throws IOException, IllegalArgumentException, SecurityException {
		List<File> files = new ArrayList<>();

		// Titles carry the 14-digit stamp after "popdiary.", so this matches stamps that begin
		// with 20.
		Drive.Files.List request = mService.files().list()
									.setQ("title contains 'popdiary.20' and '" + folder.getId() + "' in parents and trashed = false");
		do {
			try {
				FileList result = request.execute();
				files.addAll(result.getItems());
				request.setPageToken(result.getNextPageToken());
			} catch (IOException e) {
				request.setPageToken(null);
				return false;
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);

		if (!files.isEmpty()) {
			ArrayList<String> fileNames = new ArrayList<>();
			for (File file : files) {
				fileNames.add(file.getTitle());
			}
			// 14-digit stamps sort as time, so after reversing, index 0 is the latest copy.
			fileNames = driveDbSortArray(fileNames);
			// Keeps indices 0 to 19. Example: 23 copies delete indices 22, 21 and 20, the three
			// oldest.
			if (fileNames.size() > 20) {
				for (int i = fileNames.size() - 1; i >= 20; i--) {
					files = new ArrayList<>();
					// Titles are looked up again by exact name to get their ids, since only names
					// were kept.
					request = mService.files().list()
							.setQ("title = '" + escapeQuery(fileNames.get(i)) + "' and '" + folder.getId() + "' in parents and trashed = false");
					do {
						try {
							FileList result = request.execute();
							files.addAll(result.getItems());
							request.setPageToken(result.getNextPageToken());
						} catch (IOException e) {
							request.setPageToken(null);
							return false;
						}
					} while (request.getPageToken() != null && request.getPageToken().length() > 0);
					if (!files.isEmpty()) {
						for (File file : files) {
							deleteDriveFile(mService, file.getId());
						}
					}
				}
			}
			// True once any copies were found, whether or not any were deleted; false when the
			// folder held none or a listing failed.
			return true;
		}
		return false;
	}
	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private ArrayList<String> driveDbSortArray(ArrayList<String> arr) {
		// 오름차순으로 정렬 후 역순
		Collections.sort(arr, (o1, o2) -> o1.compareToIgnoreCase(o2));
		Collections.reverse(arr);
		return arr;
	}

	/**
	 * Deletes the given file, or recursively the files inside the given directory.
	 * @param dirPath - file or directory to clear
	 */
	public void removeDirectory(java.io.File dirPath) {
		// Deletes files only; the directories themselves are left in place, empty.
		if (dirPath.isDirectory()) {
			java.io.File[] files = dirPath.listFiles();
			for (java.io.File f : files) {
				removeDirectory(f);
			}
		} else {
			dirPath.delete();
		}
	}
	
	/******************************************************************************
	 * Create Folder
	 *****************************************************************************/
	public File _createParent() throws IOException, IllegalArgumentException, SecurityException {
		// Returns the single existing folder. On duplicates (errorCode 11) it returns null instead
		// of adding another; otherwise it creates one at the Drive root, since no parent is set.
		File folder = _isParentExists();
		if (folder != null) {
			return folder;
		} else if (errorCode == 11) {
			return null;
		} else {
			folder = new File();
			folder.setTitle("POPdiary");
			folder.setMimeType("application/vnd.google-apps.folder");
			return mService.files().insert(folder).execute();
		}
	}
	/**
	 * Same rule as _createParent, inside parent. A null parent gives null, so one failed level
	 * makes every level below it null.
	 */
	public File _createFolder(String folderName, File parent) throws IOException, IllegalArgumentException, SecurityException {
		if (parent != null) {
			File folder = _isFolderExists(folderName, parent);
			if (folder != null) {
				return folder;
			} else if (errorCode == 11) {
				return null;
			} else {
				folder = new File();
				folder.setTitle(folderName);
				folder.setMimeType("application/vnd.google-apps.folder");
				folder.setParents(Collections.singletonList(new ParentReference().setId(parent.getId())));
				return mService.files().insert(folder).execute();
			}
		}
		return null;
	}

	/******************************************************************************
	 * Check Folder
	 *****************************************************************************/
	public File _isParentExists() throws IOException, IllegalArgumentException, SecurityException {
		// Finds folders with the fixed title anywhere in Drive, with no parent filter, across all
		// pages. Exactly one is a match, more sets errorCode 11, and none returns null.
		List<File> results = new ArrayList<>();
		Drive.Files.List request = mService.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and title = 'POPdiary' and trashed = false");
		do {
			try {
				FileList files = request.execute();
				results.addAll(files.getItems());
				request.setPageToken(files.getNextPageToken());
			} catch (UserRecoverableAuthIOException e) {
				request.setPageToken(null);
				throw e;
			} catch (IOException e) {
				request.setPageToken(null);
				throw e;
			}
		} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		if (results.size() == 1) {
			return results.get(0);
		} else if (results.size() > 1) {
			errorCode = 11;
			return null;
		} else {
			return null;
		}
	}
	/**
	 * Same check limited to direct children of parent. A null parent gives null without a request.
	 */
	public File _isFolderExists(String folderName, File parent) throws IOException, IllegalArgumentException, SecurityException {
		if (parent != null) {
			List<File> results = new ArrayList<>();
			Drive.Files.List request = mService.files().list()
					.setQ("mimeType = 'application/vnd.google-apps.folder' and title = '" + folderName + "' and '" + parent.getId() + "' in parents and trashed = false");
			do {
				try {
					FileList files = request.execute();
					results.addAll(files.getItems());
					request.setPageToken(files.getNextPageToken());
				} catch (UserRecoverableAuthIOException e) {
					request.setPageToken(null);
					throw e;
				} catch (IOException e) {
					request.setPageToken(null);
					throw e;
				}
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
			if (results.size() == 1) {
				return results.get(0);
			} else if (results.size() > 1) {
				errorCode = 11;
			}
		}
		return null;
	}

	/**
	 * Initialize a drive client service object.
	 */
	private void initService() {
		// The credential requests only the single Drive scope listed.
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
				getApplicationContext(), Collections.singletonList("https://www.googleapis.com/auth/drive.file"));

		// Without a saved account, the picker opens, and onActivityResult calls this method again
		// once a name is saved.
		mAccountName = Utils.pref.getString("ACCOUNT_NAME", null);
		if (mAccountName == null) {
			try {
				Intent intent;
				// From Android M, the framework chooser is limited to "com.google" accounts; older
				// releases use the credential's own chooser.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
				} else {
					intent = credential.newChooseAccountIntent();
				}
				Utils.callActivityForResult(this, intent, REQUEST_SERVICE_ACCOUNT_PICKER, 0);
			} catch (ActivityNotFoundException e) {
				// No chooser activity exists, so a snackbar offers the store page instead.
				ShowSnackbar03(getString(R.string.sync_50), getString(R.string.dialog_04));
			}
		} else {
			credential.setSelectedAccountName(mAccountName);
			mService = getDriveService(credential);
			syncDiaryGDrive();
		}
	}
	private Drive getDriveService(GoogleAccountCredential credential) {
		return new Drive.Builder(
				AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
				.build();
	}

	/**
	 * Checks only that the Play services package is installed, not its version or state.
	 */
	private boolean isInstalledGooglePlayService() {
		try {
			getPackageManager().getApplicationInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * The cancel button finishes the screen; the other button opens the store listing.
	 */
	private void installPlayService() {
		mCustomDialog = new CustomDialog(this,
				getString(R.string.sync_30),
				getString(R.string.sync_31),
				getString(R.string.dialog_01),
				getString(R.string.dialog_08),
				dismissClickListener,
				installClickListener);
		mCustomDialog.show();
	}
	
	private void launchSyncDiaryGDrive() {
		if (mService != null && mAccountName != null) {
			syncDiaryGDrive();
		} else {
			if (isInstalledGooglePlayService()) {
				initService();
			} else {
				installPlayService();
			}
		}
	}

	/**
	 * Modes 1, 2, 4 and 6 start their task at once; mode 3 first asks for confirmation.
	 */
	private void syncDiaryGDrive() {
		switch (mode) {
		case 1:
			syncGDriveDataUpload = new SyncGDriveDataUpload();
			syncGDriveDataUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 2:
			syncGDrivePhotoRecycler = new SyncGDrivePhotoRecycler();
			syncGDrivePhotoRecycler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 3:
			// Mode 3 only shows the number of videos and the size passed in; the upload waits for
			// the start button.
			content.setVisibility(View.VISIBLE);
			content.setText(String.format(getString(R.string.setting_159), videoArray.size(), videoSize));
			buttonLayout.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(dismissClickListener);
			start.setOnClickListener(startClickListener);
			break;
		case 4:
			syncGDriveVideoRecycler = new SyncGDriveVideoRecycler();
			syncGDriveVideoRecycler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 6:
			syncGDriveAudioRecycler = new SyncGDriveAudioRecycler();
			syncGDriveAudioRecycler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}

	/**
	 * Mode 1 needs no confirmation, so only modes 2, 3, 4 and 6 are handled here. Each press
	 * builds a new task because an AsyncTask runs only once.
	 */
	private final View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (mode) {
			case 2:
				syncGDriveDeletePhoto = new SyncGDriveDeletePhoto();
				syncGDriveDeletePhoto.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case 3:
				syncGDriveVideoUpload = new SyncGDriveVideoUpload();
				syncGDriveVideoUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			case 4:
				syncGDriveDeleteVideo = new SyncGDriveDeleteVideo();
				syncGDriveDeleteVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
            case 6:
                syncGDriveDeleteAudio = new SyncGDriveDeleteAudio();
                syncGDriveDeleteAudio.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
			}
		}
	};

	private final View.OnClickListener installClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					
				// Targets the store app package. If it is absent, startActivity throws
				// ActivityNotFoundException and the toast shows.
				intent.setPackage("com.android.vending");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast(getString(R.string.sync_32));
			}
			// Dismissed whether or not the store opened.
			mCustomDialog.dismiss();
		}
	};

	private final View.OnClickListener dismissClickListener = view -> nfinish();
	/**
	 * Same store link as installClickListener, offered as the snackbar action.
	 */
	private void ShowSnackbar03(String content, String command) {
		Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), content, Snackbar.LENGTH_LONG)
			.setAction(command, view -> {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToast(getString(R.string.sync_32));
				}
			})
			.show();
	}

	/**
	 * Posts to the UI thread, so doInBackground can call it.
	 */
	public void showToast(final String message) {
		runOnUiThread(() -> Utils.ShowToast(PrefsSyncBackupGDrive.this, message));
	}
	/**
	 * Codes not listed, including 0, show nothing.
	 */
	private void ShowErrorMessage() {
		switch (errorCode) {
		case 15:
            showToast(getString(R.string.intro_15));
			break;
		case 11:
		    showToast(getString(R.string.intro_21));
			break;
		case 22:
			showToast(getString(R.string.setting_110));
			break;
		case 23:
			showToast(getString(R.string.setting_168));
			break;
		case 24:
			showToast(getString(R.string.setting_221));
			break;
		}
	}

	/**
	 * The caller counts the file as removed either way.
	 */
	private static void deleteDriveFile(Drive service, String fileId) {
		try {
			service.files().delete(fileId).execute();
		} catch (IOException e) {
			// Ignored: the file could not be deleted
		}
	}

	/**
	 * Marks the auth pause and launches the consent intent carried by the exception. The task then
	 * returns false, and its onPostExecute leaves the screen open.
	 */
	private void catchUserRecoverableAuthIOException(UserRecoverableAuthIOException e) {
		authException = true;
		Utils.callActivityForResult(PrefsSyncBackupGDrive.this, e.getIntent(), REQUEST_AUTHORIZATION_SYNC, 0);
	}

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The orientation is not locked on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SERVICE_ACCOUNT_PICKER:
			if (resultCode == RESULT_OK) {
				// The name saved here lets initService skip the picker on its second run.
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				mAccountName = accountName;
				if (accountName != null) {
					Utils.savePrefs("ACCOUNT_NAME", accountName);
					initService();
				}
			} else {
				// A cancelled picker drops the client and closes the screen; a refused consent at
				// 1291 does the same.
				mService = null;
				nfinish();
			}
			break;
		case REQUEST_AUTHORIZATION_SYNC:
			if (resultCode == RESULT_OK) {
				authException = false;
				// Reruns the current mode's job from its start, for example the scan again rather
				// than the delete step that hit the error.
				syncDiaryGDrive();
			} else {
				mService = null;
				nfinish();
			}
			break;
		}
		// Cleared after every result, whatever the request code.
		Utils.lockState2 = false;
	}

	private void findViews() {
		buttonLayout = findViewById(R.id.sync_button_layout);
		progressLayout = findViewById(R.id.sync_progress_layout);
		loadingLayout = findViewById(R.id.sync_loading_layout);

		title = findViewById(R.id.sync_gdrive_title);
		content = findViewById(R.id.sync_gdrive_content);
		cancel = findViewById(R.id.sync_gdrive_cancel);
		start = findViewById(R.id.sync_gdrive_start);
		loading = findViewById(R.id.sync_gdrive_loading);
		progressBar = findViewById(R.id.sync_gdrive_progressbar);
		progressTxt = findViewById(R.id.sync_gdrive_text);
	}
	
	/**
	 * Checks the delete task before the scan for the current mode. cancel(true) interrupts it, and
	 * the loops check isCancelled before each item or page. The screen then finishes either way.
	 */
	@Override
	public void onBackPressed() {
		switch (mode) {
		case 1:
			if (syncGDriveDataUpload != null && syncGDriveDataUpload.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDriveDataUpload.cancel(true);
			}
			break;
		case 2:
			if (syncGDriveDeletePhoto != null && syncGDriveDeletePhoto.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDriveDeletePhoto.cancel(true);
			} else if (syncGDrivePhotoRecycler != null && syncGDrivePhotoRecycler.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDrivePhotoRecycler.cancel(true);
			}
			break;
		case 3:
			if (syncGDriveVideoUpload != null && syncGDriveVideoUpload.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDriveVideoUpload.cancel(true);
			}
			break;
		case 4:
			if (syncGDriveDeleteVideo != null && syncGDriveDeleteVideo.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDriveDeleteVideo.cancel(true);
			} else if (syncGDriveVideoRecycler != null && syncGDriveVideoRecycler.getStatus() == AsyncTask.Status.RUNNING) {
				syncGDriveVideoRecycler.cancel(true);
			}
			break;
        case 6:
            if (syncGDriveDeleteAudio != null && syncGDriveDeleteAudio.getStatus() == AsyncTask.Status.RUNNING) {
                syncGDriveDeleteAudio.cancel(true);
            } else if (syncGDriveAudioRecycler != null && syncGDriveAudioRecycler.getStatus() == AsyncTask.Status.RUNNING) {
                syncGDriveAudioRecycler.cancel(true);
            }
            break;
		}
		nfinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(PrefsSyncBackupGDrive.this);
	}

	/**
	 * Finishes with the fade-zoom exit and no enter animation.
	 */
	private void nfinish() {
		finish();
		overridePendingTransition(0, R.anim.fade_zoom_out);
	}
}
