/*
 * Full-screen dialog that lists local backup files and restores a chosen one over the app
 * database. RestoreTask scans the backup root recursively in the background and collects files
 * whose names start with "popdiary.20". It sorts them in descending name order and binds them to a
 * list under one header row. Tapping a row stores its position and opens a confirmation dialog.
 * Confirming copies the backup to the staging file popdiarydb, DbExportRestore.restoreDb copies
 * that over the live database, and then the database directory is emptied, the save time recorded
 * and the main activity told to refresh.
 */
package com.bridavik.sync;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridavik.dialog.CustomDialog;
import com.bridavik.helper.AsyncTaskExecutorService;
import com.bridavik.lib.CircularLoadingView;
import com.bridavik.popdiary.POPdiary;
import com.bridavik.popdiary.R;
import com.bridavik.utils.DateUtils;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.ThemeUtils;
import com.bridavik.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RestoreDatabaseDialog extends Dialog{
	private Context context;

	private ArrayList<Restore> restoreArray = new ArrayList<Restore>();
	private ListView restoreList;
	private LinearLayout restore_empty;
	private RestoreDbAdapter restoreDbAdapter;
	private View headerView;
	/**
	 * A ListView position that counts the header row, so the backup's index in restoreArray is
	 * pos-1; the first backup has position 1 and index 0.
	 */
	private int pos;

	/**
	 * Outcome of the last confirmed restore, read through isRestore().
	 */
	private boolean isRestore;

	private CustomDialog customDialog;

	public RestoreDatabaseDialog(Context context) {
		super(context, R.style.MaterialTranslucent);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.darkThemeNavigationBarColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_database_dialog);
		getWindow().setWindowAnimations(R.style.RestoreDialogAnimation);

		initToolbar();
		new RestoreTask().execute();
	}

	private void initToolbar() {
		ThemeUtils.initPrefsToolbar(this,R.string.backup_42);
	}

	private View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			customDialog.dismiss();
		}
	};

	private View.OnClickListener resroreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The copy runs synchronously on the UI thread inside the click handler.
			isRestore = restoreDatabase(pos);

			if(isRestore) {
				File directoryPhotoTemp = new File(PathUtils.DIRECTORY_DATABASE);
				// Deletes every file under the database directory, including the staged
				// popdiarydb; subdirectories themselves are kept.
				removeDirectory(directoryPhotoTemp);
				saveTime();

				POPdiary pdiary = (POPdiary) POPdiary.POPActivity;
				// POPActivity is a static reference and may be null or finishing, and in both
				// cases the refresh is skipped.
				if (pdiary != null && !pdiary.isFinishing()) pdiary.updateRestoreSync();

				Utils.showToast(context, context.getString(R.string.backup_51));
				customDialog.dismiss();
				dismiss();
			} else {
				Utils.showToast(context, context.getString(R.string.backup_38));
				// On failure only the confirmation closes, so the list stays open and another
				// backup can be chosen.
				customDialog.dismiss();
			}
		}
	};
	
	private void showCustomDialog() {
		String title = context.getString(R.string.backup_40);
		String content = String.format(context.getString(R.string.backup_41), ((Restore)restoreArray.get(pos-1)).getRestoreDate());

		customDialog = new CustomDialog(context,title,content,context.getString(R.string.dialog_01),context.getString(R.string.dialog_11),dismissClickListener,resroreClickListener);
		customDialog.show();
	}

	private class RestoreTask extends AsyncTaskExecutorService<Void, Void, ArrayList<Restore>> {
        private File mRoot;
        private CircularLoadingView loading;

        private RestoreTask() {
        	// Views are looked up in the constructor, so the task must be created after
        	// setContentView, as onCreate does.
        	loading = (CircularLoadingView) findViewById(R.id.restore_loading);

            restoreList = (ListView)findViewById(R.id.restore_list);          
            restore_empty = (LinearLayout)findViewById(R.id.restore_empty);
            mRoot = new File(PathUtils.DIRECTORY_ROUTE);
        }
        
        @Override
        protected void onPreExecute() {   
        	restoreList.setVisibility(View.GONE);
        	loading.setVisibility(View.VISIBLE);
        	loading.startAnim();
        }
        
		@Override
        protected ArrayList<Restore> doInBackground(Void v) {
            // Fills the dialog's own restoreArray field, and that same list is returned and handed
            // to the adapter.
            getFileList(mRoot);

        	return restoreArray;
        }

        @Override
        protected void onPostExecute(final ArrayList<Restore> restoreArray) {
        	restoreList.setVisibility(View.VISIBLE);
        	loading.setVisibility(View.GONE);
        	loading.stopAnim();

        	// The guard adds the header only once, keeping the position offset at exactly one.
        	if (headerView == null) {
				final View v = getLayoutInflater().inflate(R.layout.backup_list_header, null, false);
				TextView text = (TextView) v.findViewById(R.id.info_list_text);
				// Non-breaking spaces stop the header text from wrapping between words.
				text.setText(context.getString(R.string.backup_39).replace(" ", "\u00A0"));
				// Passing false makes the header unselectable, so item clicks only report
				// positions of 1 or more.
				restoreList.addHeaderView(v, null, false);
				headerView = v;
			}

        	restoreDbAdapter = new RestoreDbAdapter(context, R.layout.restore_database_row, restoreArray);
        	restoreList.setAdapter(restoreDbAdapter);
  
        	// The empty view replaces the list when no backup file was found.
        	restoreList.setEmptyView(restore_empty);
        	restoreList.setOnItemClickListener((parent, view, position, id) -> {
				pos = position;
				showCustomDialog();
			});
        }
    }
	
	private ArrayList<Restore> getFileList(File rootFolder) {
		populateFileList(rootFolder);
	
		if(!restoreArray.isEmpty()) sortArray();
		
		return restoreArray;
	}
	
	private void populateFileList(File dirs) {
		File[] files = dirs.listFiles();
        // listFiles returns null when the path isn't a readable directory, and then that branch is
        // skipped.
        if(files!=null && files.length>0) {
            for (File file : files ){
                if (file.isDirectory()) {
                	populateFileList(file);
                } else {
                	fileList2Array(file);
                }
            }
        }
	}
	
	private void fileList2Array(File file) {
		if (file==null) return;
		
		String str = file.getName();
		if (str.startsWith("popdiary.20")) {
			Restore restore = new Restore();
			// The segment between the first and second dots is passed to DateUtils.format3 as the
			// backup's date.
			String[] rArray = str.split("\\.");

			restore.setRestoreName(str);
			restore.restore_file = file;
			restore.setRestoreDate(DateUtils.format3(context, rArray[1]));
			restore.setRestoreSize(PathUtils.FormatFileSize(file.length()));

			restoreArray.add(restore);
		}
	}
	
	private void sortArray() {
		// Names are compared ignoring case, sorted ascending and then reversed, so "popdiary.202"
		// ends up before "popdiary.201".
		Comparator<Restore> comparator = (l, r) -> {
            return l.getRestoreName().compareToIgnoreCase(r.getRestoreName());
        };

		Collections.sort(restoreArray, comparator);
		Collections.reverse(restoreArray);
	}
	
	private void deleteOldestFile() {		
		if (restoreArray.size() > 20) {		
			for (int i = restoreArray.size()-1 ; i>=20 ; i--) {
				Restore restore = restoreArray.get(i);
				File file = new File(PathUtils.DIRECTORY_ROUTE + restore.getRestoreName());
				file.delete();
				restoreArray.remove(i);
			}
		}
	}
	
	/**
	 * Two stages: the chosen backup is staged as popdiarydb, then DbExportRestore.restoreDb copies
	 * it over the live database. A copy exception removes the staged file and skips restoreDb.
	 */
	private boolean restoreDatabase(int pos) {
		// The same path DbExportRestore reads as its import file, which is why restoreDb picks up
		// the backup chosen here.
		File fileExportImport = new File(PathUtils.DIRECTORY_DATABASE, "popdiarydb");
	    File fileSource = restoreArray.get(pos-1).restore_file;
	    
		try
		{
			// If the database directory doesn't exist, createNewFile throws and the restore ends
			// with false before the live database is touched.
			fileExportImport.createNewFile();
		    copyFile(fileSource, fileExportImport);
		} catch(IOException e)
		{
		    e.printStackTrace();
		    // The partially staged file is removed so a later restoreDb can't copy an incomplete
		    // backup.
		    fileExportImport.delete();
		    return false;
		}
		
		boolean restored = false;
		
		// restoreDb also checks that storage is mounted, and returns false without copying when it
		// isn't.
		if (fileExportImport.exists()) restored = DbExportRestore.restoreDb();
		
		return restored;
	}
	
	private static void copyFile(File src, File dst) throws IOException
	{
	    // Opened before the try, so a missing backup throws before the destination is truncated.
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } finally
	    {
	        if (inChannel != null) inChannel.close();
	        if (outChannel != null) outChannel.close();
	    }
	}
	
	private void removeDirectory(File dir) 
	{
	    // Recurses into subdirectories, deleting files at every depth while leaving the
	    // directories in place.
	    if (dir.isDirectory()) 
	    {
	        File[] files = dir.listFiles();

	        for (File file : files) removeDirectory(file);
	    }
	    else 
	    {
	        dir.delete();
	    }
	}
	
	public void saveTime() {
		// Locale.US keeps the 14-digit yyyyMMddHHmmss stamp in ASCII digits whatever the device
		// locale.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		Date date = new Date();
		Utils.savePrefs("SAVE_TIME", dateFormat.format(date));
	}
	
	private class RestoreDbAdapter extends ArrayAdapter<Restore> {
		private LayoutInflater inflater;
		private int layoutResourceId;
		private ArrayList<Restore> array;

		private RestoreDbAdapter(Context context, int layoutResourceId, ArrayList<Restore> array) {
			super(context, layoutResourceId, array);
			this.layoutResourceId = layoutResourceId;
			this.array = array;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RestoreHolder holder;
			Restore restore = array.get(position);

			// A recycled row reuses the holder stored in its tag, which avoids repeating the three
			// view lookups.
			if (row == null) {
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RestoreHolder();

				holder.name = (TextView) row.findViewById(R.id.restore_name);
				holder.date = (TextView) row.findViewById(R.id.restore_date);
				holder.size = (TextView) row.findViewById(R.id.restore_size);

				row.setTag(holder);
			} else {
				holder = (RestoreHolder) row.getTag();
			}

			holder.name.setText(restore.getRestoreName());
			holder.date.setText(restore.getRestoreDate());
			holder.size.setText(restore.getRestoreSize());

			return row;
		}

		private class RestoreHolder {
			TextView name;
			TextView date;
			TextView size;
		}
    }
	
	private class Restore {
        private String restore_name;
        private String restore_date;
        private String restore_size;
        private File restore_file;
        
        private Restore() {}
        
        private Restore(String name, String elements, String date) {
        	this.restore_name = name;
        	this.restore_date = elements;
        	this.restore_size = date;
        }
        
        private String getRestoreName() {
			return restore_name;
		}

		private void setRestoreName(String name) {
			this.restore_name = name;
		}

		private String getRestoreDate() {
			return restore_date;
		}

		private void setRestoreDate(String elements) {
			this.restore_date = elements;
		}

		private String getRestoreSize() {
			return restore_size;
		}

		private void setRestoreSize(String size) {
			this.restore_size = size;
		}
    }

	public boolean isRestore() {
		return isRestore;
	}
}
