/*
 * Copies each stored preference into a list of typed entries and hands the list to the content
 * capture service as a data share. onStartJob reads all preferences and builds one entry per key,
 * choosing the value case from the stored type. It then either finishes at once when there are no
 * preferences or passes the entries to a share callback that runs on the injected executor.
 * finishMigration stores the completion flag in memory and in preferences, reports the result,
 * schedules the history share job and ends the job without a reschedule. onStopJob asks for a
 * reschedule only while the in-memory flag is unset.
 */
package com.google.intelligence.sense.migration.datashare;

import android.app.job.JobParameters;
import android.content.LocusId;
import android.content.SharedPreferences;
import android.view.contentcapture.ContentCaptureManager;
import android.view.contentcapture.DataShareRequest;

import com.google.intelligence.sense.ambientmusic.history.export.aiai.HistoryDataSharer;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import unnamed.BuildType;
import unnamed.ClassLogger;
import unnamed.ErrorSource;
import unnamed.ErrorTracker;
import unnamed.ExceptionThrower;
import unnamed.InjectingJobService;
import unnamed.ListBuilder;
import unnamed.LogEntry;
import unnamed.MessageBuilder;
import unnamed.MessageCollections;
import unnamed.MessageList;
import unnamed.MessageSupport;
import unnamed.MigrationReporter;
import unnamed.MigrationResult;
import unnamed.MigrationType;
import unnamed.PreferenceEntry;
import unnamed.PreferencesProvider;
import unnamed.PreferencesShareCallback;
import unnamed.PreferencesUtils;
import unnamed.ReadOnlyList;
import unnamed.ReadOnlySet;
import unnamed.StringSetValue;

/**
 * Uses the <code>ContentCaptureManager#shareData</code> API to share the SharedPreferences of
 * NowPlaying.
 */
public class PreferencesDataSharer extends InjectingJobService {

  public static final ClassLogger logger = ClassLogger.forName("com/google/intelligence/sense/migration/datashare/PreferencesDataSharer");

  public Executor executor;

  public MigrationReporter migrationReporter;

  public ErrorTracker errorTracker;
  /**
   * This flag lives in memory only, so a fresh service instance starts with false until
   * finishMigration runs.
   */
  private boolean copyComplete = false;

  /**
   * Runs directly when there are no preferences to share, and it ends the job with wantsReschedule
   * false, so no retry follows.
   */
  public final void finishMigration(JobParameters parameters, MigrationResult result) {
    copyComplete = true;
    // The stored flag outlasts this service instance, unlike copyComplete.
    PreferencesProvider.getPreferences(this)
        .edit()
        .putBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", true)
        .apply();
    migrationReporter.report(result, MigrationType.PREFERENCES);

    // The history share job is scheduled only after the preferences result has been reported.
    HistoryDataSharer.maybeScheduleJob(getApplicationContext());

    jobFinished(parameters, false);
  }

