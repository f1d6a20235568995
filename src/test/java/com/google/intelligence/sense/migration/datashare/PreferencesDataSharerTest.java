/*
 * Checks the job that shares the app's preferences through content capture as SharedPreferences
 * XML. It checks a full copy with every value type, the not-needed case for empty preferences, the
 * missing-service case with error counting and a crash limited to one per interval on a debug
 * build, and a rejected share. The history share job (666) must be pending after a successful or
 * not-needed run.
 */
package com.google.intelligence.sense.migration.datashare;

import static com.google.intelligence.sense.testing.TestSystem.enableContentCapture;
import static com.google.intelligence.sense.testing.TestSystem.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

import unnamed.BuildType;
import unnamed.ErrorReportingConfig;
import unnamed.ErrorTracker;
import unnamed.MigrationResult;
import unnamed.MigrationType;
import unnamed.PreferencesProvider;

@RunWith(RobolectricTestRunner.class)
public final class PreferencesDataSharerTest {
  @Rule public final TemporaryFolder folder = new TemporaryFolder();

  private final Context context = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferencesProvider.getPreferences(context);

  /**
   * Returns the service itself rather than its shadow, so tests can read and replace its
   * errorTracker.
   */
  private static PreferencesDataSharer startJob() {
    PreferencesDataSharer sharer = Robolectric.buildService(PreferencesDataSharer.class).create().get();
    assertTrue(sharer.onStartJob(null));
    return sharer;
  }

  /**
   * Job id 666 is the id under which HistoryDataSharer.maybeScheduleJob schedules the history
   * share.
   */
  private boolean historyJobPending() {
    return context.getSystemService(JobScheduler.class).getPendingJob(666) != null;
  }

  @Test
  public void sharesEveryPreferenceAsSharedPreferencesXml() throws Exception {
    // Covers each preference type, including a string with an XML special character and a string
    // set.
    preferences
        .edit()
        .putBoolean("boolean", true)
        .putFloat("float", 1.5f)
        .putInt("int", 3)
        .putLong("long", 4L)
        .putString("string", "a < b")
        .putStringSet("set", Set.of("x", "y"))
        .commit();
    // Taken before the job runs, because the job then adds KEY_SHARED_PREFERENCES_COPY_COMPLETE to
    // this same store; a later snapshot would not match the file.
    Map<String, ?> expected = preferences.getAll();
    File shared = folder.newFile();
    enableContentCapture(shared);

    ShadowJobService job = shadowOf(startJob());

    // readMapXml parses the SharedPreferences XML format back into a map, so this compares the
    // shared file value by value with the snapshot.
    assertEquals(expected, XmlUtils.readMapXml(new FileInputStream(shared)));
    assertTrue(preferences.getBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", false));
    assertTrue(reported(MigrationResult.SUCCESS, MigrationType.PREFERENCES));
    assertTrue(job.getIsJobFinished());
    assertFalse(job.getIsRescheduleNeeded());
    assertTrue(historyJobPending());
  }

  @Test
  public void finishesAsNotNeededWithoutPreferences() throws Exception {
    enableContentCapture(folder.newFile());

    assertTrue(shadowOf(startJob()).getIsJobFinished());
    assertTrue(reported(MigrationResult.MIGRATION_NOT_NEEDED, MigrationType.PREFERENCES));
    assertTrue(historyJobPending());
  }

  @Test
  public void withoutContentCaptureCountsTheErrorAndCrashesOncePerIntervalOutsideRelease() {
    PreferencesDataSharer release = startJob();
    assertEquals(BuildType.RELEASE, release.errorTracker.buildType);
    // Runs tasks posted to the main looper first, so the logged result and the error count are
    // checked only after they exist.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(reported(MigrationResult.API_NOT_AVAILABLE, MigrationType.PREFERENCES));
    // The first missing-service run counts 1 under error_count_CONTENT_CAPTURE; a release build
    // records the count but does not crash.
    assertEquals(1L, preferences.getLong("error_count_CONTENT_CAPTURE", 0L));
    assertTrue(shadowOf(release).getIsRescheduleNeeded());
    assertFalse(preferences.getBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", false));

    for (int run = 0; run < 2; run++) {
      PreferencesDataSharer debug = Robolectric.buildService(PreferencesDataSharer.class).create().get();
      ErrorTracker tracker = debug.errorTracker;
      // Keeps the old tracker's preferences and executor, so the count goes on from 1 and the
      // debug runs reach 2 and then 3.
      debug.errorTracker =
          new ErrorTracker(
              BuildType.DEBUG, () -> new ErrorReportingConfig(7), tracker.preferences, tracker.executor);
      debug.onStartJob(null);
      assertTrue(shadowOf(debug).getIsRescheduleNeeded());
      if (run == 0) {
        RuntimeException crash =
            assertThrows(RuntimeException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("CONTENT_CAPTURE: 2", crash.getMessage());
        assertNotNull(preferences.getAll().get("error_count_crash_timestamp"));
      } else {
        // The second debug run must not throw, because a crash was already raised within the
        // interval.
        shadowOf(Looper.getMainLooper()).idle();
      }
    }
  }

  @Test
  public void rejectedShareIsReportedAndRescheduled() throws Exception {
    preferences.edit().putInt("int", 3).commit();
    // The shadow turns down the share request, so the job must report DATA_SHARE_REJECTED rather
    // than SUCCESS.
    enableContentCapture(folder.newFile()).setShouldRejectRequest(true);

    PreferencesDataSharer sharer = startJob();

    assertTrue(reported(MigrationResult.DATA_SHARE_REJECTED, MigrationType.PREFERENCES));
    assertTrue(shadowOf(sharer).getIsRescheduleNeeded());
    // onStopJob returning true asks the system to run the job again after a stop.
    assertTrue(sharer.onStopJob(null));
    assertFalse(preferences.getBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", false));
  }
}
