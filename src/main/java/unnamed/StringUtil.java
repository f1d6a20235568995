/*
 * Returns the empty string for null and any other string unchanged.
 */
package unnamed;

/** String helpers. */
public final class StringUtil {
  private StringUtil() {}

  public static String nullToEmpty(String string) {
    return string == null ? "" : string;
  }
}
