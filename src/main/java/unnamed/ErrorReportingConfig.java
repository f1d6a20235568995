package unnamed;

/** How errors are reported. */
public final class ErrorReportingConfig {
  /** Outside release builds, the least number of days between two crashes; 0 or less: never. */
  public final int crashIntervalDays;

  public ErrorReportingConfig(int crashIntervalDays) {
    this.crashIntervalDays = crashIntervalDays;
  }
}
