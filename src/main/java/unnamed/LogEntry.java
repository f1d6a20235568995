package unnamed;

import android.util.Log;

import java.util.Locale;

/** One log statement at a fixed level; the site it was logged from, if given, ends the message. */
public final class LogEntry {
  private final String tag;
  private final int priority;
  private String site = "";

  LogEntry(String tag, int priority) {
    this.tag = tag;
    this.priority = priority;
  }

  public LogEntry withLogSite(String className, String methodName, int lineNumber, String fileName) {
    site = " at " + methodName + "(" + fileName + ":" + lineNumber + ")";
    return this;
  }

  public void log(String format, Object... args) {
    Log.println(priority, tag, String.format(Locale.US, format, args) + site);
  }
}
