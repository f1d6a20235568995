package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Starts and combines {@link ObservableFuture}s. */
public final class FutureHelpers {
  private FutureHelpers() {}

  /** Runs {@code callable} on {@code executor}. */
  public static ObservableFuture submit(Callable<?> callable, Executor executor) {
    ObservableFuture future = new ObservableFuture(callable);
    executor.execute(future);
    return future;
  }

  /** Returns a future that is done once all of {@code futures} are. */
  public static CombinedFuture whenAll(ObservableFuture... futures) {
    return new CombinedFuture(futures);
  }
}
