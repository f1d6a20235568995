package unnamed;

/** Logs how a migration of one type of data ended. */
public final class MigrationReporter {
  private static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/migration/MigrationReporter");

  public void report(MigrationResult result, MigrationType type) {
    logger.atInfo().log("Migration of %s ended: %s", type, result);
  }
}
