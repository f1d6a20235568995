package unnamed;

import android.content.SharedPreferences;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

/** Counts errors per source in the preferences; what a caller needs to crash on one goes with it. */
public final class ErrorTracker {
  public final BuildType buildType;
  public final Supplier<ErrorReportingConfig> configProvider;
  public final SharedPreferences preferences;
  /** Runs the crash, on the main thread so that it ends the process. */
  public final Executor executor;

  public ErrorTracker(
      BuildType buildType,
      Supplier<ErrorReportingConfig> configProvider,
      SharedPreferences preferences,
      Executor executor) {
    this.buildType = buildType;
    this.configProvider = configProvider;
    this.preferences = preferences;
    this.executor = executor;
  }

  /** Counts one more error from {@code source} and returns how many it has had. */
  public long recordError(ErrorSource source) {
    String key = "error_count_" + source.name();
    long count = preferences.getLong(key, 0L) + 1;
    preferences.edit().putLong(key, count).apply();
    return count;
  }
}
