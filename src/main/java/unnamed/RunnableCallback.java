package unnamed;

/** A callback of a {@link CombinedFuture} that runs its runnable on success and on failure alike. */
public final class RunnableCallback {
  private final Runnable runnable;

  public RunnableCallback(Runnable runnable) {
    this.runnable = runnable;
  }

  public void onSuccess(Object result) {
    runnable.run();
  }

  public void onFailure(Throwable failure) {
    runnable.run();
  }
}
