// Stand-in for the phone's document storage behind the folder picker: a tree URI over a folder of this machine, with its files' names, types and contents.
package com.bridavik.export;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Document IDs are absolute paths on this machine, so each query or open rebuilds the File
 * straight from the ID.
 */
public class FolderDocuments extends ContentProvider {
	public static final String AUTHORITY = "com.android.externalstorage.documents";

	/**
	 * The tree's document ID is the folder's absolute path, so child URIs built under this tree
	 * carry paths as well.
	 */
	public static Uri treeOf(File folder) {
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For a children URI, getDocumentId gives the parent's path. For any other document URI,
		// it gives the document's own path.
		File file = new File(DocumentsContract.getDocumentId(uri));
		MatrixCursor rows = new MatrixCursor(projection);
		boolean children = "children".equals(uri.getLastPathSegment());
		// listFiles returns null for a non-directory or an unreadable path, and the cursor then
		// stays empty.
		File[] files = children ? file.listFiles() : new File[] {file};
		if (files != null) for (File f : files) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				switch (projection[i]) {
					// Returning the path as the ID lets a caller query or open this row's file
					// through a URI built from the ID.
					case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = f.getAbsolutePath(); break;
					case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
					case DocumentsContract.Document.COLUMN_MIME_TYPE:
						// Every file that is not a directory is given the generic binary type,
						// whatever its extension.
						row[i] = f.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream"; break;
					case DocumentsContract.Document.COLUMN_SIZE: row[i] = f.length(); break;
					// Requested columns not handled here are left null.
					default: row[i] = null;
				}
			}
			rows.addRow(row);
		}
		return rows;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode string is mapped by parseMode, so "r" opens the file read-only and "w" opens it
		// for writing.
		return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * Only querying and opening are supported. The other operations return null or zero.
	 */
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
