package unnamed;

/** How a migration ended. */
public enum MigrationResult {
  SUCCESS,
  MIGRATION_NOT_NEEDED,
  API_NOT_AVAILABLE,
  DATA_SHARE_REJECTED,
  DATA_SHARE_ERROR,
}
