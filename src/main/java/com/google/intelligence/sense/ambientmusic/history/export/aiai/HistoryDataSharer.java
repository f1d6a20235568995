/*
 * Shares the on-device recognition history once through ContentCaptureManager.shareData, using
 * shared preferences to remember completion. maybeScheduleJob schedules job 666 unless
 * KEY_HISTORY_COPY_COMPLETE is set. onStartJob enables content capture, builds a
 * HistoryDataProvider from historyUri and the stored KEY_HISTORY_COPY_LAST_TIMESTAMP, and either
 * completes at once when there is nothing to share or passes the provider, preferences and job
 * parameters to a HistoryShareAdapter run on executor. completeMigration reports the result and
 * sets the completion flag, so later scheduling calls return early.
 */
package com.google.intelligence.sense.ambientmusic.history.export.aiai;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.LocusId;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.contentcapture.ContentCaptureManager;
import android.view.contentcapture.DataShareRequest;

import java.util.concurrent.Executor;

import unnamed.InjectingJobService;
import unnamed.ClassLogger;
import unnamed.HistoryDataProvider;
import unnamed.HistoryShareAdapter;
import unnamed.LogEntry;
import unnamed.MigrationReporter;
import unnamed.MigrationResult;
import unnamed.MigrationType;
import unnamed.PreferencesProvider;

/** Job that shares the recognition history stored on the device through content capture. */
public class HistoryDataSharer extends InjectingJobService {
  public static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer");

  /**
   * onStopJob requests a reschedule while this is false.
   */
  public boolean finished = false;
  /**
   * reporter, executor and historyUri are read by onStartJob without null checks, so they must be
   * set before the job starts.
   */
  public MigrationReporter reporter;
  public Executor executor;
  public Uri historyUri;

  /** Schedules the history share job unless it has already completed. */
  public static void maybeScheduleJob(Context context) {
    SharedPreferences preferences = PreferencesProvider.getPreferences(context);
    // Defaults to false, so a device with no stored flag always schedules the job.
    if (preferences.getBoolean("KEY_HISTORY_COPY_COMPLETE", /*defaultValue=*/ false)) {
      LogEntry entry = logger.atInfo();
      entry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
          "maybeScheduleJob", 187, "HistoryDataSharer.java");
      entry.log("Skipping history migration - already complete");
      return;
    }
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    // No constraints are set; the fixed id 666 means a new schedule call replaces a pending job
    // with the same id instead of adding a second one.
    scheduler.schedule(
        new JobInfo.Builder(666, new ComponentName(context, HistoryDataSharer.class)).build());
    LogEntry entry = logger.atInfo();
    entry.withLogSite(
        "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
        "maybeScheduleJob", 197, "HistoryDataSharer.java");
    entry.log("Scheduling history migration service.  Job id %s", 666);
  }

  @Override
  public final boolean onStartJob(JobParameters params) {
    LogEntry startEntry = logger.atInfo();
    startEntry.withLogSite(
        "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
        "onStartJob", 51, "HistoryDataSharer.java");
    startEntry.log("HistoryDataSharer job started.");

    // getSystemService returns null when the content capture service is not available on the
    // device.
    ContentCaptureManager manager = getSystemService(ContentCaptureManager.class);
    if (manager == null) {
      LogEntry notFoundEntry = logger.atSevere();
      notFoundEntry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
          "setContentCaptureEnabled", 171, "HistoryDataSharer.java");
      notFoundEntry.log("ContentCaptureManager service not found.");
      reporter.report(MigrationResult.API_NOT_AVAILABLE, MigrationType.HISTORY);
      LogEntry unavailableEntry = logger.atInfo();
      unavailableEntry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
          "shareHistoryDatabase", 67, "HistoryDataSharer.java");
      unavailableEntry.log("Content capture api not available.");
      // Finishes with a reschedule request and leaves the completion flag unset, so
      // maybeScheduleJob will also schedule the job again later.
      jobFinished(params, /*wantsReschedule=*/ true);
      return true;
    }

    manager.setContentCaptureEnabled(true);
    LogEntry enabledEntry = logger.atInfo();
    enabledEntry.withLogSite(
        "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
        "setContentCaptureEnabled", 177, "HistoryDataSharer.java");
    enabledEntry.log("Enabled ContentCapture for HistoryDataSharer.");

    ContentCaptureManager sharedManager = getSystemService(ContentCaptureManager.class);
    SharedPreferences preferences = PreferencesProvider.getPreferences(this);
    // 0 when no timestamp has been stored yet; the value goes to HistoryDataProvider together with
    // historyUri.
    long previousMostRecentTimestamp = preferences.getLong("KEY_HISTORY_COPY_LAST_TIMESTAMP", 0L);
    HistoryDataProvider provider = new HistoryDataProvider(this, historyUri, previousMostRecentTimestamp);

    if (provider.isEmpty()) {
      LogEntry notNeededEntry = logger.atInfo();
      notNeededEntry.withLogSite(
          "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
          "shareHistoryDatabase", 81, "HistoryDataSharer.java");
      notNeededEntry.log("History share is not needed. No songs recognized on device.");
      // completeMigration has already called jobFinished, and the flag it writes makes
      // maybeScheduleJob skip from then on.
      completeMigration(params, preferences, MigrationResult.MIGRATION_NOT_NEEDED);
      return true;
    }

    LogEntry shareEntry = logger.atInfo();
    shareEntry.withLogSite(
        "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
        "shareHistoryDatabase", 86, "HistoryDataSharer.java");
    shareEntry.log("Starting history share.");
    // The locus id and MIME type label the shared data for the receiving side.
    DataShareRequest dataShareRequest =
        new DataShareRequest(new LocusId("NowPlaying_History"), "application/x-java-serialized-object");
    // shareData returns without waiting; the adapter gets the job parameters so it can end the
    // job, and returning true keeps the job running until jobFinished is called.
    sharedManager.shareData(
        dataShareRequest,
        executor,
        new HistoryShareAdapter(this, provider, preferences, params));
    return true;
  }

  /**
   * Reports the migration result, marks the migration as complete and finishes the job without
   * rescheduling it.
   */
  public final void completeMigration(
      JobParameters params, SharedPreferences preferences, MigrationResult status) {
    reporter.report(status, MigrationType.HISTORY);
    // apply writes the flag asynchronously; the in-memory preferences see it immediately.
    preferences.edit().putBoolean("KEY_HISTORY_COPY_COMPLETE", /*value=*/ true).apply();
    jobFinished(params, /*wantsReschedule=*/ false);
  }

  @Override
  public final boolean onStopJob(JobParameters params) {
    LogEntry entry = logger.atInfo();
    entry.withLogSite(
        "com/google/intelligence/sense/ambientmusic/history/export/aiai/HistoryDataSharer",
        "onStopJob", 59, "HistoryDataSharer.java");
    entry.log("HistoryDataSharer interrupted.");
    // Returning true asks JobScheduler to run the job again after an interruption.
    return !finished;
  }
}
