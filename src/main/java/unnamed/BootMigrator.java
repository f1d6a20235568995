package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.google.intelligence.sense.migration.datashare.PreferencesDataSharer;

import java.util.concurrent.Executor;

/** Starts the migration: the preferences share job, which schedules the history share when done. */
public final class BootMigrator {
  private static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/migration/BootMigrator");

  /** The id of the preferences share job; the history share job has 666. */
  public static final int PREFERENCES_SHARE_JOB_ID = 665;

  /** Runs the migration's start and what follows it. */
  public final Executor executor;

  private final Context context;

  public BootMigrator(Context context, Executor executor) {
    this.context = context;
    this.executor = executor;
  }

  /** Schedules the preferences share job unless the preferences were already copied. */
  public void startMigration() {
    if (isPreferencesCopyComplete()) {
      logger.atInfo().log("Skipping preferences migration - already complete");
      return;
    }
    ComponentName service = new ComponentName(context, PreferencesDataSharer.class);
    context
        .getSystemService(JobScheduler.class)
        .schedule(new JobInfo.Builder(PREFERENCES_SHARE_JOB_ID, service).build());
    logger.atInfo().log(
        "Scheduling preferences migration service.  Job id %s", PREFERENCES_SHARE_JOB_ID);
  }

  boolean isPreferencesCopyComplete() {
    return PreferencesProvider.getPreferences(context)
        .getBoolean("KEY_SHARED_PREFERENCES_COPY_COMPLETE", /* defValue= */ false);
  }
}
