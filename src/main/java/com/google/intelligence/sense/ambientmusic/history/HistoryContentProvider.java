/*
 * Serves one "recognizedsongs" path over the recognition_history table for insert, query, update,
 * delete and type lookup. onCreate registers that path under an authority chosen from the host
 * package name, and every operation first checks that the URI matched code 0, returning null or 0
 * otherwise. Each database access resolves the helper afresh through getDatabaseHelper. Writes run
 * inside a transaction and notify observers of the request URI, which is the URI that query
 * registers its cursors on, so open cursors see changes.
 */
package com.google.intelligence.sense.ambientmusic.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.ClassLogger;
import unnamed.ComponentHolder;
import unnamed.DatabaseEntryPoint;
import unnamed.HistoryDatabaseHelper;
import unnamed.LogEntry;

/**
 * Exposes the music recognition history database, kept by {@link HistoryDatabaseHelper}, through a
 * {@link ContentProvider}.
 */
public final class HistoryContentProvider extends ContentProvider {
  private static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider");

  /**
   * Filled only in onCreate; when the context is null no path is added, so every later request is
   * rejected as unsupported.
   */
  private UriMatcher uriMatcher;

  @Override
  public boolean onCreate() {
    Context context = getContext();

    // NO_MATCH makes unregistered URIs return -1, so code 0 can only come from the recognizedsongs
    // path.
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    if (context != null) {
      // The authority depends on the package the provider is running in.
      String authority =
          "com.google.android.as".equals(context.getPackageName())
              ? "com.google.android.as.ambientmusic.historyprovider"
              : "com.google.intelligence.sense.ambientmusic.historyprovider";
      uriMatcher.addURI(authority, "recognizedsongs", 0);
    }

    // The database is not opened here; each operation opens it on demand.
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Only the exact path matches: ".../recognizedsongs" gives 0, while ".../recognizedsongs/5"
    // gives -1 and is rejected, so row-id URIs are not accepted.
    if (uriMatcher.match(uri) != 0) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "insert", 92, "HistoryContentProvider.java");
      entry.log("Received query with unsupported URI: %s", uri);
      return null;
    }

    if (values == null) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "insert", 96, "HistoryContentProvider.java");
      entry.log("Attempted to insert null values in the history DB; ignored");
      return null;
    }

    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
    db.beginTransaction();
    try {
      // SQLiteDatabase.insert returns -1 when the row cannot be written.
      long newRowId = db.insert("recognition_history", null, values);
      // Only a positive row id commits; for id 12 the caller receives the request URI with "/12"
      // appended. Any other result leaves the transaction unmarked, so endTransaction rolls it
      // back.
      if (newRowId > 0) {
        db.setTransactionSuccessful();
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, newRowId);
      }
      LogEntry entry = logger.atSevere();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "insert", 109, "HistoryContentProvider.java");
      entry.log("Could not update music recognition history!");
    } finally {
      // Runs on the success return as well as the failure path, committing only if
      // setTransactionSuccessful was reached.
      db.endTransaction();
    }

    return null;
  }

  @Override
  public String getType(Uri uri) {
    if (uriMatcher.match(uri) != 0) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "getType", 60, "HistoryContentProvider.java");
      entry.log("Received query with unsupported URI: %s", uri);
      return null;
    }

    // A directory MIME type, since the single matched path addresses the whole table.
    return "vnd.android.cursor.dir/vnd.com.google.intelligence.sense.ambientmusic.provider.recognizedsongs";
  }

  @Override
  public Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    if (uriMatcher.match(uri) != 0) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "query", 77, "HistoryContentProvider.java");
      entry.log("Received query with unsupported URI: %s", uri);
      return null;
    }

    SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
    // No grouping or having clause; projection, selection, arguments and sort order pass straight
    // through to SQLite.
    Cursor cursor =
        db.query(
            "recognition_history",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder);
    // Ties the cursor to the request URI so the notifyChange calls in insert, update and delete
    // refresh it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }

  /** Deletes the selected rows from the recognition history provided. */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    if (uriMatcher.match(uri) != 0) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "delete", 124, "HistoryContentProvider.java");
      entry.log("Received query with unsupported URI: %s", uri);
      return 0;
    }

    int rowsDeleted = 0;
    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
    db.beginTransaction();
    try {
      // A null selection removes every row in the table; the returned count is logged and
      // returned.
      rowsDeleted =
          db.delete("recognition_history", selection, selectionArgs);
      db.setTransactionSuccessful();
      // Observers are notified even when no row was removed.
      getContext().getContentResolver().notifyChange(uri, null);
      LogEntry entry = logger.atInfo();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "delete", 134, "HistoryContentProvider.java");
      entry.log("Deleted %d history records", rowsDeleted);
    } finally {
      db.endTransaction();
    }

    return rowsDeleted;
  }

  /**
   * Updates the selected rows from the recognition history provided.
   */
  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    if (uriMatcher.match(uri) != 0) {
      LogEntry entry = logger.atWarning();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/HistoryContentProvider",
          "update", 149, "HistoryContentProvider.java");
      entry.log("Received query with unsupported URI: %s", uri);
      return 0;
    }

    int numRowsEdited = 0;

    SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
    // Unlike insert and delete, this uses a non-exclusive (immediate) transaction.
    db.beginTransactionNonExclusive();
    try {
      numRowsEdited =
          db.update("recognition_history", values, selection, selectionArgs);
      // Commits regardless of how many rows changed, including zero.
      db.setTransactionSuccessful();
      getContext().getContentResolver().notifyChange(uri, null);
    } finally {
      db.endTransaction();
    }

    return numRowsEdited;
  }

  /** Returns the {@link HistoryDatabaseHelper} corresponding to this Content Provider. */
  HistoryDatabaseHelper getDatabaseHelper() {
    // Nothing is cached: the helper is looked up through the application component on every call.
    Context appContext = getContext().getApplicationContext();
    // The application object must implement ComponentHolder, otherwise every database operation
    // fails with this exception.
    if (!(appContext instanceof ComponentHolder)) {
      throw new IllegalStateException(
          "Given application context does not implement GeneratedComponentManager: "
              + appContext.getClass());
    }

    Object entryPoint = ((ComponentHolder) appContext).component();
    DatabaseEntryPoint databaseEntryPoint;
    try {
      // Class.cast throws ClassCastException when the component does not implement
      // DatabaseEntryPoint; it is rethrown as IllegalStateException.
      databaseEntryPoint = DatabaseEntryPoint.class.cast(entryPoint);
    } catch (ClassCastException e) {
      throw new IllegalStateException(
          "Failed to get an entry point. Did you mark your interface with @SingletonEntryPoint?", e);
    }

    return databaseEntryPoint.databaseHelper();
  }
}
