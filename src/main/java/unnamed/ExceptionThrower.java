package unnamed;

/** Throws the exception it was given when run. */
public final class ExceptionThrower implements Runnable {
  private final RuntimeException exception;

  public ExceptionThrower(RuntimeException exception) {
    this.exception = exception;
  }

  @Override
  public void run() {
    throw exception;
  }
}
