/*
 * Lists MediaStore images in a three-column grid, either one album's images (mode 0, name taken
 * from the intent) or all images (mode 1). The user picks up to Utils.limit of them into the
 * shared Utils.picImages and Utils.picAlbums slots. A Handler created in onStart starts background
 * loads with ImageLoaderRunnable, which posts codes back: 2002 shows the spinner, 2003 shows or
 * refreshes the grid, 2005 shows the error text. A ContentObserver reloads the list when external
 * images change. onStop stops the loader, unregisters the observer and drops the handler; on exit
 * the result reports whether the sort preference changed.
 */
package com.bridavik.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridavik.lib.imagepicker.widget.GridSpacingItemDecoration;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.BaseActivity;
import com.bridavik.dialog.PopupWindows;
import com.bridavik.popdiary.R;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ImageActivity extends BaseActivity {
	public static Activity imageActivity;
	private ContentObserver observer;
	private TextView title, error;
	private String album;
	private ArrayList<Image> images = new ArrayList<>();
	/**
	 * The loader reads columns by index, so this order must hold: id, display name, file path,
	 * bucket name.
	 */
	private final String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
	private ImageAdapter adapter;
	private RecyclerView recycler;
	private Handler handler;
	private CircularLoadingView loading;
	private Thread thread;
	private boolean isStop = false;
	/**
	 * mode 0 shows one album and 1 shows all images; oldSortBy keeps the sort value seen at start
	 * so a change can be reported on exit.
	 */
	private int mode = 0, oldSortBy = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.gallery_image);
		ThemeUtils.transparentStatusBar(this);
		imageActivity = this;
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		mode = intent.getIntExtra("mode", 0);
		if (mode == 0) {
			album = intent.getStringExtra("album");
		}
		// The default 3 sorts newest first in the loader.
		oldSortBy = Utils.pref.getInt("imageSortby", 3);
		
		ImageView back = findViewById(R.id.g_image_back);
		ImageView save = findViewById(R.id.g_image_save);
		ImageView menu = findViewById(R.id.g_image_menu);
		back.setOnClickListener(v -> nfinish());
		// Picks are written to the shared Utils arrays as they are made, so back and save both
		// just return a result and close.
		save.setOnClickListener(v -> nfinish());
		menu.setOnClickListener(v -> {
			ImageMenuPopupWindow imageMenuPopupWindow = new ImageMenuPopupWindow(v);
			imageMenuPopupWindow.showMenuQuickAction(-(int) getResources().getDimension(R.dimen.dimen_2), 0);
		});
			
		title = findViewById(R.id.g_image_title);
		// The title is filled with the current pick count and the limit.
		title.setText(String.format(Locale.US, getString(R.string.title_51), Utils.countSelected, Utils.limit));
		
		error = findViewById(R.id.g_image_error);
		error.setVisibility(View.INVISIBLE);
		
		loading = findViewById(R.id.g_image_loading);
		
		recycler = findViewById(R.id.g_image_recycler);
		initImageRecycler();
	}
	
	private void initImageRecycler() {
		recycler.setLayoutManager(new GridLayoutManager(this, 3));
		int space = (int) getResources().getDimension(R.dimen.dimen_3);
		GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(3, space, false);
		recycler.addItemDecoration(gridSpacingItemDecoration);
	}
	
	public void itemClick(int position) {
		toggleSelection(position);
		title.setText(String.format(Locale.US, getString(R.string.title_51), Utils.countSelected, Utils.limit));
	}
	
	private void toggleSelection(int position) {
		// Adding is refused once the count reaches the limit; removing is always allowed.
		if (!images.get(position).isSelected && Utils.countSelected >= Utils.limit) {
			showToast(String.format(getString(R.string.file_19), Utils.limit));
			return;
		}
		
		images.get(position).isSelected = !images.get(position).isSelected;
		
		if (!images.get(position).isSelected) {
			Utils.countSelected--;
			// After the decrement, countSelected + 1 covers exactly the slots that were filled
			// before this removal.
			for (int i = 0; i < Utils.countSelected + 1; i++) {
				if (images.get(position).getPath().equals(Utils.picImages[i])) {
					// The toast appears when the removed pick was not the last, so later picks get
					// renumbered, unless only one pick remains.
					if (i != Utils.countSelected && Utils.countSelected != 1) {
						showToast(getString(R.string.file_20));
					}
					// Shift the later picks down to close the gap
					for (int j = i; j < Utils.countSelected; j++) {
						// j + 1 reaches at most the old last filled slot. With picks A, B, C and B
						// removed, count drops to 2 and the slots become A, C, "".
						Utils.picImages[j] = Utils.picImages[j + 1];
						Utils.picAlbums[j] = Utils.picAlbums[j + 1];
					}
					Utils.picImages[Utils.countSelected] = "";
					Utils.picAlbums[Utils.countSelected] = "";
					break;
				}
			}
		} else {
			Utils.countSelected++;
			// Appended at the next free slot, so slot order is pick order and matches the numbers
			// shown on album cells.
			Utils.picImages[Utils.countSelected - 1] = images.get(position).getPath();
			if (mode == 1) {
				// Mode 1 has no single album, so the bucket of the picked image is recorded
				// instead.
				album = images.get(position).getAlbum();
			}
			Utils.picAlbums[Utils.countSelected - 1] = album;
		}
		// A full refresh is used because removing one pick can change the order numbers of others.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Gathers the non-empty paths in pick order.
	 */
	private ArrayList<String> getSelected() {
		ArrayList<String> selected = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			if (!TextUtils.isEmpty(Utils.picImages[i])) {
				selected.add(Utils.picImages[i]);
			}
		}
		return selected;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Created in onStart on the main thread, so every message below runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						loadImages();
						break;
					case 2002:
						loading.setVisibility(View.VISIBLE);
						loading.startAnim();
						recycler.setVisibility(View.GONE);
						break;
					case 2003:
						if (adapter == null) {
							// The first result creates the adapter with stable ids and swaps the
							// spinner for the grid; later results only refresh.
							adapter = new ImageAdapter(ImageActivity.this, Glide.with(getApplicationContext()), images);
							adapter.setHasStableIds(true);
							recycler.setAdapter(adapter);
							loading.setVisibility(View.GONE);
							loading.stopAnim();
							recycler.setVisibility(View.VISIBLE);
						} else {
							adapter.notifyDataSetChanged();
							title.setText(String.format(Locale.US, getString(R.string.title_51), Utils.countSelected, Utils.limit));
						}
						break;
					case 2005:
						loading.setVisibility(View.GONE);
                        loading.stopAnim();
						error.setVisibility(View.VISIBLE);
						break;
					default:
						super.handleMessage(msg);
						break;
				}
			}
		};
		// onChange runs on the handler's thread and starts a full reload.
		observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				loadImages();
			}
		};
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
		// isStop is set in onStop, so only the first start sends the initial load; later starts
		// depend on the observer or a sort change.
		if (!isStop) {
			sendMessage(1001);
		}
	}
	
	private void loadImages() {
		startThread(new ImageLoaderRunnable());
	}
	
	/**
	 * The previous loader is stopped first so at most one runs; join blocks the calling thread
	 * until it exits.
	 */
	private void startThread(Runnable runnable) {
		stopThread();
		thread = new Thread(runnable);
		thread.start();
	}
	
	private void stopThread() {
		if (thread != null && thread.isAlive()) {
			// The loader checks its interrupt flag once per row, so join waits at most for the
			// current row.
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendMessage(int arg) {
		sendMessage(arg, 0);
	}
	
	private void sendMessage(int arg1, int arg2) {
		// Messages are dropped once onStop has cleared the handler.
		if (handler == null) {
			return;
		}
		Message message = handler.obtainMessage();
		message.what = arg1;
		// The second value travels in arg1; for 2003 it is the pick count, which the handler shown
		// does not read.
		message.arg1 = arg2;
		message.sendToTarget();
	}
	
	public void showToast(String string) {
		runOnUiThread(() -> Utils.showToast(ImageActivity.this, string));
	}
	
	private void sendIntent() {
		Intent intent = new Intent();
		// isLoadAlbum is true when the sort preference changed while this screen was open.
		intent.putExtra("isLoadAlbum", (oldSortBy != Utils.pref.getInt("imageSortby", 3)));
		setResult(RESULT_OK, intent);
	}
	
	private void nfinish() {
		sendIntent();
		finish();
		overridePendingTransition(0, R.anim.n_fade_out);
	}
	
	@Override
	public void onBackPressed() {
		nfinish();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The loader is stopped before the handler is dropped and pending messages removed, so no
		// message from it arrives afterwards.
		stopThread();
		getContentResolver().unregisterContentObserver(observer);
		observer = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		isStop = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		images = null;
		if (adapter != null) {
			adapter.releaseResources();
		}
		imageActivity = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.onResumeLockState(this);
	}
	
	private class ImageLoaderRunnable implements Runnable {
		
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// The spinner is shown only before the first load; reloads keep the grid visible.
			if (adapter == null) {
				sendMessage(2002);
			}
			Cursor cursor = null;
			int sortby = Utils.pref.getInt("imageSortby", 3);
			// Mode 0 filters by bucket name and orders by date added; mode 1 has no filter and
			// orders by the datetaken column. A sort value outside 1 to 4 leaves the cursor null
			// and shows the error.
			switch (mode) {
				case 0:
					switch (sortby) {
						case 1:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.MediaColumns.DISPLAY_NAME + " ASC");
							break;
						case 2:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.MediaColumns.DISPLAY_NAME + " DESC");
							break;
						case 3:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.Images.Media.DATE_ADDED + " DESC");
							break;
						case 4:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " =?", new String[]{album}, MediaStore.Images.Media.DATE_ADDED + " ASC");
							break;
					}
					break;
				case 1:
					switch (sortby) {
						case 1:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.MediaColumns.DISPLAY_NAME + " ASC");
							break;
						case 2:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.MediaColumns.DISPLAY_NAME + " DESC");
							break;
						case 3:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
							break;
						case 4:
							cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken ASC");
							break;
					}
					break;
			}
			
			if (cursor == null) {
				sendMessage(2005);
				return;
			}
			ArrayList<Image> newImages = new ArrayList<>(cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					// Thread.interrupted clears the flag; a cancelled load returns without
					// touching the shown list.
					if (Thread.interrupted()) {
						cursor.close();
						return;
					}
					long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
					String name = cursor.getString(cursor.getColumnIndex(projection[1]));
					String path = cursor.getString(cursor.getColumnIndex(projection[2]));
					String album = cursor.getString(cursor.getColumnIndex(projection[3]));
					// Rows whose file cannot be made or does not exist are skipped.
					File imageFile = Utils.makeSafeFile(path);
					if (imageFile != null && imageFile.exists()) {
						// Mark images that are already among the picked ones
						boolean isSelected = false;
						for (int i = 0; i < 10; i++) {
							if (!TextUtils.isEmpty(Utils.picImages[i]) && Utils.picImages[i].equals(path)) {
								isSelected = true;
								break;
							}
						}
						newImages.add(new Image(id, name, path, album, isSelected));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// The list is swapped on the UI thread so the adapter never sees it half filled;
			// results arriving after onStop are discarded.
			runOnUiThread(() -> {
				if (handler == null) {
					return;
				}
				images.clear();
				images.addAll(newImages);
				sendMessage(2003, Utils.countSelected);
			});
		}
	}

	private class ImageMenuPopupWindow extends PopupWindows implements View.OnClickListener {
		RelativeLayout menu_sortby_1,menu_sortby_2,menu_sortby_3,menu_sortby_4;
		ImageView check_sortby_1,check_sortby_2,check_sortby_3,check_sortby_4;

		public ImageMenuPopupWindow(View anchor) {
			super(anchor);
		}

		@Override
		protected void onCreate() {
			ViewGroup root = (ViewGroup) ((LayoutInflater)anchor.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout
					.gallery_image_menu, null);
			menu_sortby_1 = root.findViewById(R.id.image_menu_sortby_1);
			menu_sortby_2 = root.findViewById(R.id.image_menu_sortby_2);
			menu_sortby_3 = root.findViewById(R.id.image_menu_sortby_3);
			menu_sortby_4 = root.findViewById(R.id.image_menu_sortby_4);
			check_sortby_1 = root.findViewById(R.id.image_check_sortby_1);
			check_sortby_2 = root.findViewById(R.id.image_check_sortby_2);
			check_sortby_3 = root.findViewById(R.id.image_check_sortby_3);
			check_sortby_4 = root.findViewById(R.id.image_check_sortby_4);
			// Marks the current sort; a stored value outside 1 to 4 leaves every check hidden.
			switch (Utils.pref.getInt("imageSortby", 3)) {
				case 1:
					imageSortby(1);
					break;
				case 2:
					imageSortby(2);
					break;
				case 3:
					imageSortby(3);
					break;
				case 4:
					imageSortby(4);
					break;
			}
			menu_sortby_1.setOnClickListener(this);
			menu_sortby_2.setOnClickListener(this);
			menu_sortby_3.setOnClickListener(this);
			menu_sortby_4.setOnClickListener(this);
			setContentView(root);
		}

		/**
		 * check is 1-based: 1 shows the first mark and hides the other three.
		 */
		private void imageSortby(int check) {
			View[] checks = new View[]{check_sortby_1, check_sortby_2, check_sortby_3, check_sortby_4};
			for (int i = 0; i < 4; i++) {
				if (i == check - 1) {
					checks[i].setVisibility(View.VISIBLE);
				} else {
					checks[i].setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.image_menu_sortby_1:
					Utils.savePrefs("imageSortby", 1);
					// The new value is saved before the reload so the loader reads it; the loader
					// is started straight from the click on the UI thread.
					loadImages();
					break;
				case R.id.image_menu_sortby_2:
					Utils.savePrefs("imageSortby", 2);
					loadImages();
					break;
				case R.id.image_menu_sortby_3:
					Utils.savePrefs("imageSortby", 3);
					loadImages();
					break;
				case R.id.image_menu_sortby_4:
					Utils.savePrefs("imageSortby", 4);
					loadImages();
					break;
			}
			dismiss();
		}
	}
}
