package unnamed;

/** Holds the logger of the code that turns preferences into entries. */
public final class PreferencesUtils {
  public static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/migration/datashare/PreferencesUtils");

  private PreferencesUtils() {}
}
