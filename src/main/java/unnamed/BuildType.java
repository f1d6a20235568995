package unnamed;

/** Whether the app is a release build or a debuggable one. */
public enum BuildType {
  DEBUG,
  RELEASE,
}
