package unnamed;

/** Where a counted error came from. */
public enum ErrorSource {
  CONTENT_CAPTURE,
}
