/*
 * Builds the app's shared objects once, then hands them out through inject, which writes them into
 * the public fields of receivers and job services according to each target's runtime type. One
 * cached thread pool serves as the boot migrator's executor and the sharers' executor, and it is
 * also wrapped as the background task executor, so all of that work draws on the same threads.
 * from reaches the component through the application context, which must be a ComponentHolder.
 * Targets of any type not matched in inject are left untouched.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.UserManager;

import com.google.intelligence.sense.ambientmusic.history.export.aiai.HistoryDataSharer;
import com.google.intelligence.sense.migration.broadcast.SystemBroadcastReceiver;
import com.google.intelligence.sense.migration.datashare.PreferencesDataSharer;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's single component: creates the shared parts once and fills the public fields of the
 * receivers and job services with them.
 */
public final class ApplicationComponent implements DatabaseEntryPoint {
  /** Outside release builds, an error crashes the app at most once in this many days. */
  static final int DEFAULT_CRASH_INTERVAL_DAYS = 1;

  private final Context context;
  private final HistoryDatabaseHelper databaseHelper;
  private final ExecutorService threads = Executors.newCachedThreadPool();
  private final TaskExecutorService backgroundExecutor = new TaskExecutorService(threads);
  private final MigrationReporter migrationReporter = new MigrationReporter();
  private final ErrorTracker errorTracker;
  private final BootMigrator bootMigrator;
  /**
   * The only boot task schedules the history share job, so running boot tasks never touches the
   * preferences migration directly.
   */
  private final TaskRunner taskRunner =
      new TaskRunner(List.of(HistoryDataSharer::maybeScheduleJob));
  private final Set<Runnable> actions;

  ApplicationComponent(Context context) {
    this.context = context;
    databaseHelper = new HistoryDatabaseHelper(context);
    SharedPreferences preferences = PreferencesProvider.getPreferences(context);
    // A debuggable app gets BuildType.DEBUG, which lets the error tracker crash on errors at most
    // once per DEFAULT_CRASH_INTERVAL_DAYS; otherwise it is RELEASE.
    boolean debuggable =
        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    ErrorReportingConfig errorReportingConfig =
        new ErrorReportingConfig(DEFAULT_CRASH_INTERVAL_DAYS);
    // The supplier always returns the same config, and crashes are posted to the main executor so
    // that they end the process.
    errorTracker =
        new ErrorTracker(
            debuggable ? BuildType.DEBUG : BuildType.RELEASE,
            () -> errorReportingConfig,
            preferences,
            context.getMainExecutor());
    bootMigrator = new BootMigrator(context, threads);
    // The common receiver's only action starts the migration.
    actions = Set.of(bootMigrator::startMigration);
  }

  /** Returns the component of the application that {@code context} belongs to. */
  static ApplicationComponent from(Context context) {
    // A ClassCastException follows if the application context is not a ComponentHolder or its
    // component is not an ApplicationComponent.
    return (ApplicationComponent) ((ComponentHolder) context.getApplicationContext()).component();
  }

  @Override
  public HistoryDatabaseHelper databaseHelper() {
    return databaseHelper;
  }

  /** Fills the public fields of a receiver or job service of the app. */
  void inject(Object target) {
    // Two receiver classes share this simple name; this branch matches the migration package's
    // class, and the next matches the common package's class.
    if (target instanceof SystemBroadcastReceiver receiver) {
      receiver.taskRunner = taskRunner;
      receiver.executor = backgroundExecutor;
      receiver.userManager = context.getSystemService(UserManager.class);
      receiver.context = context;
      receiver.bootMigrator = bootMigrator;
    } else if (target
        instanceof com.google.intelligence.sense.common.SystemBroadcastReceiver receiver) {
      receiver.actions = actions;
      receiver.backgroundExecutor = backgroundExecutor;
    } else if (target instanceof PreferencesDataSharer sharer) {
      sharer.executor = threads;
      sharer.migrationReporter = migrationReporter;
      sharer.errorTracker = errorTracker;
    } else if (target instanceof HistoryDataSharer sharer) {
      sharer.executor = threads;
      sharer.reporter = migrationReporter;
      sharer.historyUri =
          Uri.parse(
              "content://"
                  + context.getPackageName()
                  + ".ambientmusic.historyprovider/recognizedsongs");
    }
  }
}
