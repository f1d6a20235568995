package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/** Done once all of its inputs are; it fails if any of them failed. */
public final class CombinedFuture extends ObservableFuture {

  CombinedFuture(ObservableFuture... inputs) {
    super(
        () -> {
          for (ObservableFuture input : inputs) {
            input.get();
          }
          return null;
        });
    AtomicInteger pending = new AtomicInteger(inputs.length);
    for (ObservableFuture input : inputs) {
      input.addListener(
          () -> {
            if (pending.decrementAndGet() == 0) {
              run();
            }
          },
          SameThreadExecutor.INSTANCE);
    }
  }

  /** Tells {@code callback}, on {@code executor}, whether all inputs succeeded once they are done. */
  public void addCallback(RunnableCallback callback, Executor executor) {
    addListener(
        () -> {
          try {
            callback.onSuccess(get());
          } catch (ExecutionException | InterruptedException e) {
            callback.onFailure(e.getCause());
          }
        },
        executor);
  }
}
