package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** A task whose listeners run once it is done, whether it succeeded, failed or was cancelled. */
public class ObservableFuture extends FutureTask<Object> {
  private final List<Runnable> listeners = new ArrayList<>();
  private boolean listenersRan;

  public ObservableFuture(Callable<?> callable) {
    super(callable::call);
  }

  /** Runs {@code listener} on {@code executor} once this is done: at once if it already is. */
  public void addListener(Runnable listener, Executor executor) {
    Runnable task = () -> executor.execute(listener);
    synchronized (listeners) {
      if (!listenersRan) {
        listeners.add(task);
        return;
      }
    }
    task.run();
  }

  @Override
  protected void done() {
    synchronized (listeners) {
      listenersRan = true;
    }
    listeners.forEach(Runnable::run);
  }
}
