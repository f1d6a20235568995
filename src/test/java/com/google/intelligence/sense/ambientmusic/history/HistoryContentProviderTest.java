/*
 * Checks the recognized-songs content provider through the Robolectric resolver: insert, update,
 * delete, query and MIME type on the songs URI, then null or zero results and a warning log for a
 * URI the provider does not serve.
 */
package com.google.intelligence.sense.ambientmusic.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.SenseApplication;

@RunWith(RobolectricTestRunner.class)
public final class HistoryContentProviderTest {
  private static final Uri SONGS =
      Uri.parse("content://com.google.intelligence.sense.ambientmusic.historyprovider/recognizedsongs");

  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  private static ContentValues song(long timestamp, String title) {
    ContentValues values = new ContentValues();
    values.put("timestamp", timestamp);
    values.put("title", title);
    values.put("artist", "Artist");
    return values;
  }

  @Test
  public void insertsQueriesUpdatesAndDeletesSongs() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof SenseApplication);
    // Expecting ids 1 and 2 assumes the table starts empty and that row ids are given in insert
    // order.
    assertEquals(Uri.withAppendedPath(SONGS, "1"), resolver.insert(SONGS, song(100, "First")));
    assertEquals(Uri.withAppendedPath(SONGS, "2"), resolver.insert(SONGS, song(200, "Second")));

    ContentValues retitled = new ContentValues();
    retitled.put("title", "Renamed");
    assertEquals(1, resolver.update(SONGS, retitled, "_id = ?", new String[] {"1"}));
    // Deleting by timestamp 200 removes the second song, so the query should find only the
    // retitled first song.
    assertEquals(1, resolver.delete(SONGS, "timestamp = ?", new String[] {"200"}));

    // The projection holds only the title, so column 0 is the title.
    try (Cursor cursor = resolver.query(SONGS, new String[] {"title"}, null, null, null)) {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      assertEquals("Renamed", cursor.getString(0));
    }
    assertEquals(
        "vnd.android.cursor.dir/vnd.com.google.intelligence.sense.ambientmusic.provider.recognizedsongs",
        resolver.getType(SONGS));
  }

  @Test
  public void refusesOtherUris() {
    Uri other = Uri.parse("content://com.google.intelligence.sense.ambientmusic.historyprovider/other");
    assertNull(resolver.insert(other, song(100, "First")));
    assertNull(resolver.query(other, null, null, null, null));
    assertNull(resolver.getType(other));
    assertEquals(0, resolver.update(other, song(100, "First"), null, null));
    assertEquals(0, resolver.delete(other, null, null));
    // The warning must be logged under the provider's tag and must name the refused URI.
    assertTrue(
        ShadowLog.getLogsForTag("HistoryContentProvider").stream()
            .anyMatch(log -> log.type == Log.WARN && log.msg.contains("unsupported URI: " + other)));
  }
}
