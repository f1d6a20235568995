package unnamed;

/** The kinds of data that are migrated. */
public enum MigrationType {
  PREFERENCES,
  HISTORY,
}