  @Override
  public final boolean onStartJob(JobParameters parameters) {
    ContentCaptureManager contentCaptureManager = getSystemService(ContentCaptureManager.class);
    // Without the service nothing can be shared, so the result is reported as API_NOT_AVAILABLE
    // and the job ends with a request to be rescheduled.
    if (contentCaptureManager == null) {
      LogEntry severeLog = PreferencesDataSharer.logger.atSevere();
      severeLog.withLogSite("com/google/intelligence/sense/migration/datashare/PreferencesDataSharer", "contentCaptureEnabled", 127, "PreferencesDataSharer.java");
      severeLog.log("ContentCaptureManager service not found.");
      migrationReporter.report(MigrationResult.API_NOT_AVAILABLE, MigrationType.PREFERENCES);

      // Counts the error and, outside release builds, crashes at most once per configured interval.
      ErrorTracker tracker = this.errorTracker;
      Exception cause = new Exception();
      ErrorSource errorSource = ErrorSource.CONTENT_CAPTURE;
      long errorCount = tracker.recordError(errorSource);
      String message =
          String.format(Locale.US, "%s: %d", errorSource.name(), errorCount);
      RuntimeException crash = new RuntimeException(message, cause);
      // Release builds only count the error and never reach the crash path.
      if (tracker.buildType != BuildType.RELEASE) {
        int crashIntervalDays = tracker.configProvider.get().crashIntervalDays;
        // A zero or negative interval turns the crash off.
        if (crashIntervalDays > 0) {
          long lastCrashTimestamp =
              tracker.preferences.getLong("error_count_crash_timestamp", 0L);
          long currentTimeMillis = System.currentTimeMillis();
          // toDays truncates the difference. For example, with an interval of 3, a last crash 2.5
          // days ago gives 2, so nothing is thrown, while 3 full days gives 3 and a crash follows.
          if (TimeUnit.MILLISECONDS.toDays(currentTimeMillis - lastCrashTimestamp)
              >= crashIntervalDays) {
            // commit writes the timestamp synchronously, before the crash is queued, so the next
            // check sees it.
            tracker.preferences
                .edit()
                .putLong("error_count_crash_timestamp", currentTimeMillis)
                .commit();
            // The exception is thrown on the tracker's executor, not on this job's thread.
            tracker.executor.execute(new ExceptionThrower(crash));
          }
        }
      }
      // Passing true asks the scheduler to run the job again later.
      jobFinished(parameters, true);
    } else {
      final SharedPreferences sharedPreferences = PreferencesProvider.getPreferences(this);
      final ListBuilder preferenceEntries = new ListBuilder();
      // Each key yields exactly one entry, in the iteration order of the map that getAll returns.
      for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
        MessageBuilder entryBuilder = PreferenceEntry.DEFAULT_INSTANCE.createBuilder();
        String key = entry.getKey();
        // If the builder was already built, its instance is copied before any write so the built
        // message stays unchanged, and the same guard comes before every write below.
        if (entryBuilder.isBuilt) {
          entryBuilder.copyOnWrite();
          entryBuilder.isBuilt = false;
        }
        PreferenceEntry preferenceEntry = (PreferenceEntry) entryBuilder.instance;
        Objects.requireNonNull(key);
        // Sets bit 0 of the presence bits together with the key.
        preferenceEntry.bitField0 |= 1;
        preferenceEntry.key = key;
        if (entry.getValue() instanceof Boolean) {
          // The value is read again through the typed getter, and the default applies only if the
          // key was removed after getAll.
          boolean value = sharedPreferences.getBoolean(entry.getKey(), /* defValue= */ false);
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          // valueCase marks which variant value holds: 2 boolean, 3 float, 4 int, 5 long, 6
          // string, 7 string set.
          updatedEntry.valueCase = 2;
          updatedEntry.value = value;
        } else if (entry.getValue() instanceof Float) {
          float value = sharedPreferences.getFloat(entry.getKey(), /* defValue= */ 0);
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          updatedEntry.valueCase = 3;
          updatedEntry.value = value;
        } else if (entry.getValue() instanceof Integer) {
          int value = sharedPreferences.getInt(entry.getKey(), /* defValue= */ 0);
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          updatedEntry.valueCase = 4;
          updatedEntry.value = value;
        } else if (entry.getValue() instanceof Long) {
          long value = sharedPreferences.getLong(entry.getKey(), /* defValue= */ 0);
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          updatedEntry.valueCase = 5;
          updatedEntry.value = value;
        } else if (entry.getValue() instanceof String) {
          String value = sharedPreferences.getString(entry.getKey(), /* defValue= */ "");
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          Objects.requireNonNull(value);
          updatedEntry.valueCase = 6;
          updatedEntry.value = value;
        } else if (entry.getValue() instanceof Set) {
          // A string set is first built as its own nested message, which is then stored as the
          // entry's value.
          MessageBuilder setBuilder = StringSetValue.DEFAULT_INSTANCE.createBuilder();
          Set<String> stringSet =
              sharedPreferences.getStringSet(entry.getKey(), /* defValues= */ ReadOnlySet.EMPTY);
          if (setBuilder.isBuilt) {
            setBuilder.copyOnWrite();
            setBuilder.isBuilt = false;
          }
          StringSetValue stringSetValue = (StringSetValue) setBuilder.instance;
          MessageList values = stringSetValue.values;
          // If the values list cannot be modified, it is replaced by a mutable copy before the set
          // members are added.
          if (!values.isModifiable()) {
            stringSetValue.values = MessageSupport.mutableCopy(values);
          }
          MessageCollections.addAll(stringSet, stringSetValue.values);
          StringSetValue builtSet = (StringSetValue) setBuilder.build();
          if (entryBuilder.isBuilt) {
            entryBuilder.copyOnWrite();
            entryBuilder.isBuilt = false;
          }
          PreferenceEntry updatedEntry = (PreferenceEntry) entryBuilder.instance;
          Objects.requireNonNull(builtSet);
          updatedEntry.value = builtSet;
          updatedEntry.valueCase = 7;
        } else {
          // For any other type, the entry keeps only its key and gets no value case, yet it is
          // still added to the list below.
          LogEntry warningLog = PreferencesUtils.logger.atWarning();
          warningLog.withLogSite("com/google/intelligence/sense/migration/datashare/PreferencesUtils", "getPreferenceEntry", 50, "PreferencesUtils.java");
          warningLog.log("Unexpected preference type for key %s.", entry.getKey());
        }
        preferenceEntries.add(entryBuilder.build());
      }

      // The list is empty only when getAll returned no keys, because every key adds one entry.
      final ReadOnlyList entries = preferenceEntries.build();

      // Exit early if we don't have preferences.
      if (entries.isEmpty()) {
        LogEntry infoLog = PreferencesDataSharer.logger.atInfo();
        infoLog.withLogSite("com/google/intelligence/sense/migration/datashare/PreferencesDataSharer", "sharePreferences", 76, "PreferencesDataSharer.java");
        infoLog.log("Preferences share is not needed. No preferences stored.");
        finishMigration(parameters, MigrationResult.MIGRATION_NOT_NEEDED);
        return true;
      }

      final LocusId locusId = new LocusId("NowPlaying_SharedPreferences");
      final DataShareRequest dataShareRequest =
          new DataShareRequest(locusId, /* mimeType= */ "application/xml");

      // The callback receives this service, the entries and the job parameters, so ending the job
      // is left to it. Returning true below keeps the job alive until then.
      contentCaptureManager.shareData(
          dataShareRequest, executor, new PreferencesShareCallback(this, entries, parameters));
    }

    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters parameters) {
    // Reschedule only while the copy has not completed.
    return !copyComplete;
  }
}
