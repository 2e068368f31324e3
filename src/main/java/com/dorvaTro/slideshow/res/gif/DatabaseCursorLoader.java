/*
 * Loads a cursor in the background from a SQLite table through the given helper, placing it after
 * the rows of a content-provider query when a Uri is set on the base loader. The constructor
 * passes a null Uri to CursorLoader, so super.loadInBackground runs only if setUri is called
 * later. Projection, selection, arguments and sort order come from the base loader's getters, and
 * the table name and group-by are held here. The table cursor is watched, so content changes force
 * a reload.
 */
package com.dorvaTro.slideshow.res.gif;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class DatabaseCursorLoader extends CursorLoader {
	private String tableName;
	private String groupBy;
	final Loader<Cursor>.ForceLoadContentObserver contentObserver;
	private final Uri uri;
	private final SQLiteOpenHelper databaseHelper;

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		if (getUri() != null) {
			cursor = super.loadInBackground();
		}
		// Checked after the provider query and before the table query, so a cancel that arrives in
		// between raises OperationCanceledException, which the loader framework treats as a
		// cancelled load.
		synchronized (this) {
			if (isLoadInBackgroundCanceled()) {
				throw new OperationCanceledException();
			}
		}
		try {
			Cursor cursor2 = this.databaseHelper.getReadableDatabase().query(getTableName(), getProjection(), getSelection(), getSelectionArgs(), getGroupBy(), null, getSortOrder());
			if (!(cursor2 == null || cursor2.isClosed())) {
				try {
					// getCount makes the query run now, on the background thread, rather than on
					// first access by the caller.
					cursor2.getCount();
					cursor2.registerContentObserver(this.contentObserver);
					// Uses the Uri given to the constructor, not getUri, so change notifications
					// on that Uri reach the observer and trigger a reload.
					cursor2.setNotificationUri(getContext().getContentResolver(), this.uri);
				} catch (RuntimeException e) {
					cursor2.close();
					throw e;
				} catch (Exception e2) {
					cursor2.close();
					throw e2;
				}
			}
			if (cursor != null) {
				// Provider rows come first, then table rows.
				return new MergeCursor(new Cursor[]{cursor, cursor2});
			}
			return cursor2;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (Throwable e) {
			throw e;
		}
	}

	public DatabaseCursorLoader(Context context, String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy2, String sortOrder, Uri uri, SQLiteOpenHelper databaseHelper) {
		super(context, null, projection, selection, selectionArgs, sortOrder);
		this.tableName = tableName;
		this.groupBy = groupBy2;
		this.contentObserver = new ForceLoadContentObserver();
		this.uri = uri;
		this.databaseHelper = databaseHelper;
	}

	public String getGroupBy() {
		return this.groupBy;
	}

	public String getTableName() {
		return this.tableName;
	}
}
