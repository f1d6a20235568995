/*
 * Checks the job that copies recognized songs from the history provider to a file reached through
 * content capture. Each test starts with three inserted rows and runs the job through
 * Robolectric's service lifecycle. It then reads back the serialized rows, the stored last
 * timestamp and completion flag, the logged migration result and the job's finish and reschedule
 * flags. The tests also check that scheduling stops once the completion flag is set.
 */
package com.google.intelligence.sense.ambientmusic.history.export.aiai;

import static com.google.intelligence.sense.testing.TestSystem.enableContentCapture;
import static com.google.intelligence.sense.testing.TestSystem.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import unnamed.MigrationResult;
import unnamed.MigrationType;
import unnamed.PreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public final class HistoryDataSharerTest {
  /**
   * Gives each test a fresh file for enableContentCapture to write the share into, deleted after
   * the test.
   */
  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * This is the store the job updates; the tests read KEY_HISTORY_COPY_LAST_TIMESTAMP and
   * KEY_HISTORY_COPY_COMPLETE from it.
   */
  private final SharedPreferences preferences = PreferencesProvider.getPreferences(context);

  @Before
  public void recognizeThreeSongs() {
    Uri songs =
        Uri.parse("content://com.google.intelligence.sense.ambientmusic.historyprovider/recognizedsongs");
    for (int song = 1; song <= 3; song++) {
      ContentValues values = new ContentValues();
      values.put("timestamp", song * 100L);
      values.put("title", "Song " + song);
      context.getContentResolver().insert(songs, values);
    }
  }

  /**
   * Fails unless onStartJob returns true, then hands back the shadow so callers can check whether
   * the job finished and whether it asked to be rescheduled.
   */
  private static ShadowJobService runJob() {
    HistoryDataSharer sharer = Robolectric.buildService(HistoryDataSharer.class).create().get();
    assertTrue(sharer.onStartJob(null));
    return shadowOf(sharer);
  }

  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> sharedRows(File shared) throws Exception {
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(shared))) {
      return (List<Map<String, Object>>) in.readObject();
    }
  }

  @Test
  public void sharesAllSongs() throws Exception {
    File shared = folder.newFile();
    enableContentCapture(shared);

    ShadowJobService job = runJob();

    List<Map<String, Object>> rows = sharedRows(shared);
    assertEquals(3, rows.size());
    assertEquals("Song 1", rows.get(0).get("title"));
    assertEquals(300L, rows.get(2).get("timestamp"));
    assertEquals(300L, preferences.getLong("KEY_HISTORY_COPY_LAST_TIMESTAMP", 0L));
    assertTrue(preferences.getBoolean("KEY_HISTORY_COPY_COMPLETE", false));
    assertTrue(reported(MigrationResult.SUCCESS, MigrationType.HISTORY));
    assertTrue(job.getIsJobFinished());
    assertFalse(job.getIsRescheduleNeeded());
  }

  @Test
  public void sharesOnlySongsNewerThanTheLastShareAndThenNone() throws Exception {
    // With 200 stored, only the row stamped 300 is newer, so the row at exactly 200 must be left
    // out.
    preferences.edit().putLong("KEY_HISTORY_COPY_LAST_TIMESTAMP", 200L).commit();
    File shared = folder.newFile();
    enableContentCapture(shared);

    runJob();
    List<Map<String, Object>> rows = sharedRows(shared);
    assertEquals(1, rows.size());
    assertEquals("Song 3", rows.get(0).get("title"));

    // Clearing the flag means that finding it true afterwards shows the second run set it again,
    // although no row is newer than 300.
    preferences.edit().putBoolean("KEY_HISTORY_COPY_COMPLETE", false).commit();
    ShadowJobService again = runJob();
    assertTrue(reported(MigrationResult.MIGRATION_NOT_NEEDED, MigrationType.HISTORY));
    assertTrue(preferences.getBoolean("KEY_HISTORY_COPY_COMPLETE", false));
    assertFalse(again.getIsRescheduleNeeded());
  }

  @Test
  public void withoutContentCaptureReschedules() {
    ShadowJobService job = runJob();

    assertTrue(reported(MigrationResult.API_NOT_AVAILABLE, MigrationType.HISTORY));
    assertTrue(job.getIsRescheduleNeeded());
    assertFalse(preferences.getBoolean("KEY_HISTORY_COPY_COMPLETE", false));
  }

  @Test
  public void schedulesTheJobUntilTheCopyIsComplete() {
    JobScheduler scheduler = context.getSystemService(JobScheduler.class);
    HistoryDataSharer.maybeScheduleJob(context);
    assertNotNull(scheduler.getPendingJob(666));

    scheduler.cancelAll();
    preferences.edit().putBoolean("KEY_HISTORY_COPY_COMPLETE", true).commit();
    HistoryDataSharer.maybeScheduleJob(context);
    assertNull(scheduler.getPendingJob(666));
  }
}
