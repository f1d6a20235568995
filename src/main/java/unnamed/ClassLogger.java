package unnamed;

import android.util.Log;

/** Hands out {@link LogEntry} statements that write to {@link Log}, tagged with a class's name. */
public final class ClassLogger {
  private final String tag;

  private ClassLogger(String tag) {
    this.tag = tag;
  }

  /** Takes a class name with slashes, such as {@code com/example/Foo}; the tag is {@code Foo}. */
  public static ClassLogger forName(String name) {
    return new ClassLogger(name.substring(name.lastIndexOf('/') + 1));
  }

  public LogEntry atInfo() {
    return new LogEntry(tag, Log.INFO);
  }

  public LogEntry atWarning() {
    return new LogEntry(tag, Log.WARN);
  }

  public LogEntry atSevere() {
    return new LogEntry(tag, Log.ERROR);
  }
}
