// Stand-in support: a content provider over an in-memory SQLite database, for the phone's own
// providers that the host lacks. A path names a table or view; a trailing number picks a row.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SqliteProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** The statements that create the tables and views. */
	protected abstract String[] schema();

	/** The table or view that a path without its row number reads, e.g. "data/phones". */
	protected abstract String readTable(String path);

	/** The table that a path writes to. */
	protected String writeTable(String path) {
		return readTable(path);
	}

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so every row is lost with the provider, unlike the
		// phone's own providers, which keep theirs on disk.
		db = SQLiteDatabase.create(null);
		for (String statement : schema()) db.execSQL(statement);
		return true;
	}

	private static String path(Uri uri) {
		List<String> segments = new ArrayList<String>(uri.getPathSegments());
		if (isRow(uri)) segments.remove(segments.size() - 1);
		return String.join("/", segments);
	}

	private static boolean isRow(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) return selection;
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) return selectionArgs;
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		args.add(uri.getLastPathSegment());
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(readTable(path(uri)), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(writeTable(path(uri)), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(writeTable(path(uri)), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(writeTable(path(uri)), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
