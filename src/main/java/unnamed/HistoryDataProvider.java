package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/** The recognized songs newer than a timestamp, oldest first, read through the content resolver. */
public final class HistoryDataProvider {
  /** Each row maps a column name to its value. */
  final ArrayList<HashMap<String, Object>> rows = new ArrayList<>();

  public HistoryDataProvider(Context context, Uri uri, long since) {
    String[] selectionArgs = {Long.toString(since)};
    try (Cursor cursor =
        context
            .getContentResolver()
            .query(uri, null, "timestamp > ?", selectionArgs, "timestamp ASC")) {
      while (cursor.moveToNext()) {
        HashMap<String, Object> row = new HashMap<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          boolean isInteger = cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER;
          row.put(cursor.getColumnName(i), isInteger ? cursor.getLong(i) : cursor.getString(i));
        }
        rows.add(row);
      }
    }
  }

  public boolean isEmpty() {
    return rows.isEmpty();
  }

  long newestTimestamp() {
    return (Long) rows.get(rows.size() - 1).get("timestamp");
  }
}
