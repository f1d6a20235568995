package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the database that keeps the history of recognized songs. */
public final class HistoryDatabaseHelper extends SQLiteOpenHelper {

  public HistoryDatabaseHelper(Context context) {
    super(context, "history.db", /* factory= */ null, /* version= */ 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE recognition_history"
            + " (_id INTEGER PRIMARY KEY, timestamp INTEGER, title TEXT, artist TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Version 1 is the only version.
  }
}
