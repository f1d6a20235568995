package unnamed;

import java.util.concurrent.Callable;

/** Starts the migration and gives back a set result. */
public final class BootMigrationTask implements Callable<Object> {
  private final BootMigrator migrator;
  private final Object result;

  public BootMigrationTask(BootMigrator migrator, Object result) {
    this.migrator = migrator;
    this.result = result;
  }

  @Override
  public Object call() {
    migrator.startMigration();
    return result;
  }
}
