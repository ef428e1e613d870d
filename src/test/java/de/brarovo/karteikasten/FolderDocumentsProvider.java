// Test stand-in for the system's storage provider (see README).
package de.brarovo.karteikasten;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Test stand-in for the system's storage provider: answers document and tree URIs for the files
 * of a folder, each document named by its absolute path. (Robolectric hands a DocumentsProvider
 * queries in a form that it refuses, so this is a plain ContentProvider.)
 */
public class FolderDocumentsProvider extends ContentProvider {
	static final String AUTHORITY = "de.brarovo.karteikasten.test.documents";

	/** Registers the provider, as the system has its own. */
	static void register() {
		Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
	}

	static Uri document(File file) {
		return DocumentsContract.buildDocumentUri(AUTHORITY, file.getAbsolutePath());
	}

	static Uri tree(File folder) {
		return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Rows of the document, or of its children, with just the columns asked for. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		File file = new File(DocumentsContract.getDocumentId(uri));
		File[] rows = "children".equals(path.get(path.size() - 1)) ? file.listFiles()
				: file.exists() ? new File[]{file} : new File[0];
		MatrixCursor cursor = new MatrixCursor(projection);
		for (File row : rows)
			cursor.newRow()
					.add(Document.COLUMN_DOCUMENT_ID, row.getAbsolutePath())
					.add(Document.COLUMN_DISPLAY_NAME, row.getName())
					.add(Document.COLUMN_MIME_TYPE, getType(document(row)))
					.add(Document.COLUMN_FLAGS, row.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
					.add(Document.COLUMN_LAST_MODIFIED, row.lastModified());
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return new File(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
