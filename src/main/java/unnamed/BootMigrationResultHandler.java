package unnamed;

import java.util.function.Function;

/** Logs that the boot migration has ended, and whether the preferences are already copied. */
public final class BootMigrationResultHandler implements Function<Object, Object> {
  private static final ClassLogger logger =
      ClassLogger.forName("com/google/intelligence/sense/migration/BootMigrationResultHandler");

  private final BootMigrator migrator;

  public BootMigrationResultHandler(BootMigrator migrator) {
    this.migrator = migrator;
  }

  @Override
  public Object apply(Object result) {
    logger.atInfo().log(
        "Boot migration ended; preferences copy complete: %s", migrator.isPreferencesCopyComplete());
    return result;
  }
}
